/*
 * Groups a post's photos in document order; creating one registers it with the parent post, and
 * addPhoto builds each photo, appends it and returns it for filling.
 */
package com.pelrolio.listing;

import java.util.ArrayList;
import java.util.List;

public class PhotoGroup {

	PhotoGroup(final PostDetail parent) {
		super();
		this.parent = parent;
		photos = new ArrayList();
		parent.photoGroups.add(this);
	}

	final PostDetail parent;

	public PostPhoto addPhoto(final String caption) {
		final PostPhoto photo = new PostPhoto(this, caption);
		this.photos.add(photo);
		return photo;
	}

	public final List photos;
}
