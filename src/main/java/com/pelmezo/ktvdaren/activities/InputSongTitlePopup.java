/*
 * Popup that asks for a song title before a cappella recording. initContentView looks up the title
 * field, counter and buttons. It caps the title at 30 characters and applies the activity's
 * ForbiddenCharFilter, then hooks CharCountWatcher2 and a shared TitleDialogClickListener to these
 * views. The view fields are package-visible so those helper classes can read them.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class InputSongTitlePopup extends AnimatedPopup
{
    TextView charCountView;
    EditText titleEdit;
    View okButton;
    View cancelButton;
    /**
     * The list click listener that created the popup; the helper classes reach the activity
     * through it.
     */
    final AccompanyItemClickListener owner;

    InputSongTitlePopup(AccompanyItemClickListener owner, Context context, View contentView,
                        FrameLayout.LayoutParams params, Animation enterAnimation, Animation exitAnimation)
    {
        super(context, contentView, params, enterAnimation, exitAnimation);
        this.owner = owner;
    }

    @Override
    public void initContentView()
    {
        View contentView = getContentView();
        titleEdit = (EditText) contentView.findViewById(R.id.input_song_title_edit);
        charCountView = (TextView) contentView.findViewById(R.id.input_song_title_txt_char_count);
        okButton = contentView.findViewById(R.id.input_song_title_ok);
        cancelButton = contentView.findViewById(R.id.input_song_title_cancel);
        // Filters apply in array order, the length cap first. ForbiddenCharFilter is an inner
        // class of the activity, so it is created on the activity instance.
        titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30),
                owner.activity. new ForbiddenCharFilter() });
        // Set directly because the watcher only fires on later edits.
        charCountView.setText("0/30");
        titleEdit.addTextChangedListener(new CharCountWatcher2(this));

        // 设置监听器
        TitleDialogClickListener listener = new TitleDialogClickListener(this);
        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }
}
