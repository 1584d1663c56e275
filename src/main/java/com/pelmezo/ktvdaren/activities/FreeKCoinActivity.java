/*
 * Runs the free K coin screen. onCreate hides the result panels and starts three independent
 * requests: the check-in stats, the user's points and the task list. Their callbacks fill the
 * views and taskList through the package-visible fields and the helpers here. A tap on the
 * check-in button disables it and sends one check-in. updateCheckinState and showCheckInResult set
 * the button's text and enabled state, and updateCheckinState also reveals the hidden panels.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.KCoinTaskItem;
import com.pelmezo.ktvdaren.model.TopBarController;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.TaskInfoEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;

import java.util.List;

/**
 * 免费领K币: the daily check-in with its streak and reward, the K coin balance, and the list of
 * tasks that earn K coins. Opened from the side bar and from the recharge screen.
 */
public class FreeKCoinActivity extends BaseAty implements View.OnClickListener {
	static final String TAG = "FreeKCoinActivity";
	/** Task type sent with the task list request: 0 asks for every task. */
	private static final int TASK_TYPE_ALL = 0;

	TextView balanceView;
	TextView daysText;
	private TextView coinText;
	View resultLayout;
	View coinLayout;
	Button checkinButton;
	/**
	 * Shown in balanceView; it is 0 until something sets it.
	 */
	int kCoinBalance;

	List<TaskInfoEntity> taskList;
	TaskAdapter taskAdapter;

	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_kcoin);
		TopBarController topBar = new TopBarController(this);
		topBar.setTitle("免费领K币", null, 0);

		// Read once; every request on this screen uses it.
		userId = AccountManager.getInstance().getCurrentUid(this);

		balanceView = (TextView) findViewById(R.id.free_kcoin_txt_balance);
		daysText = (TextView) findViewById(R.id.free_kcoin_txt_days);
		coinText = (TextView) findViewById(R.id.free_kcoin_txt_coins);
		resultLayout = findViewById(R.id.free_kcoin_layout_result);
		coinLayout = findViewById(R.id.free_kcoin_layout_coins);
		checkinButton = (Button) findViewById(R.id.free_kcoin_bttn_checkin);
		checkinButton.setOnClickListener(this);
		// Hidden until the check-in stats arrive.
		resultLayout.setVisibility(View.GONE);
		coinLayout.setVisibility(View.GONE);
		// kCoinBalance is still 0 here, so the balance reads 0 until it is set and shown again.
		balanceView.setText("K币余额：" + kCoinBalance);

		ListView taskListView = (ListView) findViewById(R.id.free_kcoin_list_tasks);
		taskAdapter = new TaskAdapter();
		taskListView.setAdapter(taskAdapter);

		String tag = getClass().getName();
		// All three requests go out at once and may answer in any order. Each is tagged with the
		// class name, the same tag the check-in request uses.
		new CheckInCallback(this, ApiRequests.getCheckinStats(userId)).dispatch(tag);
		new KPointCallback(this, ApiRequests.getUserPoint(userId)).dispatch(tag);
		new TaskListCallback(this, ApiRequests.getTaskList(userId, TASK_TYPE_ALL)).dispatch(tag);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.free_kcoin_bttn_checkin) {
			// Disabled until the reply comes back, so one tap sends one check-in.
			checkinButton.setEnabled(false);
			new CheckinCallback(this, ApiRequests.checkin(userId)).dispatch(getClass().getName());
		}
	}

	/**
	 * Shows today's check-in reward: what was received once checked in, what can be received
	 * before. The button stays enabled only while today's check-in is still open.
	 */
	final void showCheckInResult(int coins, boolean checked) {
		// Example: coins 5 and checked true give 今日签到已领5K币, 已签到 and a disabled button. With
		// checked false the text reads 可领, the button reads 签到 and it stays enabled.
		if (checked) {
			coinText.setText("今日签到已领" + coins + "K币");
			checkinButton.setText("已签到");
		} else {
			coinText.setText("今日签到可领" + coins + "K币");
			checkinButton.setText("签到");
		}
		checkinButton.setEnabled(!checked);
	}

	/** After a check-in reply: shows the reward and the result panels. */
	final void updateCheckinState(int coins, boolean checked) {
		showCheckInResult(coins, checked);
		// The panels are made visible only here.
		resultLayout.setVisibility(View.VISIBLE);
		coinLayout.setVisibility(View.VISIBLE);
	}

	/** Only tasks that give K coins are listed here. */
	final boolean isTaskVisible(TaskInfoEntity entity) {
		// A null entry, or one worth 0 or fewer K coins, is filtered out. TaskAdapter itself shows
		// every item in taskList.
		return entity != null && entity.getKpoint() > 0;
	}

	class TaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// taskList is null until the task list arrives, and that counts as an empty list.
			return taskList == null ? 0 : taskList.size();
		}

		@Override
		public Object getItem(int position) {
			return taskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row layout's root must be a KCoinTaskItem, or both this cast and the inflate
			// cast fail.
			KCoinTaskItem item = (KCoinTaskItem) convertView;
			if (item == null) {
				item = (KCoinTaskItem) LayoutInflater.from(FreeKCoinActivity.this).inflate(
						R.layout.listitem_kcoin_task, parent, false);
			}
			item.setItem(taskList.get(position));
			return item;
		}
	}
}
