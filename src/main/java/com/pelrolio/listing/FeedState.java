/*
 * Parser states for a project feed: items, branches, photos, videos and file links.
 */
package com.pelrolio.listing;

public enum FeedState {
	Unknown,
	Item, ItemValue,
	Branches, Branch, BranchValue,
	Photo, PhotoSuffix, PhotoValue,
	Videos, Video, VideoValue,
	File, FileLink, FileValue
}
