/*
 * True for null, empty or whitespace-only text, for example "  ".
 */
package com.raltavik.ricacorp.controls;

public class TextFormat {
	static public boolean IsNullOrEmpty(String text){
		return !(text != null && text.trim().length() > 0);
	}
}
