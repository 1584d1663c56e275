/*
 * Relays one camera auto-focus result to a Handler as a delayed message. setHandlerAndMessage
 * stores the target and its message code, and onAutoFocus posts the success flag as the message
 * object.
 */
package com.pelmezo.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Forwards the camera's auto-focus results to a handler.
 */
final class AutoFocusHandler implements Camera.AutoFocusCallback {

    private static final String TAG = AutoFocusHandler.class.getSimpleName();

    private Handler handler;
    private int messageId;

    void setHandlerAndMessage(Handler handler, int message) {
        this.handler = handler;
        messageId = message;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(messageId, success);
            // Deliver the focus result after 1500 milliseconds.
            handler.sendMessageDelayed(message, 1500L);
            // Clearing the handler limits each registration to one message; a later callback is
            // only logged until setHandlerAndMessage is called again.
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

}
