/*
 * Immutable pair of an ID string and its PostSearchXMLHandler.Category, carried together as one
 * value.
 */
package com.raltavik.ricacorp.controls;

import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler;

public class PostIntentMessage {
	public final String ID;
	public final PostSearchXMLHandler.Category type;
	public PostIntentMessage(String ID, PostSearchXMLHandler.Category type){
		this.ID = ID;
		this.type = type;
	}
}
