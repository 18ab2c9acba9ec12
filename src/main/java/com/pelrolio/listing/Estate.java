/*
 * One estate entry within a ScopeGroup; ScopeXmlHandler fills its public fields by their names.
 */
package com.pelrolio.listing;

public class Estate {
	public String estateCode;
	public String estateTitle;
	public String estateUrl;
	final ScopeGroup scope;

	public Estate(ScopeGroup scope) {
		this.scope = scope;
	}

}
