/*
 * Fills a list row with up to two rooms from one LiveHomeEntity array. onFinishInflate looks up
 * each cell's views by index 0 and 1 and gives both covers one click listener that holds the row.
 * setRow then copies the rooms into entities by the same index, sizes the covers, and fills or
 * hides each cell. entities is package-visible and keeps the room shown in each cell, or null for
 * an empty cell.
 */
package com.pelmezo.ktvdaren.model.live;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

/**
 * Row of the live room list with two rooms side by side: cover, room name and audience count. A
 * tap on a cover enters that room; the second cell is hidden when the row holds one room.
 */
public class LiveHomeItemView extends LinearLayout {

	final LiveHomeEntity[] entities = new LiveHomeEntity[2];

	private final View[] cells = new View[2];
	private final BaseImageView[] covers = new BaseImageView[2];
	private final TextView[] names = new TextView[2];
	private final TextView[] people = new TextView[2];

	public LiveHomeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		cells[0] = findViewById(R.id.live_home_item_cell0);
		cells[1] = findViewById(R.id.live_home_item_cell1);
		covers[0] = (BaseImageView) findViewById(R.id.live_home_item_image0);
		covers[1] = (BaseImageView) findViewById(R.id.live_home_item_image1);
		names[0] = (TextView) findViewById(R.id.live_home_item_name0);
		names[1] = (TextView) findViewById(R.id.live_home_item_name1);
		people[0] = (TextView) findViewById(R.id.live_home_item_people0);
		people[1] = (TextView) findViewById(R.id.live_home_item_people1);
		LiveHomeItemClickListener listener = new LiveHomeItemClickListener(this);
		covers[0].setOnClickListener(listener);
		covers[1].setOnClickListener(listener);
	}

	/**
	 * Binds up to two rooms; each cover is square, half the screen width wide.
	 */
	public void setRow(LiveHomeEntity[] row, DisplayMetrics metrics) {
		// Each cover is half the screen width: a screen 1080 px wide gives 540 px covers. Null
		// metrics give 0, which leaves the cover height as laid out.
		int size = metrics == null ? 0 : metrics.widthPixels / 2;
		for (int i = 0; i < 2; i++) {
			// A null row, or one with fewer than two entries, leaves the missing cells with a null
			// entity.
			LiveHomeEntity entity = (row != null && i < row.length) ? row[i] : null;
			entities[i] = entity;
			// The height is set for empty cells too, before the visibility check, so both cells
			// keep the same size.
			if (size > 0) {
				ViewGroup.LayoutParams lp = covers[i].getLayoutParams();
				lp.height = size;
				covers[i].setLayoutParams(lp);
			}
			if (entity == null) {
				// INVISIBLE, not GONE, keeps the empty cell's space, so a lone room stays half the
				// row wide.
				cells[i].setVisibility(View.INVISIBLE);
				continue;
			}
			cells[i].setVisibility(View.VISIBLE);
			names[i].setText(entity.getRoomname());
			people[i].setText(entity.getPeopletotal() + "人");
			covers[i].loadUrlWithSize(entity.getRoompic(), R.drawable.live_room_top_view_bg, size, size);
		}
	}
}
