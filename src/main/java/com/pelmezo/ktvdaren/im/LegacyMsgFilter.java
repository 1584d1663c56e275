/*
 * Chat filter, keyed LIVE_LEGACY_MSG_FILTER, that rejects live messages whose timestamp is more
 * than 1,800,000 ms behind the synced server time. A live message exactly 30 minutes old still
 * passes, and every non-live message passes.
 */
package com.pelmezo.ktvdaren.im;

import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.util.ServerTimeSync;

class LegacyMsgFilter implements IMService.ChatFilter {
  final IMService service;

  LegacyMsgFilter(IMService service) {
    this.service = service;
  }

  @Override
  public String getKey() {
    return "LIVE_LEGACY_MSG_FILTER";
  }

  @Override
  public boolean accept(ChatMessage2 message) {
    // Reject live messages older than 30 minutes by server time.
    if (message.isLiveMessage()) {
      if (ServerTimeSync.currentServerTime(ServerUrls.serviceV2Url) - message.getTimestamp() > 30 * 60 * 1000) {
        return false;
      }
    }
    return true;
  }
}
