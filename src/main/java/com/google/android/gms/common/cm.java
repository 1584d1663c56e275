/*
 * Another e.au subclass that keeps super's byte storage; b() returns e.a_2.a of a constant string.
 */
package com.google.android.gms.common;

final class cm extends e.au {
    cm(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return e.a_2.a("");
    }
}
