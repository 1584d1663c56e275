package com.pelmezo.ktvdaren.activities;

import android.app.Activity;

/**
 * 抽象类，必须由子类继承后使用。
 */
public abstract class SidebarActivity extends Activity 
{
}
