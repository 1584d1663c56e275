/*
 * One gift record is written into five child views found after inflation. The words row is hidden
 * when the giver wrote nothing, and shown again for the next record that has words.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.ReceivedPresentRecordEntity;

/**
 * One record of a received gift: giver's photo and name, count, date and the giver's words.
 */
public class ReceivedPresentRecordItemView extends LinearLayout {

    private BaseImageView giverImage;
    private TextView giverNameText;
    private TextView countText;
    private TextView dateText;
    private TextView wordsText;

    public ReceivedPresentRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        giverImage = (BaseImageView) findViewById(R.id.received_present_record_giver_img);
        giverNameText = (TextView) findViewById(R.id.received_present_record_giver_name);
        countText = (TextView) findViewById(R.id.received_present_record_count);
        dateText = (TextView) findViewById(R.id.received_present_record_date);
        wordsText = (TextView) findViewById(R.id.received_present_record_words);
    }

    /**
     * Shows one record; the count reads "送给你" on the receiver's own list and "送给TA" on someone
     * else's.
     */
    public void bind(int userId, ReceivedPresentRecordEntity record, boolean isSelf) {
        // A null record returns early, so the row keeps whatever it showed before.
        if (record == null) {
            return;
        }
        giverImage.loadImageWithResource(record.getGiveheader(), R.drawable.personalinfo_defaultheadimage_style2);
        giverNameText.setText(record.getGiveusernick());
        // Example: gift name "A" with total 3 reads "送给你 A x3" when isSelf is true.
        countText.setText((isSelf ? "送给你 " : "送给TA ") + record.getGiftname() + " x" + record.getGifttotal());
        dateText.setText(record.getGivedate());
        String words = record.getHesay();
        // isEmpty covers both null and the empty string.
        if (TextUtils.isEmpty(words)) {
            wordsText.setVisibility(View.GONE);
        } else {
            // The row is made visible again explicitly, because this view may have hidden it for
            // an earlier record.
            wordsText.setVisibility(View.VISIBLE);
            wordsText.setText(words);
        }
    }

    public BaseImageView getGiverImg() {
        return giverImage;
    }
}
