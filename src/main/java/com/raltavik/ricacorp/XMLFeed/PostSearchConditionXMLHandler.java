/*
 * Builds a post search query from the criteria given at construction and passes it to
 * PostSearchXMLHandler's update. Text criteria are sent only when non-empty and numbers only when
 * above zero, so zero or less leaves that limit out. sii, the current item count, is always
 * appended.
 */
package com.raltavik.ricacorp.XMLFeed;

import android.util.Log;

import java.net.URLEncoder;

public class PostSearchConditionXMLHandler extends PostSearchXMLHandler{
	
	final String key;
	final String pt;
	final String code;
	final String type;
	final int rmCnt;
	final int minP;
	final int maxP;
	final int minS;
	final int maxS;
	final int minR;
	final int maxR;

	public PostSearchConditionXMLHandler(String key, String pt, String code,
			String type,
			int rmCnt, int minP, int maxP, int minS, 
			int maxS, int minR, int maxR) {
		// pt equal to r after trimming selects Rental; any other value selects Sale.
		super("", "", "r".equals(pt.trim())? Category.Rental : Category.Sale);
		this.key = key;
		this.pt = pt;
		this.code = code;
		this.type = type;
		this.rmCnt = rmCnt;
		this.minP = minP;
		this.maxP = maxP;
		this.minS = minS;
		this.maxS = maxS;
		this.minR = minR;
		this.maxR = maxR;
	}


	public void update() {
		try {
			String qURL = "http://apps.listing-feed.example:1888/PostSearch.ashx?";
			// added records whether an & is needed before the next pair. For example, key abc, pt
			// s and minP 100 give key=abc&pt=s&minP=100&sii=0 on the first page.
			boolean added = false;
			if(key != null && !"".equals(key)){
				if(added) qURL += "&";
				// Only key is URL-encoded as UTF-8; pt, code and type are inserted as given.
				qURL += "key="+URLEncoder.encode(key, "utf8");
				added = true;
			}
			if(pt != null && !"".equals(pt)){
				if(added) qURL += "&";
				qURL += "pt="+pt;
				added = true;
			}
			if(code != null && !"".equals(code)){
				if(added) qURL += "&";
				qURL += String.format("code=%s", code);
				added = true;
			}
			if(type != null && !"".equals(type)){
				if(added) qURL += "&";
				qURL += String.format("type=%s", type);
				added = true;
			}
			if(rmCnt > 0){
				if(added) qURL += "&";
				qURL += String.format("rmCnt=%d", rmCnt);
				added = true;
			}
			if(minP > 0){
				if(added) qURL += "&";
				qURL += String.format("minP=%d", minP);
				added = true;
			}
			if(maxP > 0){
				if(added) qURL += "&";
				qURL += String.format("maxP=%d", maxP);
				added = true;
			}
			if(minS > 0){
				if(added) qURL += "&";
				qURL += String.format("minS=%d", minS);
				added = true;
			}
			if(maxS > 0){
				if(added) qURL += "&";
				qURL += String.format("maxS=%d", maxS);
				added = true;
			}
			if(minR > 0){
				if(added) qURL += "&";
				qURL += String.format("minR=%d", minR);
				added = true;
			}
			if(maxR > 0){
				if(added) qURL += "&";
				qURL += String.format("maxR=%d", maxR);
			}
			// sii is added with a leading & whether or not any other pair was written.
			qURL += "&sii="+ super.getItems().size();
			Log.d("PostSearchCondition", qURL);
			super.update(qURL);
		} catch (Exception e) { }
	}
	public void updateMore(){
		update();
	}
}
