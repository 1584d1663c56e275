/*
 * Passes its bytes to the e.au constructor and overrides b() to return e.a_2.a applied to a fixed
 * literal.
 */
package com.google.android.gms.common;

final class cg extends e.au {
    cg(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return e.a_2.a("");
    }
}
