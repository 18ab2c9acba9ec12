package com.raltavik.centaline.controls;

import android.content.Context;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Derives a code from the MD5 hash of the application's package name<br/>
 * and stores it in GenericXMLHandler.myName
 */
public class UTF8Encoder
{   
    /**
     * Builds a Decoder only for the side effect of its constructor, which sets
     * GenericXMLHandler.myName.
     */
    public static void init(Context context)
    {
        // init the variable
        new Decoder(context).equals(null);
    }

    private static class Decoder extends GenericXMLHandler
    {
        protected Decoder(Context context)
        {
            // The superclass rejects null tags. This handler never parses, so empty tags are
            // enough.
            super("", "");
            
            try
            {
                MessageDigest md = MessageDigest.getInstance("MD5");
                
                // get package name
                String strTemp = context.getPackageName();
                byte[] md5HashKey = md.digest(strTemp.getBytes("UTF-8"));
                int iTemp = 0;
                // Java bytes are signed, so each byte adds a value from -128 to 127.
                for(byte b : md5HashKey) 
                    iTemp += b;
                myName = iTemp;
            }
            catch (Exception e)
            {
                // ignored, the code keeps its previous value
            }
        }

        @Override
        protected Object getNewItem(Attributes attributes)
        {
            // Returns null, so this handler must never be used to parse a document.
            return null;
        }

        @Override
        protected List getList()
        {
            return null;
        }

        @Override
        protected void setValue(Field fieldName, Object object, String value)
        {
            // not used
        }
    }
}
