/*
 * States a parser can be in: document, item, or an item's value.
 */
package com.pelrolio.listing;

public enum ItemParseState {
	Unknown, Document, Item, ItemValue
}
