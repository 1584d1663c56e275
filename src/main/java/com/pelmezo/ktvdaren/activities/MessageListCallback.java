package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdaren.im.ConversationMsgHelper;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

/**
 * Receives message loader results and applies them to the adapter, scroll position and unread
 * count.
 */
class MessageListCallback
  implements ConversationMsgHelper.ConversationMsgListener
{

  final ConversationActivity.MessageAdapter owner;
  final ConversationActivity activity;

  MessageListCallback(com.pelmezo.ktvdaren.activities.ConversationActivity.MessageAdapter messagelistadapter, ConversationActivity aconversationactivity)
  {
    owner = messagelistadapter;
    activity = aconversationactivity;
  }

  @Override
  public void onBetweenResult(int mode, ArrayList<ChatMessage2> arraylist)
  {
    if (arraylist != null)
    {
      if (mode > 0)
      {
        int size = arraylist.size();
        for (int i = 0; i < size; i++)
        {
          ChatMessage2 temp = arraylist.get(i);
          // A message whose text equals the trimmed current user number is marked as sending.
          if ((owner.activity.currentUserNo != null) && (owner.activity.currentUserNo.trim().equals(temp.getText())))
            temp.setSending(true);
        }
        owner.prependMessages(arraylist);
        if (owner.activity.messageData != null)
        {
          int i = 0;
          // Scrolls to the first message whose mode equals the requested mode; header views are
          // added to turn the data index into a list position.
          while (i < owner.activity.messageData.size())
          {
            if ((owner.activity.messageData.get(i) == null) || (((ChatMessage2)owner.activity.messageData.get(i)).getMode() != mode))
            {
              i++;
              continue;
            }

            owner.activity.listView.setSelection(i + owner.activity.listView.getHeaderViewsCount());
            break;
          }
        }
      }

      if (owner.activity.refreshContainer != null)
        owner.activity.refreshContainer.onLoadComplete();
      // Resetting the load mode to 0 happens for every non-null result, even when mode is not
      // positive.
      owner.activity.messageHelper.setLoadMode(0);
    }
  }

  @Override
  public void onTargetFound(ChatMessage2 target)
  {
    // Stored even when null, which replaces any earlier target.
    owner.activity.lastAtMessage = target;
    if (owner.activity.atMessageView != null && owner.activity.lastAtMessage != null && owner.activity.lastAtMessage.getSendState() != 5)
    {
      owner.activity.atMessageView.setVisibility(0);
      owner.activity.atMessageView.setItem(owner.activity.lastAtMessage);
    }
  }

  @Override
  @TargetApi(21)
  public void onSearchResult(int mode, ArrayList<ChatMessage2> arraylist)
  {
    if (arraylist != null)
    {
      if (owner.activity.currentUserNo != null)
      {
        String temp = owner.activity.currentUserNo.trim();
        int size = arraylist.size();
        for (int i = 0; i < size; i++)
        {
          ChatMessage2 msg = arraylist.get(i);
          if (temp.equals(msg.getText()))
            msg.setSending(true);
        }
      }

      // Mode 1 prepends older messages, mode 2 appends newer ones, and any other mode replaces the
      // whole list.
      switch (mode)
      {
        default:
          owner.setMessages(arraylist);
          break;
        case 1:
          // keep the current scroll position while older messages are added on top
          int position = ((ConversationActivity)owner.activity).listView.getFirstVisiblePosition();
          int top = 0;
          if (position < ((ConversationActivity)owner.activity).listView.getHeaderViewsCount())
          {
            // When a header row is still visible, the first data row is measured instead of the
            // header.
            position = ((ConversationActivity)owner.activity).listView.getHeaderViewsCount() - position;
            top = ((ConversationActivity)owner.activity).listView.getChildAt(position).getTop();
          }
          else
          {
            top = ((ConversationActivity)owner.activity).listView.getChildAt(0).getTop();
          }
          // The offset is captured before prepending, because prepending shifts the rows.
          owner.prependMessages(arraylist);
          ((ConversationActivity)owner.activity).listView.onRefreshComplete();
          ((ConversationActivity)owner.activity).listView.setSelectionFromTop(position + arraylist.size(), top);
          if (owner.activity.refreshContainer != null)
            owner.activity.refreshContainer.onLoadComplete();
          break;
        case 2:
          owner.appendMessages(arraylist);
      }

      // messageData is dereferenced here without a null check.
      for (int i = 0; i < owner.activity.messageData.size(); i++)
        Log.d("MsgHelperData", (new StringBuilder()).append("finish = ").append(owner.activity.messageData.get(i).getBody()).append(", ").append(owner.activity.messageData.get(i).isSending()).toString());
    }
    else if ((mode == 1) && (owner.activity.refreshContainer != null))
    {
      owner.activity.refreshContainer.onLoadFailed();
    }

    // Older-message pages (mode 1) skip the unread recount, since paging back does not change what
    // has been read.
    if (mode != 1)
    {
      int total = IMDatabaseHelper.getUnreadTotal(owner.activity);
      Intent it = new Intent(IMService.ACTION_UNREAD_COUNT_UPDATE);
      ImHelper.setMode(total);
      owner.activity.sendBroadcast(it);
    }
  }
}
