/*
 * Family home section showing up to eight member avatars in two rows of four, plus a "more"
 * button. onFinishInflate binds the fixed ids and hands this view to MemberMoreClickListener.
 * setItem stores the user id, name and role object, then lays out the avatars. Tapping an avatar
 * opens that member's KongjianActivity page.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.KongjianActivity;
import com.pelmezo.ktvdaren.activities.family.FamilyAlbumAty;
import com.pelmezo.ktvdaren.model.RoundedScaleImageView;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.List;

public class FamilyHomeMemberItemView extends LinearLayout {
	private LinearLayout moreLayout;
	private LinearLayout memberLayout;

	private LinearLayout firstRowLayout;
	private LinearLayout secondRowLayout;
	private RoundedScaleImageView[] memberAvatars = new RoundedScaleImageView[8];

	private List<UserSummary> members;
	FamilyAlbumAty.MemberRole albumListener;
	Context context;
	String userName = "";
	String userCryptId = "";

	public FamilyHomeMemberItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		moreLayout = (LinearLayout) findViewById(R.id.familyhome_member_more);
		moreLayout.setOnClickListener(new MemberMoreClickListener(this));
		memberLayout = (LinearLayout) findViewById(R.id.family_home_memberlayout);
		firstRowLayout = (LinearLayout) findViewById(R.id.family_home_member_first);
		secondRowLayout = (LinearLayout) findViewById(R.id.family_home_member_second);
		memberAvatars[0] = (RoundedScaleImageView) findViewById(R.id.family_home_member_1);
		memberAvatars[1] = (RoundedScaleImageView) findViewById(R.id.family_home_member_2);
		memberAvatars[2] = (RoundedScaleImageView) findViewById(R.id.family_home_member_3);
		memberAvatars[3] = (RoundedScaleImageView) findViewById(R.id.family_home_member_4);
		memberAvatars[4] = (RoundedScaleImageView) findViewById(R.id.family_home_member_5);
		memberAvatars[5] = (RoundedScaleImageView) findViewById(R.id.family_home_member_6);
		memberAvatars[6] = (RoundedScaleImageView) findViewById(R.id.family_home_member_7);
		memberAvatars[7] = (RoundedScaleImageView) findViewById(R.id.family_home_member_8);
	}

	/**
	 * The id, name and role are stored before the empty check, so they update even when the
	 * section is hidden. A null or empty list hides the whole block.
	 */
	public void setItem(List<UserSummary> members, String userCryptId, String userName, FamilyAlbumAty.MemberRole albumListener) {
		this.userCryptId = userCryptId;
		this.userName = userName;
		this.albumListener = albumListener;
		if (members == null || (members != null && members.size() == 0)) {
			memberLayout.setVisibility(View.GONE);
			return;
		}
		this.members = members;
		memberLayout.setVisibility(View.VISIBLE);
		// Both rows start GONE and all eight avatars INVISIBLE. Only rows that receive an avatar
		// are shown again, so an unused second row takes no space.
		firstRowLayout.setVisibility(View.GONE);
		secondRowLayout.setVisibility(View.GONE);
		for (int i = 0; i < 8; i++) {
			memberAvatars[i].setVisibility(View.INVISIBLE);
		}

		int shows = 8;
		int size = Math.min(members.size(), shows);
		// Indexes 0–3 reveal the first row and 4–7 the second. For example, 5 members show four
		// avatars in row one and one in row two, with avatars 6–8 blank but occupying space. The
		// visibility check avoids setting a row again on every pass.
		for (int i = 0; i < size; i++) {
			if (i < 4 && firstRowLayout.getVisibility() != View.VISIBLE) {
				firstRowLayout.setVisibility(View.VISIBLE);
			}

			if (i >= 4 && secondRowLayout.getVisibility() != View.VISIBLE) {
				secondRowLayout.setVisibility(View.VISIBLE);
			}

			memberAvatars[i].setVisibility(View.VISIBLE);
			UserSummary member = members.get(i);
			// A null member keeps its slot visible but neither reloads the image nor replaces the
			// earlier listener.
			if(member != null){
				memberAvatars[i]
						.setOnClickListener(new MemberClickListener(member));
				bindMember(i, member);
			}
		}
	}
	
	private void bindMember(int index, UserSummary member){
		memberAvatars[index].loadEntity(member);
	}

	/**
	 * Holds the member captured at bind time. On click it sends WoStatus 2, the member's id and
	 * display name to KongjianActivity.
	 */
	public class MemberClickListener implements View.OnClickListener {
		
		UserSummary member;
		
		public MemberClickListener(UserSummary member) {
			this.member = member;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putInt("WoStatus", 2);
			String userCryptId = member.getId();
			String userName = member.getDisplayName();
			bundle.putString("UserCryptId", userCryptId);
			bundle.putString("UserName", userName);
			Intent intent = new Intent(getContext(), KongjianActivity.class);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		}
	}

}
