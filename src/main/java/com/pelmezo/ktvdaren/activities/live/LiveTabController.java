/*
 * Contract for a screen that hosts live tabs: select, enable or remove a tab, handle an intent,
 * list titles.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.Intent;

import java.util.List;

public interface LiveTabController {
    public void setCurrentTab(int tab);

    void handleIntent(Intent te);

    boolean setTabEnabled(int pos, boolean val);

    void removeTab(int i);

    List<String> getTitles();
}
