/*
 * Parser states for a post: its values, agent sub-items and photo sub-items.
 */
package com.pelrolio.listing;

public enum ParseState {
	Unknown,
	Document,
	ItemValue,
	SubItemAgent, SubItemAgentValue,
	SubItemPhotos, SubItemPhoto, SubItemPhotoValue
}
