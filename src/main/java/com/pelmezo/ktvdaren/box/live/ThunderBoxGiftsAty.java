/*
 * A screen that lists gifts and sends a tapped one to the room screen. onCreate sets up the list
 * and sends the gift request. GiftListRequest parses the JSON reply and passes it to setGifts,
 * which replaces the shared gifts list that the adapter reads and redraws. A tap looks up the gift
 * by its list position and sends its id and text through the service bridge's callback adapter.
 */
package com.pelmezo.ktvdaren.box.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.data.model.PresentItem;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Gifts for the room screen: the list of gifts (name and price) is loaded from the gift service,
 * and a tapped gift is shown on the room's screen through the bound room server.
 */
public class ThunderBoxGiftsAty extends BaseAty implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The only data of the adapter; it is changed only by setGifts, which then notifies the
     * adapter.
     */
    private final List<PresentItem> gifts = new ArrayList<PresentItem>();
    private GiftAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thunderbox_gifts_aty);
        findViewById(R.id.topbar_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_txt_title)).setText("送礼物");
        ListView listView = (ListView) findViewById(R.id.gifts_listview);
        adapter = new GiftAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The activity is passed both as the request's owner and as the dispatch target, so the
        // result calls back into setGifts or showToast.
        new GiftListRequest(this, ApiRequests.getWxGifts()).dispatch(this);
    }

    /**
     * A null list empties the screen rather than keeping old gifts.
     */
    void setGifts(List<PresentItem> list) {
        gifts.clear();
        if (list != null) {
            gifts.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topbar_btn_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a tap after the list has been replaced and has become shorter.
        PresentItem gift = position >= 0 && position < gifts.size() ? gifts.get(position) : null;
        // Sending needs the bound room server; without its adapter the tap is silently ignored.
        CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
        if (gift == null || dispatcher == null) {
            return;
        }
        String content = gift.getContent();
        // A gift with no text of its own is sent with the default "送给你" ("for you").
        dispatcher.sendStyled(gift.getId(), content == null || content.length() == 0 ? "送给你" : content);
        showToast("已送出 " + gift.getName());
    }

    class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            // Not bounds-checked; the list view only asks for positions below getCount.
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they do not stay stable across setGifts.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list gives one and inflates a new row otherwise.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(ThunderBoxGiftsAty.this).inflate(R.layout.thunderbox_gift_item, parent, false);
            PresentItem gift = gifts.get(position);
            ((TextView) view.findViewById(R.id.gift_name)).setText(gift.getName());
            ((TextView) view.findViewById(R.id.gift_price)).setText(Integer.toString(gift.getPrice()));
            return view;
        }
    }

    /**
     * The gift list: code 1 carries the gifts as a JSON array in data.
     */
    static class GiftListRequest extends ApiRequest2<REntity<String>> {
        final ThunderBoxGiftsAty activity;

        GiftListRequest(ThunderBoxGiftsAty activity, RequestSpec spec) {
            super(spec);
            this.activity = activity;
        }

        @Override
        public void handleSuccess(REntity<String> response) {
            // Any other code, or code 1 without data, counts as a failure and shows the error
            // toast without touching the current list.
            if (response.getCode() == 1 && response.getData() != null) {
                activity.setGifts(JSON.parseArray(response.getData(), PresentItem.class));
            } else {
                activity.showToast("获取礼物失败");
            }
        }

        @Override
        public void handleError(VolleyError error, boolean isSessionError) {
            activity.showToast("获取礼物失败");
        }
    }
}
