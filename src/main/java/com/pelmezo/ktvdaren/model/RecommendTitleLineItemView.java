/*
 * A list row for a recommendation section. `bind` stores a `ResultInfo` and its position, shows
 * the entity's text as the title and picks the header icon from the entity's code. The child views
 * are looked up once in `onFinishInflate`, so the row has to come from layout inflation before
 * `bind` can be used. Taps on the "more" area go to the hosting `RecommendTabActivity`, together
 * with the position saved by the last `bind`.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.RecommendTabActivity;
import com.pelmezo.ktvdarenlib.model.ResultInfo;

public class RecommendTitleLineItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Looked up once in `onFinishInflate`; this and the other child view fields stay null for a
     * row built in code rather than inflated from a layout.
     */
    private TextView titleView;
    private ImageView iconView;
    private ImageView moreIconView;
    private LinearLayout moreLayout;
    private ResultInfo entity;
    private int position;

    public RecommendTitleLineItemView(Context context) {
        super(context);
    }

    public RecommendTitleLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Precondition: `onFinishInflate` must already have run, or `titleView` and `iconView` are
     * still null. `entity` must be non-null because its text and code are read straight away.
     */
    public void bind(ResultInfo entity, int position) {
        this.entity = entity;
        this.position = position;
        titleView.setText(this.entity.getText());
        updateIcon();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.recommend_title_list_item_title);
        iconView = (ImageView) findViewById(R.id.recommend_title_list_item_icon);
        moreIconView = (ImageView) findViewById(R.id.recommend_title_list_item_ivMore);
        moreLayout = (LinearLayout) findViewById(R.id.recommend_title_list_item_llytMore);
        moreLayout.setOnClickListener(this);
    }

    public ResultInfo getEntity() {
        return this.entity;
    }

    /**
     * Codes 1 through 6 each select their own drawable. Any other code, such as 0 or 7, falls
     * through to the default icon.
     */
    private void updateIcon() {
        switch (entity.getCode()) {
            case 1:
                iconView.setImageResource(R.drawable.recommend_singer);
                break;
            case 2:
                iconView.setImageResource(R.drawable.recommend_weekly_rank);
                break;
            case 3:
                iconView.setImageResource(R.drawable.recommend_weekly_freshman);
                break;
            case 4:
                iconView.setImageResource(R.drawable.recommend_hot_music);
                break;
            case 5:
                iconView.setImageResource(R.drawable.recommend_new_music);
                break;
            case 6:
                iconView.setImageResource(R.drawable.recommend_family);
                break;
            default:
                iconView.setImageResource(R.drawable.recommend_unknown_rank);
                break;
        }
    }

    /**
     * Does nothing unless the view's context is a `RecommendTabActivity`, so the row stays inert
     * when hosted anywhere else. For example, `bind(entity, 3)` followed by a tap on the more area
     * calls `openRecommendMore(3)`.
     */
    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        if (context == null || !(context instanceof RecommendTabActivity)) {
            return;
        }
        RecommendTabActivity activity = (RecommendTabActivity) context;
        switch (v.getId()) {
            case R.id.recommend_title_list_item_llytMore:
                activity.openRecommendMore(position);
                break;

            default:
                break;
        }
    }

}
