/*
 * Holds the request URL templates for the listing and records services as String.format patterns,
 * filled in order: each %s takes text, each %d an integer and each %f a decimal. String.format
 * inserts arguments exactly as given, so the caller must URL-encode any text holding spaces,
 * ampersands or other reserved characters first. ScopeXmlHandler.update fills the two top-scopes
 * templates.
 */
package com.pelrolio.listing;

class ApiUrls {
	public final static String newPropSearchUrl = "http://listings.example/findpropertyservice/android/NewPropSearch.ashx?rankGroup=%s";
	public final static String enquiryUrl = "http://listings.example/findpropertyservice/android/Enquiry.ashx?name=%s&contact=%s&email=%s&detail=%s&alic=%s";
	public final static String allScopesUrl = "http://listings.example/findpropertyservice/android/AllScopes.ashx?zone=hk";
	/**
	 * The records handler chooses its operation from the fun parameter; the p1 templates pass one
	 * text argument.
	 */
	public final static String bookmarkUrl = "http://records.example/AndroidWS1/Handler1.ashx?fun=bookmark&p1=%s";
	public final static String detailUrl = "http://records.example/AndroidWS1/Handler1.ashx?fun=%s&type=%s&code=%s";
	public final static String detailTab0Url = "http://records.example/AndroidWS1/Handler1.ashx?fun=detail&type=%s&code=%s&tab=0";
	public final static String detailTab1Url = "http://records.example/AndroidWS1/Handler1.ashx?fun=detail&type=%s&code=%s&tab=1";
	/**
	 * The paged tab templates take start and end as integers after type and code, so formatting
	 * with (t, c, 0, 9) ends the query in start=0&end=9.
	 */
	public final static String detailTab2PagedUrl = "http://records.example/AndroidWS1/Handler1.ashx?fun=detail&type=%s&code=%s&tab=2&start=%d&end=%d";
	public final static String detailTab3PagedUrl = "http://records.example/AndroidWS1/Handler1.ashx?fun=detail&type=%s&code=%s&tab=3&start=%d&end=%d";
	public final static String detailTab4Url = "http://records.example/AndroidWS1/Handler1.ashx?fun=detail&type=%s&code=%s&tab=4";
	/**
	 * Ends in a bare question mark, so callers append their own name=value pairs;
	 * postSearchBaseUrl works the same way.
	 */
	public final static String agentSearchUrl = "http://listings.example/findpropertyservice/android/Agentsearch.ashx?";
	public final static String agentSearchByAlicUrl = "http://listings.example/findpropertyservice/android/Agentsearch.ashx?alic=%s";
	public final static String agentSearchByNameUrl = "http://listings.example/findpropertyservice/android/Agentsearch.ashx?name=%s";
	public final static String agentSearchByCodeUrl = "http://listings.example/findpropertyservice/android/Agentsearch.ashx?code=%s&type=%s";
	/**
	 * sii goes through %d, so passing a String there makes String.format throw
	 * IllegalFormatConversionException.
	 */
	public final static String postSearchByCodeUrl = "http://listings.example/findpropertyservice/android/PostSearch.ashx?code=%s&type=%s&pt=%s&sii=%d";
	public final static String postSearchByRefUrl = "http://listings.example/findpropertyservice/android/PostSearch.ashx?ref=%s&pt=%s&sii=%d";
	public final static String postSearchByAlicUrl = "http://listings.example/findpropertyservice/android/PostSearch.ashx?alic=%s&pt=%s&sii=%d";
	/**
	 * %f prints six decimals by default, so a latitude of 22.3 becomes lat=22.300000; aradius is
	 * an integer.
	 */
	public final static String postSearchByLocationUrl = "http://listings.example/findpropertyservice/android/PostSearch.ashx?pt=%s&lat=%f&long=%f&aradius=%d";
	public final static String postSearchBaseUrl = "http://listings.example/findpropertyservice/android/PostSearch.ashx?";
	public final static String districtUrl = "http://records.example/AndroidWS1/Handler1.ashx?fun=district&p1=%s";
	public final static String topThreeUrl = "http://records.example/AndroidWS1/Handler1.ashx?fun=topthree";
	/**
	 * A scopeCount of 5 gives scopeCnt=5; the zone variant below adds the zone text after it.
	 */
	public final static String topScopesUrl = "http://listings.example/findpropertyservice/TopScopes.ashx?scopeCnt=%d";
	public final static String topScopesByZoneUrl = "http://listings.example/findpropertyservice/TopScopes.ashx?scopeCnt=%d&zone=%s";
	public final static String districtScopeUrl = "http://records.example/AndroidWS1/Handler1.ashx?fun=districtscope&p1=%s";
	public final static String scopeEstateUrl = "http://records.example/AndroidWS1/Handler1.ashx?fun=scopeestate&p1=%s";
	/**
	 * start=0 and end=2 are fixed in the query, so only type and code are supplied.
	 */
	public final static String detailSummaryUrl = "http://records.example/AndroidWS1/Handler1.ashx?fun=detailsummary&type=%s&code=%s&start=0&end=2";
	public final static String emptyUrl = "";
	public final static String gpsUrl = "http://records.example/AndroidWS1/Handler1.ashx?fun=gps&lat=%f&long=%f&r=%d";
	public final static String searchBoxUrl = "http://records.example/AndroidWS1/Handler1.ashx?fun=searchbox&searchtext=%s";
}
