/*
 * Holds one property video's title, description and URL, filled by the feed parser.
 */
package com.pelrolio.listing;

public class VideoInfo {

	public String title;
	public String description;
	public String url;
	final PropertyDetail parent;

	public VideoInfo(final PropertyDetail parent) {
		super();
		this.parent = parent;
	}

}
