/*
 * Turns amounts into display text: thousands-separated whole numbers, and money strings in the
 * Chinese units 億 (10^8) and 萬 (10^4). Both rely on addComma, which floors first and returns an
 * empty string for zero, so callers that need a visible zero use addCommaZero. KeyListener limits
 * an input field to digits and commas.
 */
package com.raltavik.ricacorp.controls;

import android.text.InputType;
import android.text.method.NumberKeyListener;

public class NumberFormat {
	private static String FORMAT_STRING = "%.0f";

	public static String addCommaZero(double val){
		if( val == 0 ) return "0";
		else return addComma(val);
	}
	public static String addComma(double val){
		if( val == 0 ) return "";
		boolean working = true;
		String prefinalText, finalText = "";
		try{
			// Example: 1234567.9 floors to "1234567"; the loop takes "567", then "234", then the
			// remaining "1", giving 1,234,567.
			prefinalText = String.format(FORMAT_STRING,Math.floor(val));
			if(prefinalText.length()<=3) finalText = prefinalText;
			else{
				finalText = prefinalText.substring(prefinalText.length()-3,prefinalText.length()-3+3);
				int n= prefinalText.length()-3;
				while(working){
					int startIndex = n-3;
					int length = 3;
					if( startIndex <= 0 ){
						startIndex = 0;
						length = n;
						working = false;
					}
					finalText =  prefinalText.substring(startIndex,startIndex+length) + "," + finalText;
					n-=3;
				}
			}
		}
		catch(Exception e){
			e.equals(null);
		}
		return finalText;
	}
	public static String getChineseNumber(double val){
		String mainText;
        String wanText = "";
        
		if( val >= 100000000 ){
			// Example: 123450000 gives the main part 1億 (1.2345 floored) and wanValue 2345, so the
			// result is $1億2,345萬; a zero remainder adds no 萬 part.
			double wanValue = (val%100000000)/10000;
			mainText = NumberFormat.addComma(val/100000000) + "億";
			if( wanValue > 0 ) wanText = NumberFormat.addComma(wanValue) + "萬";
		}
		else if( val >= 10000 )
			mainText = NumberFormat.addComma(val/10000) + "萬";
		else
			mainText = NumberFormat.addComma(val);
		return "$"+mainText+wanText;
	}
	

	public static class KeyListener extends NumberKeyListener{
		@Override
		public int getInputType() {
			return InputType.TYPE_CLASS_NUMBER;
		}

		@Override
		protected char[] getAcceptedChars() {
			return new char[]{'0','1','2','3','4','5','6','7','8','9',','};
		}
	}	
}
