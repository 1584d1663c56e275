package com.pelmezo.ktvdaren.activities;

import android.content.Context;

import com.pelmezo.ktvdaren.model.PointerPopupWindow;
import com.pelmezo.ktvdarenlib.model.Option;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

/**
 * Runs the action chosen from a message's long-press menu, matched by its label text.
 */
class MessageMenuCallback
  implements PointerPopupWindow.OnItemClickListener
{

  final ConversationActivity.MessageAdapter.MessageLongClickListener owner;
  final ChatMessage2 message;

  MessageMenuCallback(com.pelmezo.ktvdaren.activities.ConversationActivity.MessageAdapter.MessageLongClickListener listener, ChatMessage2 chatMessage)
  {
    owner = listener;
    message = chatMessage;
  }

  @Override
  public void onItemClick(Option option)
  {
    String label = option.getLabel();
    // Labels are compared as literal text, so these strings must match the menu entries exactly.
    if ("删除".equals(label))
    {
      owner.adapter.activity.deleteIfExists(message);
      // Deletion also drops the row (keyed by the message's mode, its database id) from the list.
      owner.adapter.removeMessage(message.getMode());
    }
    else if ("重新发送".equals(label))
    {
      owner.adapter.activity.resendMessage(message);
    }
    else if ("取消发送".equals(label))
    {
      // Removing the message also takes its queued send out of the send service.
      owner.adapter.activity.removeMessage(message);
    }
    else if ("复制".equals(label))
    {
      MiscUtils.copyToClipboard((Context) owner.adapter.activity, (CharSequence) message.getBody());
    }
  }
}
