package com.raltavik.ricacorp;

import static org.junit.Assert.*;

import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.FeedServer;

/** A2: tab 1's hot estates, as MainTab shows them. */
@RunWith(RobolectricTestRunner.class)
public class SearchPropertyTest {

	@Before
	public void standIn() {
		FeedServer.useAsProxy();
	}

	@Test
	public void hotEstateRowsComeFromTheFeed() {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		SearchProperty tab = (SearchProperty) main.getLocalActivityManager().getActivity(SearchProperty.class.getName());
		TableRow[] rows = { tab.findViewById(R.searchproperty.hotEstatePanelRow1), tab.findViewById(R.searchproperty.hotEstatePanelRow2),
				tab.findViewById(R.searchproperty.hotEstatePanelRow3), tab.findViewById(R.searchproperty.hotEstatePanelRow4) };
		TestHost.until(() -> rows[3].getChildCount() > 0);
		String[][] expected = { { "香港", "太古城", "康怡花園", "城市花園", "更多" },
				{ "九龍", "美孚新邨", "淘大花園", "麗港城", "更多" },
				{ "新界東", "沙田第一城", "日出康城", "大埔中心", "更多" },
				{ "新界西", "屯門市廣場", "愉景新城", "嘉湖山莊", "更多" } };
		for (int r = 0; r < rows.length; r++) {
			assertEquals(expected[r].length, rows[r].getChildCount());
			for (int i = 0; i < expected[r].length; i++) {
				assertEquals(expected[r][i], ((TextView) rows[r].getChildAt(i)).getText().toString());
			}
		}
		assertTrue(((TextView) tab.findViewById(R.searchproperty.updateDate)).getText().toString().startsWith("更新日期"));
	}
}
