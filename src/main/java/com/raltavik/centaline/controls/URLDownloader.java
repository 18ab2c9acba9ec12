/*
 * Downloads bitmaps over HTTP and keeps them in a shared cache keyed by URL, reached through one
 * lazily created instance. getImageBitmap checks the cache, waits on a per-URL lock object while
 * another thread downloads the same URL, and otherwise downloads through getImageBitmapNoCache and
 * stores a non-null result. The cache and the lock table are created together by getBitmapCacher,
 * so it must run before the lock table is read.
 */
package com.raltavik.centaline.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Class to retrieve bitmaps from remote hosts and cache them, so that
 * concurrent requests for the same URL wait for a single download
 *
 */
public class URLDownloader
{
    private static volatile URLDownloader instance = null;
    
    public class PatchInputStream extends FilterInputStream {
        public PatchInputStream(InputStream in) {
            super(in);
        }

        /**
         * Loops until n bytes are skipped or the wrapped stream skips none; asked for 100 with 60
         * then 40 skipped, it returns 100, and if the second call skips 0 it returns 60.
         */
        public long skip(long n) throws IOException {
            long m = 0L;
            while (m < n) {
                long _m = in.skip(n-m);
                if (_m == 0L) break;
                    m += _m;
            }
            return m;
        }
    }

    private volatile Hashtable<String, Bitmap> htBitmap = null;
    private volatile Hashtable<String, Object> hMutex = null;

    public synchronized Hashtable<String, Bitmap> getBitmapCacher(){
        /**
         * the method ensure that the initializing method will not
         * instantiate multiple same bitmap caches object because
         * each method call will get the same cache
         */
        if (htBitmap == null){
            // Initial capacity 200 with load factor 0.5 puts the rehash threshold at 100 entries.
            htBitmap = new Hashtable<String, Bitmap>(200, 0.5f);
            hMutex = new Hashtable<String, Object>();
        }
        return htBitmap;
    }
    
    public Bitmap getImageBitmapCache(String url)
    {
        // Returns null for a URL that is not cached, without downloading.
        return getBitmapCacher().get(url);
    }
    
    public Bitmap getImageBitmapNoCache(String url) throws IOException, URISyntaxException 
    {
        return getImageBitmapNoCache(url, null);
    }
    
    public Bitmap getImageBitmapNoCache(String url, BitmapFactory.Options opts) throws IOException, URISyntaxException 
    {
        Bitmap result = null;

        Log.d("getImageBitmapNoCache, Url:", url);
        // Escapes characters outside the kept set, so a space becomes %20 while slashes, colons,
        // brackets, parentheses, equals signs, ampersands and question marks stay as they are.
        String encodedURL = Uri.encode(url, "/:[]()=&?");
        Log.d("getImageBitmapNoCache, encodedURL:", encodedURL);

        URL aURL = new URL(encodedURL);
        HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
        conn.setUseCaches(false);
        conn.connect();
        // Any status other than 200 returns null without reading the body.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            InputStream is = conn.getInputStream();
            result = BitmapFactory.decodeStream(new PatchInputStream(is), null, opts);

            if (result == null)
                is.equals(null);
            is.close();
        }
        else
        {
            conn.getResponseCode();
        }
        conn.disconnect();
        
        return result;
    }
    
    public Bitmap getImageBitmap(String url)
    {
        return getImageBitmap(url, null);
    }
    
    public Bitmap getImageBitmap(String url, BitmapFactory.Options opts)
    {
        Bitmap bm = null;
        try
        {
            // An empty URL returns null; a null URL throws here, is logged by the last catch, and
            // also returns null.
            if(url.length() <= 0)
                return bm;
            
            Hashtable <String, Bitmap> currentCacher = this.getBitmapCacher();
            
            // wait for a running download of the same URL
            Object urlLock = hMutex.get(url);
            if(urlLock != null)
                synchronized(urlLock) { urlLock.equals(null);}
            
            boolean haveCacheURL = currentCacher.containsKey(url);
            bm = currentCacher.get(url);
            // A recycled bitmap can no longer be drawn, so it is dropped and downloaded again.
            if(haveCacheURL && bm != null && bm.isRecycled())
            {
                currentCacher.remove(url);
                bm = null;
                haveCacheURL = false;
            }
            
            if(haveCacheURL)
                bm = currentCacher.get(url);
            else
            {
                urlLock = new Object();
                hMutex.put(url, urlLock);
                
                synchronized(urlLock)
                {
                    bm = getImageBitmapNoCache(url, opts);
                    if (bm != null)
                        currentCacher.put(url, bm);   
                }
                
                // Removed after the download so later callers for this URL skip the wait.
                hMutex.remove(url);
            }
        }
        catch(OutOfMemoryError e)
        {
            // The cached bitmaps may still be shown, so they are only dropped, not recycled.
            boolean nothingToFree = htBitmap.isEmpty();
            htBitmap.clear();
            hMutex.clear();
            
            // With nothing cached to free, a retry would run out of memory the same way.
            return nothingToFree ? null : getImageBitmap(url, opts);
        }
        catch (IOException e)
        {
            Log.e(URLDownloader.class.getName(), "Error getting bitmap", e);
        } catch (Exception ex){
            Log.e(URLDownloader.class.getName(), "Error:", ex);
        }
        return bm;
    }
    
    public static synchronized URLDownloader getSingleInstance()
    {
        // Synchronized, so concurrent first calls create a single instance.
        if(instance == null)
            instance = new URLDownloader();
        return instance;
    }
}
