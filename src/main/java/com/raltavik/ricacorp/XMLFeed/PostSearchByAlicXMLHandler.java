/*
 * Searches posts by an alic value and asks for the page that starts at the current item count.
 */
package com.raltavik.ricacorp.XMLFeed;

public class PostSearchByAlicXMLHandler extends PostSearchXMLHandler{
	private Category category;
	
	private String alic;
	public PostSearchByAlicXMLHandler(String alic, Category category) {
		super("" ,"", category);
		this.category = category;
		this.alic = alic;
	}

	public void update(){
		try{
			// Rental maps to r and any other category to s. updateMore calls this too, so each
			// call asks from the current count onward.
			String url = String.format("http://apps.listing-feed.example:1888/PostSearch.ashx?alic=%s&pt=%s&sii=%d", alic, category == Category.Rental? "r":"s", super.getCount());
			super.update(url);
		}catch(Exception e){ e.equals(null);}
	}
	public void updateMore(){
		update();
	}

}
