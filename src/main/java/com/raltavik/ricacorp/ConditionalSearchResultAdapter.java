/*
 * Adapter for condition-based property searches: it picks the sale or rental category from pt and
 * queries through a PostSearchConditionXMLHandler built from the search criteria.
 */
package com.raltavik.ricacorp;

import android.content.Context;

import com.raltavik.ricacorp.XMLFeed.PostSearchConditionXMLHandler;
import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler;

public class ConditionalSearchResultAdapter extends SearchPropertyResultAdapter {

	public ConditionalSearchResultAdapter(Context context, String key, // 關鍵字
			String pt, // s/r
			String code, // 市場代碼
			String type, // 類型
			int rmCnt, // 房間數目
			int minP, int maxP, // 最小售價, 最大售價
			int minS, int maxS, // 最小面積, 最大面積
			int minR, int maxR) // 最小租金, 最大租金
	{
		// pt is trimmed and lowercased, so " R " gives Rental and any value other than "r" gives
		// Sale; a null pt throws.
		super(context, "", "", "r".equals(pt.trim().toLowerCase()) ? PostSearchXMLHandler.Category.Rental
				: PostSearchXMLHandler.Category.Sale);
		// Replaces the inherited postsHandler after super returns, so later updates run the
		// criteria query.
		this.postsHandler = new PostSearchConditionXMLHandler(key, pt, code,
				type, rmCnt, minP, maxP, minS, maxS, minR, maxR);
	}

}
