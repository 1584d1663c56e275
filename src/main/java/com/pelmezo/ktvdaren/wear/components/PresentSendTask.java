/*
 * Sends a chosen present to the phone, with the JSON text given to execute as the message body.
 */
package com.pelmezo.ktvdaren.wear.components;

import java.nio.charset.Charset;

/**
 * Sends a present; the parameter is the JSON text {"id":..,"content":..}.
 */
class PresentSendTask extends MessageTask {
    final PresentListAty activity;

    PresentSendTask(PresentListAty activity) {
        super(activity.apiClient, "/com/pelmezo/ktvdaren/cmd/give_present");
        this.activity = activity;
    }

    @Override
    byte[] payload(Object[] params) {
        // params[0] must be a String; a missing or non-String first argument throws in the
        // background thread. UTF-8 keeps non-ASCII text intact.
        return ((String) params[0]).getBytes(Charset.forName("UTF-8"));
    }
}
