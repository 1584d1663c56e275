/*
 * Turns a choice in the song item menu into a command sent through the ServiceBridge's
 * CallbackAdapter. The chosen label is mapped back to its menu key through the activity's
 * menuLabels. Key 0 sends a status query describing the selected song, key 1 sends the selected
 * song's id with its list position, and both refresh the list adapter.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;

import java.util.List;

class ItemClickListener implements ItemMenuDialog.ItemSelectListener {
    final ThunderBoxYiDianAty activity;
    final List items;

    ItemClickListener(ThunderBoxYiDianAty activity, List items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemSelected(int section, int position) {
        // items must hold the labels in the order the dialog shows them, since position indexes it
        // directly.
        CharSequence label = (CharSequence) this.items.get(position);
        // The label is looked up among menuLabels' values, and the key at that index picks the
        // action; keys other than 0 and 1 do nothing.
        switch(this.activity.menuLabels.keyAt(this.activity.menuLabels.indexOfValue(label))) {
            case 0: {
                CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
                if(dispatcher != null) {
                    // Skipped when the bridge has no adapter, but the list is refreshed either
                    // way.
                    dispatcher.queryStatus(new ItemTextProvider(this));
                }

                this.activity.adapter.notifyDataSetChanged();
                break;
            }
            case 1: {
                CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
                if(dispatcher != null) {
                    dispatcher.sendTagged(this.activity.selectedSong.getId(), this.activity.selectedPosition);
                }

                this.activity.adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
