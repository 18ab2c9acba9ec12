/*
 * Holds the URL templates for every feed the app queries. Templates with %s, %d or %f placeholders
 * are meant for String.format, and those ending in "?" are bases that callers extend with their
 * own query parameters.
 */
package com.raltavik.ricacorp.XMLFeed;

public class Feeds
{
	/**
	 * Expects a string, two floating-point coordinates and an integer radius in that order.
	 */
	public static final String SEARCH_POST_BY_GPS="http://apps.agency.example:1888/PostSearch.ashx?pt=%s&lat=%f&long=%f&aradius=%d";
	public static final String SEARCH_POST_BY_ALIC="http://apps.agency.example:1888/PostSearch.ashx?alic=%s&pt=%s&sii=%d";
	/**
	 * Base only; callers append their own parameters after the "?".
	 */
	public static final String SEARCH_POST_BASE="http://apps.agency.example:1888/PostSearch.ashx?";
	public static final String SEARCH_POST_BY_CODE_TYPE_PT = "http://apps.agency.example:1888/PostSearch.ashx?code=%s&type=%s&pt=%s&sii=%d";
	public static final String SEARCH_AGENT_BY_NAME = "http://apps.agency.example:1888/Agentsearch.ashx?name=%s";
	public static final String SEARCH_AGENT_BY_CODE_TYPE = "http://apps.agency.example:1888/Agentsearch.ashx?code=%s&type=%s";
	public static final String SEARCH_AGENT_BY_ALIC = "http://apps.agency.example:1888/Agentsearch.ashx?alic=%s";
	/**
	 * Base used by AgentSearchXMLHandler, which appends alic, name, code and type as needed.
	 */
	public static final String SEARCH_AGENT = "http://apps.agency.example:1888/Agentsearch.ashx?";
	public static final String SEARCH_POST_BY_BOOKMARK_REF= "http://apps.agency.example:1888/PostSearch.ashx?ref=%s&pt=%s&sii=%d";
	public static final String SEARCH_POST_DETAIL = "http://apps.agency.example:1888/Post.ashx?ID=%s&pt=%s";
	/**
	 * Fully fixed at three estates; the count is not a parameter.
	 */
	public static final String TOP_3_ESTATE = "http://apps.agency.example:1888/TopEstates.ashx?estCnt=3";
	/**
	 * Same endpoint as the next constant; the zone variant adds a %s after the integer count.
	 */
	public static final String TOP_SCROPE_BY_COUNT = "http://apps.agency.example:1888/TopScopes.ashx?scopeCnt=%d";
	public static final String TOP_SCROPE_BY_COUNT_ZONE = "http://apps.agency.example:1888/TopScopes.ashx?scopeCnt=%d&zone=%s";
	/**
	 * Needs no formatting and is fetched as-is by AllScopeListXMLHandler.
	 */
	public static final String ALL_SCOPES = "http://apps.agency.example:1888/AllScopes.ashx?zone=hk";
	public static final String TOP_ESTATE_BY_SCP = "http://apps.agency.example:1888/areaBuilding.ashx?f=t&code=%s";
	public static final String SEARCH_POST_BY_ZONE = "http://apps.agency.example:1888/areaBuilding.ashx?fun=district&code=%s";
	/**
	 * Points at a different host than the other feeds, and always asks for the fixed range start=0
	 * to end=2.
	 */
	public static final String RECENT_DEAL_BY_CODE_TYPE = "http://hkdata.listings.example/AndroidWS1/Handler1.ashx?fun=detailsummary&type=%s&code=%s&start=0&end=2";
	public static final String TOP_ESTATE_SCP_LIST = "http://apps.agency.example:1888/TopScopes.ashx?scopeCnt=20&zone=%s";
	/**
	 * Takes five %s values in the order name, contact, email, detail, alic. String.format inserts
	 * them unencoded, so any URL encoding is up to the caller.
	 */
	public static final String USER_ENQUIRY = "http://apps.agency.example:1888/Enquiry.ashx?name=%s&contact=%s&email=%s&detail=%s&alic=%s";
	public static final String SEARCH_NEW_PROC_BY_RANK_GROUP = "http://apps.agency.example:1888/NewPropSearch.ashx?rankGroup=%s";
	public static final String NEW_PROC_BY_ID = "http://apps.agency.example:1888/NewProp.ashx?id=%s";
}
