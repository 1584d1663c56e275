/*
 * Shows a user's charm summary and badge list. onCreate fills the level, title and experience
 * texts from the extras, then starts two requests. The first, searchuserbadgeinfo, is answered
 * through CharmListCallback with the activity's handler. The second, the first page of
 * searchuserphotobadge, is started by ListAdapter.loadPage and answered through
 * CharmRefreshCallback. Results reach the adapter through addBadges and the head image through
 * loadBadgeImage, which fetches it with the shared image loader and BadgeImageListener.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.BadgeInfo;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A user's charm page: level, singer title and experience from the extras ("UserID", "WoStatus",
 * "curUserExp", "curLevel", "SingerTitle"), the image of the user's first badge at the top and the
 * user's badges below it.
 */
public class CharmActivity extends BaseAty {

    private static final String BADGE_IMAGE_URL = "http://www.karaoke-app.example/sysres/BadgeImg/";

    ImageView headImage;
    ListAdapter adapter;
    /**
     * Bound to the looper of the thread that creates the activity, which is the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Stays 0 when the activity starts without extras, and every request is then sent for user 0.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charm_activity);

        Bundle extras = getIntent().getExtras();
        int curUserExp = 0;
        int curLevel = 0;
        String singerTitle = null;
        if (extras != null) {
            userId = extras.getInt("UserID", 0);
            curUserExp = extras.getInt("curUserExp", 0);
            curLevel = extras.getInt("curLevel", 0);
            singerTitle = extras.getString("SingerTitle");
        }

        ((TextView) findViewById(R.id.topbar_txt_title)).setText("魅力");
        findViewById(R.id.topbar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headImage = (ImageView) findViewById(R.id.charm_head_image);
        ((TextView) findViewById(R.id.charm_level_text)).setText("Lv." + curLevel);
        ((TextView) findViewById(R.id.charm_title_text)).setText(singerTitle != null ? singerTitle : "");
        ((TextView) findViewById(R.id.charm_exp_text)).setText("经验值：" + curUserExp);

        adapter = new ListAdapter();
        ((ListView) findViewById(R.id.charm_listview)).setAdapter(adapter);

        new ServiceRequest("BadgeService.aspx", "searchuserbadgeinfo", "UserID=" + userId,
                new Object[0]).execute(new CharmListCallback(this, handler));
        // Starts the first badge page with no follow-up callback.
        adapter.loadPage(null);
    }

    /** Loads the badge image with this name into the head image. */
    final void loadBadgeImage(String name) {
        // A null name leaves the head image as it is.
        if (name == null) {
            return;
        }
        NetworkManager.getInstance().getImageLoader()
                .get(BADGE_IMAGE_URL + URLEncoder.encode(name), new BadgeImageListener(this));
    }

    /** The user's badges, a page of 60 per request. */
    class ListAdapter extends BaseAdapter {
        final CharmActivity activity = CharmActivity.this;
        private final ArrayList<BadgeInfo> badges = new ArrayList<BadgeInfo>();

        void addBadges(ArrayList<BadgeInfo> items) {
            // Only appends; nothing here clears the list or notifies the list view.
            badges.addAll(items);
        }

        void loadPage(Runnable callback) {
            // The next 1-based page follows from how many badges are loaded: 0 gives page 1, 60
            // gives page 2, and 75 still gives page 2. That page number is what goes into
            // RecordStart.
            int page = badges.size() / 60 + 1;
            String params = String.format(Locale.getDefault(), "UserID=%d&RecordStart=%d&RecordCount=%d",
                    userId, page, 60);
            new ServiceRequest("BadgeService.aspx", "searchuserphotobadge", params, new Object[0])
                    .execute(new CharmRefreshCallback(this, callback));
        }

        @Override
        public int getCount() {
            return badges.size();
        }

        @Override
        public Object getItem(int position) {
            return badges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated against the list but not attached, then reused through convertView for
                // later rows.
                convertView = LayoutInflater.from(CharmActivity.this).inflate(R.layout.charm_list_item,
                        parent, false);
            }
            BadgeInfo badge = badges.get(position);
            ((TextView) convertView.findViewById(R.id.charm_item_name)).setText(badge.getBadgeName());
            ((TextView) convertView.findViewById(R.id.charm_item_points)).setText(String.valueOf(badge.getPoints()));
            return convertView;
        }
    }
}
