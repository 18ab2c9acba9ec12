/*
 * Holds one new-project record read by a PropertyFeedParser: text fields, a unit count, and lists
 * of floor plans, images, branches, videos, enquiry strings, price lists and catalogues. Each
 * create method hands this record to the new part; the test finds PhotoInfo in Images and
 * FloorPlans, Branch in Branches, VideoInfo in Videos and FileLink in PriceList and PropCatalog.
 */
package com.pelrolio.listing;

import java.util.ArrayList;
import java.util.List;

public class PropertyDetail {

	public PropertyDetail(final PropertyFeedParser parent) {
		super();
		this.parent = parent;
		FloorPlans = new ArrayList();
		Images = new ArrayList();
		Branches = new ArrayList();
		Videos = new ArrayList();
		enquiries = new ArrayList();
		// Enquiry and enquiries are one list object, so strings added through either name are seen
		// through both.
		Enquiry = enquiries;
		PriceList = new ArrayList();
		PropCatalog = new ArrayList();
	}

	final PropertyFeedParser parent;

	public String id;
	public String Name;
	public String DeveloperName;
	public String Address;
	public String Size;
	public String Prefix;
	public String Thumb;
	public String BlockCnt;
	public int UnitCnt;
	public String FloorCnt;
	public String Layout;
	public String StartDate;

	// -- fetched by element name, filled by the parser
	public final List FloorPlans;
	public final List Images;
	public final List Branches;
	public final List Videos;
	// -- the element name Enquiry; its strings are added to enquiries
	public final List Enquiry;
	public final List PriceList;
	public final List PropCatalog;
	final List enquiries;

	public PhotoInfo createPhoto() {
		return new PhotoInfo(this);
	}

	public Branch createBranch() {
		return new Branch(this);
	}

	public VideoInfo createVideo() {
		return new VideoInfo(this);
	}

	public FileLink createFileLink() {
		return new FileLink(this);
	}
}
