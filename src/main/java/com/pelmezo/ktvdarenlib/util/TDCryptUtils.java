/*
 * Exposes native key getters and a first-type encrypt and decrypt pair through static wrappers,
 * each passing its arguments straight to a private native method. The static block loads JniUtils
 * and then TDCryptUtils on first use of the class, so a library that cannot be loaded makes that
 * first use throw an error. RequestInfoStore encrypts with the keyfile key when saving and
 * decrypts with the same key when loading.
 */
package com.pelmezo.ktvdarenlib.util;

public class TDCryptUtils {

    static {
        System.loadLibrary("JniUtils");
        System.loadLibrary("TDCryptUtils");
    }

    public static String retrieveKey() {
        return nativeRetrieveKey();
    }

    public static String getKeyForUpyunKey() {
        return nativeGetKeyForUpyunKey();
    }

    public static String getKeyForKeyfile() {
        return nativeGetKeyForKeyfile();
    }

    public static String getKeyForRequestkey() {
        return nativeGetKeyForRequestkey();
    }

    public static String getKeyForResponsekey() {
        return nativeGetKeyForResponsekey();
    }

    /**
     * Takes raw bytes and returns text; Decryt_Type_First takes that text with the same key and
     * returns bytes.
     */
    public static String Encryt_Type_First(byte[] byJson, String key) {
        return nativeEncrytFirst(byJson, key);
    }

    public static byte[] Decryt_Type_First(String strCiphertext, String key) {
        return nativeDecrytFirst(strCiphertext, key);
    }

    private static native String nativeRetrieveKey();

    private static native String nativeGetKeyForUpyunKey();

    private static native String nativeGetKeyForKeyfile();

    private static native String nativeGetKeyForRequestkey();

    private static native String nativeGetKeyForResponsekey();

    private static native String nativeEncrytFirst(byte[] byJson, String key);

    private static native byte[] nativeDecrytFirst(String strCiphertext,
                                                   String key);

}
