/*
 * Local-database load listener that takes the first loaded message as the conversation's last @
 * message. onResultLoaded does nothing. onResultPosted stores the first entry in assignMessage and
 * shows it in assignMsgItem.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

class
  LastAtMessageCallback
  implements LocalDataLoader.LoadListener<ChatMessage2>
{

  final ConversationActivity activity;

  LastAtMessageCallback(ConversationActivity aactivity)
  {
    activity = aactivity;
  }

  @Override
  public void onResultLoaded(ArrayList<ChatMessage2> msgs, Object... args)
  {
  }

  @Override
  public void onResultPosted(ArrayList<ChatMessage2> msgs, Object... args)
  {
    Log.d(activity.TAG, "获取最后一条@数据成功");
    // A null or empty result leaves assignMessage unchanged.
    if (msgs != null && msgs.size() > 0)
    {
      Log.d(activity.TAG, (new StringBuilder()).append("@消息： ").append(msgs.size()).append("   内容：").append(msgs.get(0).getBody()).toString());
      activity.assignMessage = msgs.get(0);
      // The banner is shown only when the item exists and the send state is not 5. Otherwise
      // assignMessage is still set but the item stays as it was.
      if (activity.assignMsgItem != null && activity.assignMessage != null && activity.assignMessage.getSendState() != 5)
      {
        activity.assignMsgItem.setVisibility(View.VISIBLE);
        activity.assignMsgItem.setItem(activity.assignMessage);
      }
    }
  }
}
