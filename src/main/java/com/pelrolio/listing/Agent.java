/*
 * Holds one agent's contact fields, set by element name from XML; creating one appends it to its
 * parent's agents list.
 */
package com.pelrolio.listing;

import android.graphics.Bitmap;

public class Agent {

	Agent(final PostDetail parent) {
		super();
		this.parent = parent;
		this.photoBitmap = null;
		parent.agents.add(this);
	}

	final PostDetail parent;
	public Bitmap photoBitmap;

	public String company;
	public String name;
	public String phone;
	public String email;
	public String mobile;
	public String fax;
	public String website;
	public String licence;
	public int agentId;
}
