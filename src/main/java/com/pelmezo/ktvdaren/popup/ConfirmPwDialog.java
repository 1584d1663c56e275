/*
 * Confirmation popup with a title, a message, up to two buttons and an optional checkbox, shown
 * through ViewPopup. Only ConfirmPwBuilder can create it: its setters write straight into the
 * dialog's fields, and build() inflates the layout and applies those fields once, so changes made
 * after build() are not shown. show(), dismiss() and isChecked() use views created by build(), so
 * calling them before build() throws a NullPointerException. Either button first calls the
 * matching listener method, if there is one, and then dismisses the popup.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

/**
 * 确认弹出框
 */
public class ConfirmPwDialog implements View.OnClickListener {
    private CharSequence title = "提示";
    private CharSequence message ;
    /**
     * Used when the builder setter is not called; setting a button text to null hides that button
     * in bindViews.
     */
    private CharSequence positiveText = "确定";
    private CharSequence negativeText = "取消";
    private CharSequence checkboxMessage = null;// 不设置的话，则不显示
    private boolean checkboxChecked = false;// 复选框初始是否勾选，由setCheckbox设置

    /**
     * -1 makes bindViews skip setBackgroundResource; none of the builder setters change it.
     */
    private int backgroundRes = -1;
    /**
     * Passed to ViewPopup in buildView; by default the popup closes on a touch outside it.
     */
    private boolean cancelOnOutside = true;

    private Context context;
    private LayoutInflater inflater;
    private View view;
    private ViewPopup popup;
    private PopupWindow.OnDismissListener dismissListener;

    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView checkboxTextView;
    private LinearLayout buttonPanel;
    private CheckBox checkBox;

    /**
     * 不可外部实例化对象
     */
    private ConfirmPwDialog() {
    }

    private ConfirmPwListener listener;

    /**
     * The listener runs before dismissal, so it can still call isChecked() on the dialog it
     * receives.
     */
    @Override
    public void onClick(View v) {// 移除对话框
        switch (v.getId()) {
        case R.id.confirm_pw_btn_positive:
            if (listener != null) {
                listener.onPositiveClick(this);
            }
            // Dismissal happens whether or not a listener is set.
            popup.dismiss();
            break;
        case R.id.confirm_pw_btn_negative:
            if (listener != null) {
                listener.onNegativeClick(this);
            }
            popup.dismiss();
            break;
        }
    }

    /**
     * 构建弹出框界面
     */
    private void buildView() {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params are set explicitly to wrap content and
        // centre the view.
        view = inflater.inflate(R.layout.confirm_pw, null, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        popup = new ViewPopup(context, view);

        bindViews();
        popup.setCancelOnOutside(cancelOnOutside);
        popup.setOnDismissListener(dismissListener);
    }

    /**
     * 绑定控件和设置控件
     */
    private void bindViews() {
        titleView = (TextView) view.findViewById(R.id.confirm_pw_tv_title);
        messageView = (TextView) view.findViewById(R.id.confirm_pw_tv_message);
        buttonPanel = (LinearLayout) view.findViewById(R.id.confirm_pw_llytButtonPanel);
        positiveButton = (TextView) view
                .findViewById(R.id.confirm_pw_btn_positive);
        positiveButton.setOnClickListener(this);
        negativeButton = (TextView) view
                .findViewById(R.id.confirm_pw_btn_negative);
        negativeButton.setOnClickListener(this);
        checkBox = (CheckBox) view.findViewById(R.id.confirm_pw_checkbox);
        checkboxTextView = (TextView) view.findViewById(R.id.confirm_pw_checkboxText);
        if (backgroundRes != -1) {
            view.setBackgroundResource(backgroundRes);
        }
        titleView.setText(title);
        messageView.setText(message);
        if (positiveText == null) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
        }
        if (negativeText == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
        }
        // With both texts null the whole button panel is hidden, leaving a message-only popup.
        if (positiveText == null && negativeText == null) {
            buttonPanel.setVisibility(View.GONE);
        }
        // A null checkbox message hides the whole checkbox group and skips setChecked, so
        // isChecked() then reads the hidden box's layout default.
        if (checkboxMessage == null) {
            view.findViewById(R.id.confirm_pw_checkbox_group).setVisibility(View.GONE);
        } else {
            checkboxTextView.setText(checkboxMessage);
            checkBox.setChecked(checkboxChecked);
        }
    }

    /**
     * 关闭此窗口
     */
    public void dismiss() {
        popup.dismiss();
    }

    /**
     * 此复选框是否被选中
     * 
     * @return 是否被选中
     */
    public boolean isChecked() {
        // Requires build() to have run, since checkBox is only bound there.
        return checkBox.isChecked();
    }

    /**
     * 弹出对话框
     * 
     * 调用此方法后，则会弹出此对话框
     */
    public void show() {
        popup.show(Gravity.CENTER);
    }

    /**
     * 退出对话框设置监听器<br>
     * 
     * 调用dismiss()方法不会调用此设置
     * 
     */
    public static interface ConfirmPwListener {
        /**
         * 当点击肯定按钮时调用的方法
         */
        public void onPositiveClick(ConfirmPwDialog dialog);

        /**
         * 当点击否定按钮时调用的方法
         */
        public void onNegativeClick(ConfirmPwDialog dialog);
    }

    /**
     * Fluent builder: each setter returns this and writes into the same dialog instance, so
     * build() returns that instance fully configured.
     */
    public static class ConfirmPwBuilder {

        /**
         * 正在构建的对话框对象
         */
        private ConfirmPwDialog dialog;

        /**
         * @param context
         *            上下文
         * @param listener
         *            按钮点击监听器
         */
        public ConfirmPwBuilder(Context context, ConfirmPwListener listener) {
            // The nested builder can call the private constructor, which makes this the only way
            // to obtain a dialog.
            this.dialog = new ConfirmPwDialog();
            this.dialog.context = context;
            this.dialog.listener = listener;
        }

        /**
         * 弹出框标题
         * 
         * @param text
         *            弹出框标题内容
         * @return 该对象
         */
        public ConfirmPwBuilder setTitle(CharSequence text) {
            this.dialog.title = text;
            return this;
        }
        
        public ConfirmPwBuilder setMessage(CharSequence text){
        	this.dialog.message = text;
        	return this;
        }

        /**
         * 确认按钮
         * 
         * @param positiveText
         *            按钮标题内容
         * @return 该对象
         */
        public ConfirmPwBuilder setPositiveText(CharSequence positiveText) {
            this.dialog.positiveText = positiveText;
            return this;
        }

        /**
         * 否认按钮
         * 
         * @param negativeText
         *            按钮标题内容
         * @return 该对象
         */
        public ConfirmPwBuilder setNegativeText(CharSequence negativeText) {
            this.dialog.negativeText = negativeText;
            return this;
        }

        /**
         * 设置复选框
         * 
         * @param message
         *            复选框提示信息
         * @param checked
         *            是否已被勾选
         * @return 该对象
         */
        public ConfirmPwBuilder setCheckbox(CharSequence message, boolean checked) {
            // A null message keeps the checkbox hidden, and checked is applied only when the
            // message is non-null.
            this.dialog.checkboxMessage = message;
            this.dialog.checkboxChecked = checked;
            return this;
        }

        /**
         * 当触摸到非弹窗内容时，是否自动关闭弹窗，默认为true
         * 
         * @param cancel
         *            是否自动关闭
         * @return 该对象
         */
        public ConfirmPwBuilder setCancelOnOutside(boolean cancel) {
            this.dialog.cancelOnOutside = cancel;
            return this;
        }

        /**
         * build()方法被调用后，不会返回null，同时会完成弹出框内部界面的所有设置
         * 
         * @return 返回的是一个弹出框对象
         */
        public ConfirmPwDialog build() {
            // Calling build() again inflates a new view and a new ViewPopup and replaces the ones
            // the dialog holds.
            this.dialog.buildView();
            return this.dialog;
        }
        
        /**
         * 关闭已构建的对话框
         */
        public void dismiss(){
            // Needs build() to have run first, because it goes to the dialog's popup.
            this.dialog.dismiss();
        }

    }
}
