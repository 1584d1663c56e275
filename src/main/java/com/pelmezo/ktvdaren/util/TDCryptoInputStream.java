/*
 * Presents a resource opened by native code as a java.io.InputStream. The constructor opens the
 * path or URL natively, and read, available, skip and close each forward to one matching native
 * method.
 */
package com.pelmezo.ktvdaren.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class TDCryptoInputStream extends InputStream {    
    /**
     * TDCryptoInputStream debug message TAG
     * 
     */
    public static final String TDCRYPTOINPUTSTRAM_LOG_TAG = "TDCryptoInputStream";
    
    /**
     * Data held for the native side
     * 
     */
    private int mJNIData;
    
    /**
     * local resource's path or url's address
     * 
     */
    private String mUrl;
    
    public TDCryptoInputStream(String aUrl) {
        super();
        // Null is rejected before any native call is made.
        if(aUrl == null) {
            throw new IllegalArgumentException("null url is not admitted");
        }
        mUrl = aUrl;
        nativeOpen(mUrl);
    }

    @Override
    public int read() throws IOException {
        // Bulk reads inherited from InputStream call this method once per byte, so every byte
        // costs one native call.
        return nativeRead();
    }
    
    @Override
    public int available() throws IOException {
        return nativeAvailable();
    }
    
    @Override
    public long skip(long count) throws IOException {
        return nativeSkip(count);
    }
    
    @Override
    public void close() throws IOException  {
        // A negative native result is only logged; close never throws on it.
        if(nativeClose() < 0) {
            Log.w(TDCRYPTOINPUTSTRAM_LOG_TAG, "close inputstream failed, resource may leaked");
        }
    }

    static {
        // All six libraries load in this order when the class initializes, before any constructor
        // runs; a missing one raises UnsatisfiedLinkError here.
        System.loadLibrary("lame");
        System.loadLibrary("sox");
        System.loadLibrary("tdcrypto");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("JniUtils");
        System.loadLibrary("TDCryptoInputStream");
    }
    
    /**
     * Open a local resource or url for reading
     * 
     * @param aPathOrUrl Full path or url address
     */
    private native int nativeOpen(String aPathOrUrl);
    
    private native int nativeRead();
    
    private native int nativeAvailable();
    
    private native long nativeSkip(long count);
    
    private native int nativeClose();
}
