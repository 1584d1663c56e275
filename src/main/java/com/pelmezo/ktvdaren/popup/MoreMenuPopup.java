/*
 * Full-screen menu popup. Tapping the background view or the layout closes it. The first button
 * opens local songs or a tone controller, depending on the ServiceBridge server type. The unbind
 * button tears the device link down: it shows a progress dialog and starts UnbindThread, which
 * later posts UnbindDoneRunnable to close the dialog and the activity. Unbind also connects a
 * Wearable GoogleApiClient, whose GoogleApiCallbacks start DismissNotificationTask. That task
 * reaches this popup through MoreMenuClickListener.owner.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.box.ThunderBoxLocalSongAty;
import com.pelmezo.ktvdaren.box.TonePopupController;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.MediaShareHttpService;

public class MoreMenuPopup extends BasePopup {
    Context context;
    /**
     * Shown by unbindDevice and dismissed by UnbindDoneRunnable on the main thread.
     */
    LoadingDialog progressDialog;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;

    private View contentView;
    private LinearLayout moreLayout;
    private TextView localSongButton;
    private TextView unbindButton;
    private ImageView bgView;
    TonePopupController boxPopup;
    /**
     * Created on each unbind tap. DismissNotificationTask disconnects it and sets it back to null
     * once a wearable accepts the dismiss message.
     */
    GoogleApiClient apiClient;

    public MoreMenuPopup(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.thunderbox_more_popup, null, false);
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(contentView, Gravity.TOP, 0, 0);
        bindViews(contentView);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    public void bindViews(View contentView) {
        MoreMenuClickListener clickListener = new MoreMenuClickListener();
        moreLayout = (LinearLayout) contentView.findViewById(R.id.thunderbox_more_layout);
        moreLayout.setOnClickListener(clickListener);

        localSongButton = (TextView) contentView.findViewById(R.id.thunderbox_more_btn1);
        localSongButton.setOnClickListener(clickListener);

        // The label here and the action in onClick branch on the same server type check, so they
        // match as long as the type does not change while the menu is open.
        if (ServiceBridge.getInstance(context).getServerType() == ServiceBridge.ServerType.HTTP_SERVER) {
            localSongButton.setText("本地歌曲");
        } else {
            localSongButton.setText("调音");
        }

        unbindButton = (TextView) contentView.findViewById(R.id.thunderbox_more_unbind);
        unbindButton.setOnClickListener(clickListener);

        bgView = (ImageView) contentView.findViewById(R.id.thunderbox_more_viewbg);
        bgView.setOnClickListener(clickListener);
    }

    class MoreMenuClickListener implements View.OnClickListener {
        /**
         * Exposes the enclosing popup to GoogleApiCallbacks and DismissNotificationTask, which
         * hold only this listener.
         */
        final MoreMenuPopup owner = MoreMenuPopup.this;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.thunderbox_more_viewbg:
                case R.id.thunderbox_more_layout: {
                    dismiss();
                    break;
                }
                case R.id.thunderbox_more_btn1: {
                    dismiss();
                    if (ServiceBridge.getInstance(context).getServerType() == ServiceBridge.ServerType.HTTP_SERVER) {
                        Intent intent = new Intent(context, ThunderBoxLocalSongAty.class);
                        context.startActivity(intent);
                    } else {
                        boxPopup = new TonePopupController(context, ServiceBridge.getInstance(KtvDarenApplication.application).getServerType());
                        // This branch casts context to Activity, so the popup must be created with
                        // an Activity context.
                        boxPopup.show(((Activity) context).getWindow().getDecorView());
                    }
                    break;
                }
                case R.id.thunderbox_more_unbind: {
                    dismiss();
                    unbindDevice();
                    context.stopService(new Intent(context, MediaShareHttpService.class));
                    apiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
                    apiClient.connect();
                    // Callbacks are registered after connect is requested;
                    // GoogleApiCallbacks.onConnected starts the dismiss task.
                    apiClient.registerConnectionCallbacks(new GoogleApiCallbacks(this));
                    break;
                }
            }
        }
    }

    @Override
    public void dismiss() {
        popupWindow.dismiss();
        super.dismiss();
    }

    private void unbindDevice() {
        // The dialog is created and shown before the thread starts, so UnbindDoneRunnable finds it
        // set when it runs.
        progressDialog = LoadingDialog.create(context);
        progressDialog.setMessage("正在解除绑定");
        progressDialog.show();

        new UnbindThread(this).start();
    }
}
