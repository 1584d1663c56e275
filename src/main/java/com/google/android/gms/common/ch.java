/*
 * Same shape: hands bytes to e.au, and b() returns the bytes e.a_2.a produces from a literal.
 */
package com.google.android.gms.common;

final class ch extends e.au {
    ch(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return e.a_2.a("");
    }
}
