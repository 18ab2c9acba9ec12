/*
 * Parser states for scopes: document, estate, code-and-type element and its value.
 */
package com.pelrolio.listing;

public enum ScopeParseState {
	Unknown, Document, Estate, CodeNType, CodeValue
}
