/*
 * Two request groups and an Unknown value.
 */
package com.pelrolio.listing;

public enum RequestGroup {
	Group1, Group2, Unknown
}
