/*
 * Full-screen tips popup with a title, body text, a checkbox and an OK button. The constructor
 * builds the window but does not show it; show does that. OK only dismisses the window. Every
 * dismissal goes through onDismiss, which hands the checkbox state to the onDismissed hook for
 * subclasses.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class TipsPopup implements View.OnClickListener, PopupWindow.OnDismissListener
{

    public TipsPopup(Context context, String title, String content)
    {
        contentView = LayoutInflater.from(context).inflate(R.layout.tips_pw, null);
        titleView = (TextView)contentView.findViewById(R.id.tips_pw_txt_title);
        contentTextView = (TextView)contentView.findViewById(R.id.tips_pw_txt_content);
        notShowAgainBox = (CheckBox)contentView.findViewById(R.id.tips_pw_chckbx_not_show_more);
        okButton = (Button)contentView.findViewById(R.id.tips_pw_bttn_ok);
        // -1 is MATCH_PARENT for both width and height, and true makes the window focusable.
        popupWindow = new PopupWindow(contentView, -1, -1, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        String shownTitle;
        // A null title falls back to a default string; setTitle applies the same rule.
        if (title == null)
        {
            shownTitle = "\u5C0F\u8D34\u58EB";
        } else
        {
            shownTitle = title;
        }
        titleView.setText(shownTitle);
        String shownContent;
        if (content == null)
        {
            shownContent = "";
        } else
        {
            shownContent = content;
        }
        contentTextView.setText(shownContent);
        // The checkbox starts unchecked for each new instance.
        notShowAgainBox.setChecked(false);
        okButton.setOnClickListener(this);
        popupWindow.setOnDismissListener(this);
    }

    public void setTitle(String title)
    {
        String shownTitle;
        if (title == null)
        {
            shownTitle = "\u5C0F\u8D34\u58EB";
        } else
        {
            shownTitle = title;
        }
        titleView.setText(shownTitle);
        // update is needed only while showing; a hidden window picks up the new text when show is
        // called.
        if (popupWindow.isShowing())
        {
            popupWindow.update();
        }
    }

    public void setContent(String content)
    {
        String shownContent;
        if (content == null)
        {
            shownContent = "";
        } else
        {
            shownContent = content;
        }
        contentTextView.setText(shownContent);
        if (popupWindow.isShowing())
        {
            popupWindow.update();
        }
    }

    public void show()
    {
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * Empty hook. flag is the checkbox state at dismissal, and subclasses override this to act on
     * it.
     */
    public void onDismissed(boolean flag)
    {
    }

    public void onDismiss()
    {
        // Runs for any dismissal of the window, not only the OK button, so the hook sees the
        // checkbox state either way.
        onDismissed(notShowAgainBox.isChecked());
    }

    public void onClick(View view)
    {
        int i = view.getId();
        switch (i)
        {
        default:
            return;

        case R.id.tips_pw_bttn_ok: 
            popupWindow.dismiss();
            break;
        }
    }

    private PopupWindow popupWindow;
    private View contentView;
    private TextView titleView;
    private TextView contentTextView;
    private CheckBox notShowAgainBox;
    private Button okButton;
}
