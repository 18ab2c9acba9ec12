/*
 * Immutable carrier for one text update: the target view, its new text and the handler that sent
 * it.
 */
package com.ui.widget;

import android.widget.TextView;

public class TextUpdateMessage {
	final TextUpdateHandler owner;
	final String text;
	final TextView view;
	TextUpdateMessage(TextUpdateHandler owner, TextView view, String text)
	{
		this.owner = owner;
		this.view = view;
		this.text = text;
	}
}
