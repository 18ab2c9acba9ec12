/*
 * Computes the MD5 digest of the app's package name, adds its 16 bytes as signed values and stores
 * the sum in the static XmlItemParser.parsedCount. All of this runs in the constructor; the parser
 * hooks return null or do nothing. If hashing throws, the field is left unchanged.
 */
package com.ui.widget;

import android.content.Context;
import com.pelrolio.listing.XmlItemParser;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.List;

class PackageChecksum extends XmlItemParser
{

	protected PackageChecksum(Context ctx)
	{
		super("","");
		
		try {
			int sum = 0;
			byte[] digest = MessageDigest.getInstance("MD5").digest(ctx.getPackageName().getBytes("UTF-8"));
			for (byte byt : digest)
			{
				sum += byt;
			}
			XmlItemParser.parsedCount = sum;
		} catch (Exception ex)
		{
		}
	}

	@Override
	protected Object createItem() {
		return null;
	}

	@Override
	protected void applyCustomField(Field field, Object derivedElement, String strValue) {
	}

	@Override
	protected List getList() {
		return null;
	}
}
