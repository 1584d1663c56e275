/*
 * Wraps native methods in static calls that return key strings and convert between bytes and
 * strings. Each public method forwards its arguments unchanged to one native counterpart.
 */
package com.pelmezo.ktvdaren.util;

/**
 * This class encapsulates utility JNI methods for keys and encryption.
 */
public class TDSecurityUtils {
    static {
        // Both libraries load when the class initializes; a missing one fails initialization with
        // UnsatisfiedLinkError before any method here can be called.
        System.loadLibrary("JniUtils");
        System.loadLibrary("TDSecurityUtils");
    }
    
    /**
     * 获取商家KEY
     * 
     * @return 返回获取到的商家KEY
     */
    public static String retrieveKey() {
        // Each key getter returns whatever String the native call produces; nothing here caches
        // it, so every call goes to native code.
        return nativeRetrieveKey();
    }
    
    /**
     * 获取上传到又拍云的KEY
     * 
     * @return 商家的KEY
     */
    public static String getKeyForUpyunKey() {
    	return nativeGetKeyForUpyunKey();
    }
    
    public static  String getKeyForKeyfile(){
    	return nativeGetKeyForKeyfile();
    }
    
    public static String getKeyForRequestkey() {
    	return nativeGetKeyForRequestkey();
    }
    
    public static String getKeyForResponsekey() {
    	return nativeGetKeyForResponsekey();
    }
    
    //First Encrypt
 	public static String Encryt_Type_First(byte[] source,String aSrc)
	{
 		return nativeEncrytFirst(source, aSrc);
	}
	
	/**
	 * Works in the opposite shape to Encryt_Type_First, taking a String plus a string and
	 * returning bytes from the native side.
	 */
	public static byte[] Decryt_Type_First(String source,String aSrc)
	{
		return nativeDecrytFirst(source, aSrc);
	}
    
    private static native String nativeRetrieveKey();
    private static native String nativeGetKeyForUpyunKey();
    private static native String nativeGetKeyForKeyfile();
    private static native String nativeGetKeyForRequestkey();
    private static native String nativeGetKeyForResponsekey();
  //First Encrypt
  	private static native String nativeEncrytFirst(byte[] source,String aSrc); 
  	private static native byte[] nativeDecrytFirst(String source,String aSrc);
}
