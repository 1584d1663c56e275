/*
 * Process-wide static Android Context slot; stays null until some code assigns it.
 */
package com.pelmezo.ktvdarenlib.config;

import android.content.Context;

public class AppContextHolder
{
    public static Context appContext;
}
