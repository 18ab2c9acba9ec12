/*
 * Holds one post's detail as public fields that a PostParser fills, along with its agents and
 * photo groups. createAgent and createPhotoGroup hand this detail to each new object, and the test
 * reads the results back, in order, from agents and photoGroups.
 */
package com.pelrolio.listing;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;

public class PostDetail {

	/**
	 * Stores the owning parser and starts both lists empty, so they are never null even when a
	 * post has no agents or photos.
	 */
	public PostDetail(final PostParser parent) {
		super();
		this.parent = parent;
		agents = new ArrayList();
		photoGroups = new ArrayList();
	}

	final PostParser parent;

	public String ID;
	public String code;
	public String refNo;
	public String type;
	public String estCName;
	public String blgCName;
	public String namec;
	public String namee;
	public String scpCName;
	public String unit;
	public String floorLevel;
	public String cview;
	public String cdirection;
	public String ccharacteristics;
	public int suiteCount;
	public int roomCount;
	public float area;
	public float nSize;
	public String Address;
	public boolean approx;
	public float NSizeRatio;
	public float unitPrice;
	public float unitRental;
	public float price;
	public float rental;
	public String bigestCName;
	public String thumb;
	public Bitmap thumbCache;
	public String fb_d;
	public String fb_p;
	public String fb_t;
	public String fb_u;
	public String posttype;

	// -- filled by the Agent and PhotoGroup constructors
	public final List agents;
	public final List photoGroups;

	public Agent createAgent() {
		return new Agent(this);
	}

	public PhotoGroup createPhotoGroup() {
		return new PhotoGroup(this);
	}
}
