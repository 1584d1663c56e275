/*
 * Stores the tapped security question on AccountSecureSettingsAty, refreshes the list's selection
 * and sets a hint in the answer field that suits the question.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 监听问题条目点击
 */
class SecureQuestionItemClickListener implements AdapterView.OnItemClickListener {

	final AccountSecureSettingsAty owner;
	final TextView hintView;

	SecureQuestionItemClickListener(AccountSecureSettingsAty owner,
			TextView hintView) {
		this.owner = owner;
		this.hintView = hintView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.owner.selectedQuestion = this.owner.getQuestions()[position];
		// 多选列表刷新
		this.owner.updateSelection((ListView) parent, position);

		// A question containing "生日" (birthday) gets a date-format hint. Every other question gets
		// the generic answer hint.
		if (this.owner.selectedQuestion.contains("生日"))
			this.hintView.setHint("日期格式：2001-01-30");
		else
			this.hintView.setHint("请输入密保答案");
	}
}
