/*
 * Formats prices as text: formatWithCommas groups the whole digits in threes, and
 * formatChinesePrice first scales large values into the yi and wan units and adds a leading "$".
 */
package com.ui.widget;

public class PriceFormatter
{
	
	private static String zeroDecimalPattern = "%.0f";
	/**
	 * Drops the fraction and adds commas, e.g. 1234567 gives "1,234,567". Zero gives "".
	 */
	public static String formatWithCommas (double price)
	{
		int width = 3;
		boolean more = true;
		String result = "";
		String value;
		if (price == 0) 
			value = "";
		else
		{
			try
			{
				value = String.format(zeroDecimalPattern, Math.floor(price));
				// Three digits or fewer need no comma and are returned as formatted, e.g. 999.9
				// gives "999".
				if (value.length() > 3)
				{	
					int start = value.length() - 3;
					result = value.substring(start, start + 3);
					int end = value.length() - 3;
					// prepend groups of three digits, the leftmost group may be shorter
					while (more)
					{
						int begin = end - 3;
						// When fewer than three digits remain on the left, width shrinks to match;
						// e.g. "12345" takes 345, then begin is -1, so width becomes 2 and the
						// result is "12,345".
						if (begin <= 0)
						{
							width = end;
							begin = 0;
							more = false;
						}
						result = value.substring(begin, begin + width) + "," + result;
						end -= 3;
					}
					return result;
				}
			} catch (Exception ex)
			{
				value = result;
				ex.equals(null);
			}
		}
		return value;
	}
	
	public static String formatChinesePrice(double value)
	{
		String wan = "萬";
		String yi = "億";
		String temp = "";
		if (value >= 100000000)
		{
			// From one yi up, the rest below one yi is shown in wan: 123456789 gives "$1" plus yi
			// plus "2,345" plus wan, and the wan part is dropped when the remainder is 0.
			double ten_thousands = (value % 100000000) / 10000;
			temp = formatWithCommas(value / 100000000) + yi;
			if (ten_thousands > 0) temp = temp + formatWithCommas(ten_thousands) + wan;
		} else if (value >= 10000)
		{
			temp = formatWithCommas(value / 10000) + wan;
		} else
		{
			// Below 10000 the value is only grouped, so 0 gives just "$".
			temp = formatWithCommas(value);
		}
		return "$" + temp;
	}

}
