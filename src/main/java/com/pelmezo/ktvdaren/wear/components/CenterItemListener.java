/*
 * Updates the command screen's label as the carousel of command views turns, mapping the front
 * child's index to a fixed name.
 */
package com.pelmezo.ktvdaren.wear.components;

/**
 * Names the command whose view has turned to the front (children in layout order: present, cheer,
 * ass).
 */
class CenterItemListener implements com.pelmezo.ktvdaren.wear.view.CenterItemListener {
    private static final String[] NAMES = { "献花", "助威", "伴唱" };
    final CmdShowAty activity;

    CenterItemListener(CmdShowAty activity) {
        this.activity = activity;
    }

    @Override
    public void onCenterItem(int index) {
        // Indices outside 0 to 2 leave the label as it was. For example, index 1 shows 助威.
        if (index >= 0 && index < NAMES.length) {
            activity.curCmdView.setText(NAMES[index]);
        }
    }
}
