/*
 * Network callback whose onParse takes the text between <decrypt> and </decrypt> from the reply.
 * onResponse then shows it in the activity's familyIdText. A timeout does nothing.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdarenlib.util.AbstractTask;

class DecryptResultCallback extends AbstractTask {

	final FamilyDissolveManageAty activity;

	DecryptResultCallback(FamilyDissolveManageAty activity) {
		this.activity = activity;
	}

	private String title;

	@Override
	public void onResponse(byte[] data) {
		activity.familyIdText.setText(title);
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] data) {
		try {
			if (data != null && data.length != 0) {
				String result = new String(data);
				int start = result.indexOf("<decrypt>");
				int end = result.lastIndexOf("</decrypt>");
				// 9 为 "<decrypt>" 的长度
				String title = result.substring(start + 9, end);
				// Empty text keeps the old title; a reply without the tag makes substring throw,
				// and the catch below only logs it.
				if (title != null && !title.equals("")) {
					this.title = title;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}


	@Override
	public void onTimeout() {
		
	}

}
