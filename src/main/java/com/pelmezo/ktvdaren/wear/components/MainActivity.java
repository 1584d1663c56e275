/*
 * Closes itself as soon as it is created by calling finish right after the superclass onCreate, so
 * it never sets any layout.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动后立即关闭
 */
public class MainActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
