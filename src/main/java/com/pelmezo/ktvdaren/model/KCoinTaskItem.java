/*
 * A task row that shows a description and one of two buttons, chosen by the task's progress. One
 * is a claim button that draws the progress, and the other is a "claimed" label button. After
 * inflation the progress button gets a KCoinTaskClickListener built with this row.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.TaskInfoEntity;

public class KCoinTaskItem extends LinearLayout {
	private TextView description; 
	private ProgressButton progressButton; 
	private Button kcoinButton;
	
	public KCoinTaskItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		description = (TextView) findViewById(R.id.txt_task_description);
		progressButton = (ProgressButton) findViewById(R.id.bttn_progress);  // 进度
		kcoinButton = (Button) findViewById(R.id.bttn_kcoins_got);
		progressButton.setOnClickListener(new KCoinTaskClickListener(this));
	}
	
	public void setItem(TaskInfoEntity entity) {
		if (null != entity) {
			description.setText(entity.getDesc());
			// Both labels come from getKpoint. For example, 5 gives "已领5K币" on the claimed button
			// and "领5K币" on the progress button.
			kcoinButton.setText("已领" + entity.getKpoint() + "K币");
			progressButton.setText("领" + entity.getKpoint() + "K币");
			// Only exactly 100 counts as done. Any other value, for example 40, keeps the progress
			// button and passes 40/100 = 0.4 to it. INVISIBLE keeps the hidden button's space, so
			// the row does not reflow.
			if(entity.getProgress() == 100) {
				kcoinButton.setVisibility(View.VISIBLE);
				progressButton.setVisibility(View.INVISIBLE);
			} else {
				kcoinButton.setVisibility(View.INVISIBLE);
				progressButton.setVisibility(View.VISIBLE);
				progressButton.setProgress(((float)entity.getProgress())/100);	
			}
		}
	}

}
