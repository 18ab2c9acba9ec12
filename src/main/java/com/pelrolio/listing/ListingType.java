/*
 * The two kinds of listing that searches and parsers take.
 */
package com.pelrolio.listing;

public enum ListingType {
	Rental, Sale
}
