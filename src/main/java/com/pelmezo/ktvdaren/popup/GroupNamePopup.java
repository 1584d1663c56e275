/*
 * Base for a centered, focusable popup that asks for a name. The constructor inflates and shows
 * the window at once, then binds the input, submit and cancel views. Subclasses supply onSubmit
 * and onCancel. ByteLimitTextWatcher limits input to maxBytes UTF-8 bytes and reads maxBytes,
 * inputEdit and context from this object.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public abstract class GroupNamePopup extends BasePopup {

    /**
     * The limit counts UTF-8 bytes, not characters, so 30 bytes fit ten CJK characters or thirty
     * ASCII letters.
     */
    public int maxBytes = 30;

    Context context;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;

    private View contentView;
    private Button submitButton;
    private Button cancelButton;

    public TextView titleView; // 上层UI可以通过该成员设置标题
    public EditText nameEdit; // 上层UI可以通过该成员设置默认的专辑名称.
    /**
     * Same view as nameEdit; both are looked up by update_groupname_input.
     */
    EditText inputEdit;

    public void onInit() {}

    public GroupNamePopup(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.update_groupname_popup, null, false);
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        titleView = (TextView) contentView.findViewById(R.id.update_groupname_titile);
        nameEdit = (EditText) contentView.findViewById(R.id.update_groupname_input);
        // onInit runs inside this constructor after the window is shown and titleView and nameEdit
        // are set. It runs before bindViews and before any subclass field initializers.
        onInit();
        bindViews(contentView);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    public void bindViews(View contentView) {
        inputEdit = (EditText) contentView.findViewById(R.id.update_groupname_input);
        inputEdit.addTextChangedListener(new ByteLimitTextWatcher(this));
        submitButton = (Button) contentView.findViewById(R.id.update_groupname_submit);
        submitButton.setOnClickListener(new GroupNameClickListener());
        cancelButton = (Button) contentView.findViewById(R.id.update_groupname_cancel);
        cancelButton.setOnClickListener(new GroupNameClickListener());
    }

    @Override
    public void dismiss() {
        popupWindow.dismiss();
        super.dismiss();
    }

    public abstract void onSubmit(String name);
    public abstract void onCancel();

    class GroupNameClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.update_groupname_submit: {
                    if (inputEdit != null) {
                        // Submits the trimmed text. Neither button dismisses the popup here, so
                        // closing it is up to onSubmit and onCancel.
                        onSubmit(inputEdit.getText().toString().trim());
                    }
                    break;
                }
                case R.id.update_groupname_cancel: {
                    onCancel();
                    break;
                }
            }
        }

    }

}
