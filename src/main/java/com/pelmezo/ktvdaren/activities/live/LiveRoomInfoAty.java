/*
 * Shows a room's notice, id, name and theme image, taken from Intent extras. onCreate sets the
 * layout, binds views, wires the back button, reads the extras and plays a slide animation. Extras
 * are applied only when hostID is non-zero and hostIDEncrypted is present; otherwise the views
 * keep their layout defaults.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.model.RoundedScaleImageView;
import com.pelmezo.ktvdarenlib.image.ImageSource;

public class LiveRoomInfoAty extends BaseAty {
    private TextView noticeView, roomIdView, roomNameView;
    private ImageButton backButton;
    private RoundedScaleImageView themeImageView, hostImageView;

    /**
     * Set in readIntent only when the host checks pass; otherwise it stays null.
     */
    private String hostIdEncrypted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_room_info_aty);
        // Views must be bound before bindEvents and readIntent, since both use them.
        bindViews();
        bindEvents();
        readIntent();
        // The slide animation is applied on entry, and onBackPressed applies the same one on exit.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void bindViews() {
        // 绑定变量
        backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
        ((TextView) findViewById(R.id.topbar_txt_title)).setText("房间信息");
        roomIdView = (TextView) findViewById(R.id.tv_live_room_id);
        roomNameView = (TextView) findViewById(R.id.tv_live_room_name);

        noticeView = (TextView) findViewById(R.id.tv_live_room_notice);
        themeImageView = (RoundedScaleImageView) findViewById(R.id.img_live_room_theme);
        hostImageView = (RoundedScaleImageView) findViewById(R.id.img_host);

    }

    private void bindEvents() {
        // 绑定事件
        backButton.setOnClickListener(new CloseLiveInfoClickListener(this));
    }

    private void readIntent() {
        // 从参数中初始化公告
        Intent i = getIntent();
        if (i != null) {
            // A missing hostID reads as 0, which fails the check below and leaves the screen
            // unfilled.
            int hostId = i.getIntExtra("hostID", 0);
            String hostIdEncrypted = i.getStringExtra("hostIDEncrypted");

            String bulletin = i.getStringExtra("bulletin");
            int liveId = i.getIntExtra("liveID", 0);
            String liveName = i.getStringExtra("liveName");
            String themeImgPath = i.getStringExtra("themeImgPath");

            // 参数检查
            if (hostId != 0 && hostIdEncrypted != null) {
                this.hostIdEncrypted = hostIdEncrypted;
                // A null bulletin is replaced with a fixed placeholder notice.
                noticeView.setText(bulletin == null ? "房主太懒了，连公告都木有←_←" : bulletin);

                // A missing liveID shows as "0".
                roomIdView.setText("" + liveId);
                roomNameView.setText((liveName == null) ? "" : liveName);

                // 房间主题
                setThemeImage(ImageSource.parse(themeImgPath));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void setThemeImage(ImageSource sourceSpec) {
        // The parsed source is passed with 0 to loadImageWithResource.
        themeImageView.loadImageWithResource(sourceSpec, 0);
    }
}
