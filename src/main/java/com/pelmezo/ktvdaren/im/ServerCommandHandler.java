/*
 * Filter that acts on server command messages by type. Type 1 asks the resident service to refresh
 * the friend list and returns true, a null message returns true, and every other type returns
 * false.
 */
package com.pelmezo.ktvdaren.im;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdarenlib.chat.MessageFilter;
import com.pelmezo.ktvdarenlib.model.message.SocialMessage;

public class ServerCommandHandler implements MessageFilter {

  @Override
  public boolean accept(SocialMessage msg) {
    if(msg == null) return true;
    int command = msg.getMsgType();
    switch (command) {
      case 1: {
        // Ask the resident service to refresh the friend list.
        KtvDarenApplication application = (KtvDarenApplication) KtvDarenApplication.application;
        KtvdarenResidentServer.ServiceBinder service = application.getResidentService();
        // When getResidentService returns null nothing is requested, but true is still returned.
        if (service != null) {
          service.requestFriendUpdate();
        }
        return true;
      }
    }
    return false;
  }
}
