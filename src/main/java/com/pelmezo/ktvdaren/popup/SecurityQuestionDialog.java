/*
 * Builds an AnimatedPopup from the security_question_dialog layout, slides it in at the top, and
 * fills the question spinner from the set_secretsafe_question array. show() opens it. The OK
 * button reads the account and the answer, shows a short toast while either is empty, and
 * otherwise hands account, question and answer to onConfirm before dismissing. Cancel dismisses
 * without calling onConfirm.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * 通过密保问题重置密码的弹出层: account, one of the security questions and its answer. Subclasses
 * receive the three through onConfirm.
 */
public abstract class SecurityQuestionDialog implements OnClickListener {
	private final Context context;
	private final View contentView;
	private final AnimatedPopup popup;
	private final EditText accountInput;
	private final Spinner questionSpinner;
	private final EditText answerInput;

	public SecurityQuestionDialog(Context context) {
		this.context = context;
		LinearLayout content = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.security_question_dialog, null);
		popup = new AnimatedPopup(context, content, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP),
				R.anim.trans_down_in, R.anim.trans_up_out);
		contentView = content;
		accountInput = (EditText) content.findViewById(R.id.security_question_account);
		answerInput = (EditText) content.findViewById(R.id.security_question_answer);
		questionSpinner = (Spinner) content.findViewById(R.id.security_question_question);
		ArrayAdapter<CharSequence> questions = ArrayAdapter.createFromResource(context,
				R.array.set_secretsafe_question, android.R.layout.simple_spinner_item);
		questions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		questionSpinner.setAdapter(questions);
		content.findViewById(R.id.security_question_ok).setOnClickListener(this);
		content.findViewById(R.id.security_question_cancel).setOnClickListener(this);
	}

	public void show() {
		// contentView is not in a window yet, so AnimatedPopup shows over the window of the
		// context when that context is an Activity.
		popup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.security_question_cancel:
			popup.dismiss();
			break;
		case R.id.security_question_ok:
			String account = accountInput.getText().toString().trim();
			String answer = answerInput.getText().toString().trim();
			// Both fields are trimmed first, so input of only spaces counts as empty and the popup
			// stays open.
			if (account.equals("") || answer.equals("")) {
				ToastUtils.showShort(context, "请输入账号和密保答案");
				break;
			}
			// The text of the selected question is passed, not its index.
			onConfirm(account, String.valueOf(questionSpinner.getSelectedItem()), answer);
			popup.dismiss();
			break;
		}
	}

	/**
	 * @param account  the account whose password is reset
	 * @param question the security question chosen
	 * @param answer   its answer
	 */
	public abstract void onConfirm(String account, String question, String answer);
}
