/*
 * Stand-in for Google Play services' FreezableUtils.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    public static <T, E extends Freezable<T>> ArrayList<T> freezeIterable(Iterable<E> iterable) {
        ArrayList<T> list = new ArrayList<T>();
        for (E item : iterable) {
            list.add(item.freeze());
        }
        return list;
    }
}
