/*
 * Watches the conversation input box and keeps ConversationActivity.inputText in step with it.
 * beforeTextChanged records where the edited range ends, and onTextChanged records the inserted
 * substring. afterTextChanged then stores the new text and switches the input mode. It either
 * opens the group member picker when "@" was typed, or hands old and new text to FaceHelper for
 * face rendering from the recorded cursor.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.SpanConfig;

class ConversationInputWatcher
  implements TextWatcher
{
  final ConversationActivity activity;
  /**
   * Text inserted by the last edit. For example, typing "b" after "a" gives start 1 and count 1,
   * so "b". It is cleared after the member picker opens.
   */
  private String lastChangedText;
  private int selectionStart;
  private int savedSelection;

  ConversationInputWatcher(ConversationActivity activity)
  {
    this.activity = activity;
    lastChangedText = "";
    selectionStart = 0;
    savedSelection = 0;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    Log.d(activity.TAG, "onTextChanged = " + s + "   start = " + start + "   before = " + before + "   count = " + count);
    if (!activity.inputText.equals(s.toString()))
    {
      lastChangedText = s.toString().substring(start, start + count);
      Log.d(activity.TAG, "mStrChangedAfter = " + lastChangedText + "    mSelectedStart = " + selectionStart);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
    Log.d(activity.TAG, "beforeTextChanged = " + s + "   start = " + start + "   count = " + count + "   after = " + after);
    // End of the replaced range in the old text. For the "a" to "ab" edit this is 1, later given
    // to FaceHelper as the cursor start.
    selectionStart = (start + count);
    activity.pendingCursor = savedSelection;
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    Log.d(activity.TAG, "afterTextChanged = " + s);
    String oldStr = activity.inputText;
    activity.inputText = s.toString();
    // An empty input selects input mode 10 (voice switch shown), any other text 18 (send shown).
    if ("".equals(activity.inputText))
      activity.setInputMode(10);
    else {
      activity.setInputMode(18);
    }

    // The member picker is checked only on this path, where the text equals the stored text or a
    // selection is pending. Any other change is rendered by FaceHelper.
    if ((activity.inputText == null) || (activity.inputText.equals(oldStr)) || (activity.isSelectionPending())) {
      Log.d(activity.TAG, "第二个 if");
      // typing "@" in a group chat opens the member picker
      if (((activity.sessionForm == 2) || (activity.sessionForm == 6)) && 
        (lastChangedText.toString().equals("@"))) {
        Log.d(activity.TAG, "@xxx");

        Intent launchIntent = new Intent(activity, IMGroupMemberSearchActivity.class);
        launchIntent.putExtra("inputtext", activity.inputText);
        launchIntent.putExtra("curuserno", activity.curUserNo);

        launchIntent.putExtra("groupid", activity.targetId);
        activity.foregroundFlag = 0;
        activity.startActivityForResult(launchIntent, 1);
        lastChangedText = "";
      }

    }
    else
    {
      Log.d(activity.TAG, "第一个 if, mSelectedStart = " + selectionStart);
      SpanConfig spanConfig = new SpanConfig(activity.inputEdit.getTextSize());
      spanConfig.setCursorStart(selectionStart);
      FaceHelper.applyFaceInput(activity, activity.inputEdit, oldStr, s.toString(), spanConfig);
    }
  }
}
