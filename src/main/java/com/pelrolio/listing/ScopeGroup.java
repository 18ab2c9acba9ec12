/*
 * Groups, in document order, the estates listed under one category attribute of the scope
 * response.
 */
package com.pelrolio.listing;

import java.util.ArrayList;
import java.util.List;

import com.ui.widget.Region;
import com.ui.widget.RegionNames;

public class ScopeGroup {
	final ScopeXmlHandler owner;
	public final String category;
	public final List estates;

	ScopeGroup(ScopeXmlHandler owner, String category) {
		this.owner = owner;
		// When Region.find recognises the raw category, the name from RegionNames is stored
		// instead; otherwise the raw text is kept.
		Region region = Region.find(category);
		if (region != null) {
			this.category = RegionNames.nameOf(region);
		} else {
			this.category = category;
		}
		this.estates = new ArrayList();
	}

	final Estate addEstate() {
		Estate estate = new Estate(this);
		estates.add(estate);
		return estate;
	}
}
