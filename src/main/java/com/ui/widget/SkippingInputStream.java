/*
 * Input stream wrapper whose skip keeps asking the wrapped stream until the requested count is
 * skipped, because one call may skip fewer bytes.
 */
package com.ui.widget;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.raltavik.centaline.controls.URLDownloader;

public class SkippingInputStream extends FilterInputStream {
    final URLDownloader loader;

    public SkippingInputStream(URLDownloader loader, InputStream input) {
    	super(input);
        this.loader = loader;
    }

    @Override
    public long skip(long totalBytes) throws IOException
    {
        long skipped = 0;
        while (skipped < totalBytes)
        {
            long amount = in.skip(totalBytes - skipped);
            // A call that skips nothing ends the loop, so at end of stream it returns the smaller
            // count instead of spinning; a zero or negative request returns 0.
            if (amount == 0) break;
            skipped = skipped + amount;
        }
        return skipped;
    }
}
