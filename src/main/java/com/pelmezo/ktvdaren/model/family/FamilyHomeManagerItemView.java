/*
 * Family home section showing up to five manager avatars, each with an icon. Slot 0 uses the
 * family_home_zuzhang views and slots 1–4 the family_home_zhanglao views. setItem hides the block
 * for a null or empty list; otherwise it reveals the first five entries in list order. Tapping an
 * avatar opens that user's KongjianActivity page.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.KongjianActivity;
import com.pelmezo.ktvdaren.model.RoundedScaleImageView;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.List;

public class FamilyHomeManagerItemView extends LinearLayout {
	private LinearLayout managerLayout;

	private RoundedScaleImageView[] managerAvatars = new RoundedScaleImageView[5];
	private ImageView[] managerIcons = new ImageView[5];

	private List<UserSummary> managers;

	public FamilyHomeManagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		managerLayout = (LinearLayout) findViewById(R.id.family_home_managerLayout);
		managerAvatars[0] = (RoundedScaleImageView) findViewById(R.id.family_home_zuzhang);
		managerIcons[0] = (ImageView) findViewById(R.id.family_home_zuzhang_icon);
		managerAvatars[1] = (RoundedScaleImageView) findViewById(R.id.family_home_zhanglao_1);
		managerIcons[1] = (ImageView) findViewById(R.id.family_home_zhanglao_icon_1);
		managerAvatars[2] = (RoundedScaleImageView) findViewById(R.id.family_home_zhanglao_2);
		managerIcons[2] = (ImageView) findViewById(R.id.family_home_zhanglao_icon_2);
		managerAvatars[3] = (RoundedScaleImageView) findViewById(R.id.family_home_zhanglao_3);
		managerIcons[3] = (ImageView) findViewById(R.id.family_home_zhanglao_icon_3);
		managerAvatars[4] = (RoundedScaleImageView) findViewById(R.id.family_home_zhanglao_4);
		managerIcons[4] = (ImageView) findViewById(R.id.family_home_zhanglao_icon_4);
	}

	public void setItem(List<UserSummary> manageHeads) {
		if (manageHeads == null || (manageHeads != null && manageHeads.size() == 0)) {
			managerLayout.setVisibility(View.GONE);
			return;
		}
		this.managers = manageHeads;
		managerLayout.setVisibility(View.VISIBLE);
		// Avatars and icons are reset to INVISIBLE, not GONE, so unused slots keep their width.
		// With 3 managers, slots 0–2 show and slots 3–4 stay blank.
		for (int i = 0; i < 5; i++) {
			managerAvatars[i].setVisibility(View.INVISIBLE);
			managerIcons[i].setVisibility(View.INVISIBLE);
		}

		for (int i = 0; i < Math.min(manageHeads.size(), 5); i++) {
			managerAvatars[i].setVisibility(View.VISIBLE);
			managerIcons[i].setVisibility(View.VISIBLE);
			UserSummary manager = manageHeads.get(i);
			// A null entry keeps its slot visible but neither reloads its image nor replaces its
			// earlier click listener.
			if(manager != null){
				managerAvatars[i].setOnClickListener(new ManagerClickListener(manager));
				bindManager(i, manager);
			}
		}
	}
	
	private void bindManager(int index, UserSummary manager){
		managerAvatars[index].loadEntity(manager);
	}

	/**
	 * Holds the manager captured at bind time. On click it sends WoStatus 2 with that user's id
	 * and display name through the view's own context.
	 */
	public class ManagerClickListener implements View.OnClickListener {
		
		UserSummary manager;
		
		public ManagerClickListener(UserSummary manager) {
			this.manager = manager;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putInt("WoStatus", 2);
			String userCryptId = manager.getId();
			String userName = manager.getDisplayName();
			bundle.putString("UserCryptId", userCryptId);
			bundle.putString("UserName", userName);
			Intent intent = new Intent(getContext(), KongjianActivity.class);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		}

	}

}
