/*
 * Receives ConversationMsgHelper results and applies them to the conversation's message adapter
 * and list view. onBetweenResult prepends messages fetched around a target and scrolls to the row
 * whose mode matches. onTargetFound shows the found message in assignMsgItem. onSearchResult
 * replaces, prepends or appends messages depending on its mode. For mode 1 it keeps the scroll
 * position or, when nothing comes back, shows "no more" in the footer. Every search result except
 * mode 1 also recomputes the unread total and broadcasts an unread-count update.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdaren.im.ConversationMsgHelper;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

class MessageListCallback
  implements ConversationMsgHelper.ConversationMsgListener
{

  final ConversationActivity.MessageAdapter owner;
  /**
   * Not read in the shown methods, which reach the activity through owner.activity instead.
   */
  final ConversationActivity activity;

  MessageListCallback(com.pelmezo.ktvdaren.activities.ConversationActivity.MessageAdapter adapter, ConversationActivity conversation)
  {
    owner = adapter;
    activity = conversation;
  }

  @Override
  public void onBetweenResult(int mode, ArrayList<ChatMessage2> msgs)
  {
    if (msgs != null)
    {
      // A positive mode is matched against the messages' getMode values to find the row to scroll
      // to.
      if (mode > 0)
      {
        int size = msgs.size();
        // Messages whose text equals the trimmed current user number are flagged as sending.
        for (int i = 0; i < size; i++)
        {
          ChatMessage2 temp = msgs.get(i);
          if ((owner.activity.curUserNo != null) && (owner.activity.curUserNo.trim().equals(temp.getText())))
            temp.setSending(true);
        }
        owner.prependMessages(msgs);
        if (owner.activity.msgHelper != null)
        {
          int i = 0;
          // Selects the first matching row, shifted past the header rows. For example, with one
          // header and the match at index 3 the selection is 4. Without a match the position stays
          // unchanged.
          while (i < owner.activity.msgHelper.size())
          {
            if ((owner.activity.msgHelper.get(i) == null) || (owner.activity.msgHelper.get(i).getMode() != mode))
            {
              i++;
              continue;
            }

            owner.activity.listView.setSelection(i + owner.activity.listView.getHeaderViewsCount());
            break;
          }
        }
      }

      // Runs for any non-null result, including mode 0 or below, which skips the prepend and
      // scroll.
      if (owner.activity.footerLoadView != null)
        owner.activity.footerLoadView.hideAll();
      owner.setLoadMode(0);
    }
  }

  @Override
  public void onTargetFound(ChatMessage2 target)
  {
    owner.activity.assignMessage = target;
    // Same rule as for the last @ message: only shown when the item exists and the send state is
    // not 5.
    if (owner.activity.assignMsgItem != null && owner.activity.assignMessage != null && owner.activity.assignMessage.getSendState() != 5)
    {
      owner.activity.assignMsgItem.setVisibility(View.VISIBLE);
      owner.activity.assignMsgItem.setItem(owner.activity.assignMessage);
    }
  }

  @Override
  @TargetApi(21)
  public void onSearchResult(int mode, ArrayList<ChatMessage2> msgs)
  {
    if (msgs != null)
    {
      // Same sending flag as in onBetweenResult; skipped entirely when the user number is null.
      if (owner.activity.curUserNo != null)
      {
        String temp = owner.activity.curUserNo.trim();
        int size = msgs.size();
        for (int i = 0; i < size; i++)
        {
          ChatMessage2 msg = msgs.get(i);
          if (temp.equals(msg.getText()))
            msg.setSending(true);
        }
      }

      switch (mode)
      {
        // Any mode other than 1 or 2 replaces the whole list.
        default:
          owner.replaceMessages(msgs);
          break;
        case 1:
          // keep the current scroll position while older messages are added on top
          int position = ((ConversationActivity)owner.activity).listView.getFirstVisiblePosition();
          int top = 0;
          if (position < ((ConversationActivity)owner.activity).listView.getHeaderViewsCount())
          {
            // When a header row is still visible, the first data row is measured instead of the
            // header; an empty list (the first page) has none and keeps 0.
            position = ((ConversationActivity)owner.activity).listView.getHeaderViewsCount() - position;
            android.view.View first = ((ConversationActivity)owner.activity).listView.getChildAt(position);
            top = first == null ? 0 : first.getTop();
          }
          else
          {
            // No header is visible, so the offset comes from the top child.
            top = ((ConversationActivity)owner.activity).listView.getChildAt(0).getTop();
          }
          owner.prependMessages(msgs);
          ((ConversationActivity)owner.activity).listView.onRefreshComplete();
          ((ConversationActivity)owner.activity).listView.setSelectionFromTop(position + msgs.size(), top);
          if (owner.activity.footerLoadView != null)
            owner.activity.footerLoadView.hideAll();
          break;
        case 2:
          // setMessages appends to what the helper already holds.
          owner.setMessages(msgs);
      }

      // Debug dump of each held message body and its sending flag.
      if (owner.activity.msgHelper != null)
        for (int i = 0; i < owner.activity.msgHelper.size(); i++)
          if (owner.activity.msgHelper.get(i) != null)
            Log.d("MsgHelperData", "finish = " + owner.activity.msgHelper.get(i).getBody() + ", " + owner.activity.msgHelper.get(i).isSending());
    }
    else if ((mode == 1) && (owner.activity.footerLoadView != null))
    {
      // A null result while loading older messages means there are none left.
      owner.activity.footerLoadView.showNoMore();
    }

    if (mode != 1)
    {
      // The total is handed over through ImHelper.setMode; the broadcast intent itself carries no
      // extras.
      int total = IMDatabaseHelper.getUnreadTotal(owner.activity);
      Intent it = new Intent(IMService.ACTION_UNREAD_COUNT_UPDATE);
      ImHelper.setMode(total);
      owner.activity.sendBroadcast(it);
    }
  }
}
