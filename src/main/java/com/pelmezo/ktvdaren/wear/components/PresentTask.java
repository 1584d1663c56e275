/*
 * Fixes the get_present path on MessageTask; the request carries no payload.
 */
package com.pelmezo.ktvdaren.wear.components;

/**
 * Asks the phone for the presents that can be sent; it answers with the presents data item.
 */
class PresentTask extends MessageTask {
    PresentTask(CmdShowAty activity) {
        super(activity.apiClient, "/com/pelmezo/ktvdaren/cmd/get_present");
    }
}
