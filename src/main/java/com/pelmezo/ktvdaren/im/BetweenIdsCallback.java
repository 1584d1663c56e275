/*
 * Receives the rows loaded by ConversationMsgHelper.loadMessagesBetween. onResultLoaded holds its
 * return until at least one second has passed since the request timestamp. onResultPosted then
 * passes the rows, with the first context value as direction, to the listener's onBetweenResult,
 * but only when exactly three context values arrive.
 */
package com.pelmezo.ktvdaren.im;

import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;
import java.util.Calendar;

class BetweenIdsCallback implements LocalDataLoader.LoadListener<ChatMessage2> {

  BetweenIdsCallback(ConversationMsgHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onResultPosted(ArrayList<ChatMessage2> res, Object... ctxs) {
    int direction = 0;
    ConversationMsgHelper.ConversationMsgListener listener = null;
    if (ctxs != null && ctxs.length == 3) {
      direction = (Integer) ctxs[0];
      listener = (ConversationMsgHelper.ConversationMsgListener) ctxs[2];
    }
    if (listener != null)
      listener.onBetweenResult(direction, res);
  }

  @Override
  public void onResultLoaded(ArrayList<ChatMessage2> res, Object... ctxs) {
    int direction = 0;
    long timestamp = 0;
    if (ctxs != null && ctxs.length == 3) {
      direction = (Integer) ctxs[0];
      timestamp = (Long) ctxs[1];
    }
    // A request stamped at t and loaded at t+300 ms sleeps 700 ms; a gap of 1000 ms or more, or a
    // negative one after a clock change, sleeps not at all.
    long elaps = Calendar.getInstance().getTimeInMillis() - timestamp;
    if (elaps < 1000 && elaps >= 0) {
      try {
        Thread.sleep(1000 - elaps);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  final ConversationMsgHelper helper;
}
