/*
 * Popup that shows a mic offer with accept and reject buttons and a 15 second countdown. create
 * inflates the layout and stores the offer's names and ids. showAtLocation starts the countdown
 * through CountdownHandler, which updates the label once per second. A button tap or the end of
 * the countdown dismisses the popup, which cancels pending updates, then reports accept or reject
 * with the stored values to the listener, if one is set.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class MicOfferPopup extends PopupWindow implements View.OnClickListener {

    private TextView timeText;
    /**
     * Each popup owns its own handler, created in create; dismiss clears that handler's queue.
     */
    private MicOfferPopup.CountdownHandler countdownHandler;

    private String fromName;
    private String toName;
    private String roomId;
    private String micId;
    
    private MicOfferPopup.OfferActionListener actionListener;

    /**
     * Private, so instances come only from create.
     */
    private MicOfferPopup(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public static MicOfferPopup create(Context ctx, final String fromName, final String toName, final String roomId, final String micId) {
        // Inflating against a temporary FrameLayout without attaching yields the root's layout
        // params, whose width and height size the window.
        View pvLayout = LayoutInflater.from(ctx).inflate(R.layout.mic_offering_pw, new FrameLayout(ctx), false);
        ViewGroup.LayoutParams pcl = pvLayout.getLayoutParams();
        final MicOfferPopup menu = new MicOfferPopup(pvLayout, pcl.width, pcl.height);

        pvLayout.findViewById(R.id.mic_offering_pw_bttn_accept).setOnClickListener(menu);
        pvLayout.findViewById(R.id.mic_offering_pw_bttn_reject).setOnClickListener(menu);
        menu.timeText = (TextView) pvLayout.findViewById(R.id.mic_offering_pw_txt_time);
        // Matches the first countdown value, so the label shows 15 before the first update.
        menu.timeText.setText("15");
        menu.countdownHandler = new MicOfferPopup.CountdownHandler(menu);
        menu.fromName = fromName;
        menu.toName = toName;
        menu.roomId = roomId;
        menu.micId = micId;
        return menu;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The first update is sent immediately with arg1 15; each later one comes 1000 ms after
        // the previous one.
        Message msg = countdownHandler.obtainMessage();
        msg.what = 1;
        msg.arg1 = 15;
        countdownHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mic_offering_pw_bttn_accept :
                // dismiss runs before the listener call, so the countdown is already stopped and
                // cannot report a reject after an accept.
                dismiss();
                onAccept();
                break;
            case R.id.mic_offering_pw_bttn_reject:
                dismiss();
                onReject();
                break;
            default :
                break;
        }
    }

    @Override
    public void dismiss() {
        // Passing null removes every pending callback and message of this handler, which stops the
        // countdown however the popup closes.
        countdownHandler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    protected void onAccept() {
        // With no listener set, accept and reject only close the popup.
        if(actionListener != null) {
            actionListener.onOfferAccepted(fromName, toName, roomId, micId);
        }
    }

    protected void onReject() {
        if(actionListener != null) {
            actionListener.onOfferRejected(fromName, toName, roomId, micId);
        }
    }

    public void setActionListener(MicOfferPopup.OfferActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public static interface OfferActionListener {
        public void onOfferAccepted(String fromName, String toName, String roomId, String micId);
        public void onOfferRejected(String fromName, String toName, String roomId, String micId);
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * popup.
     */
    static class CountdownHandler extends Handler {
        MicOfferPopup popup;

        public CountdownHandler(MicOfferPopup menu) {
            super();
            popup = menu;
        }

        @Override
        public void handleMessage(Message message) {
            int arg;
            switch(message.what) {
                case 1:
                    arg = message.arg1;
                    // Trace: arg1 15 shows 15 at once, 14 after 1 s, and so on down to 2 after 13
                    // s. The message with arg1 1 arrives after 14 s and dismisses the popup with a
                    // reject, so the label never shows 1.
                    if (arg > 1) {
                        popup.timeText.setText(""+message.arg1);
                        Message nextMsg = obtainMessage(1);
                        nextMsg.arg1 = arg - 1;
                        sendMessageDelayed(nextMsg, 1000);
                    } else {
                        popup.dismiss();
                        popup.onReject();
                    }
                    break;
            }
        }
    }
}
