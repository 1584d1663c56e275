/*
 * Main-thread step after a successful follow. It marks the user as followed, updates the follow
 * icon and the profile's rank and status, broadcasts the change through BroadCastServer, and then
 * opens the chat.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.services.BroadCastServer;

class FollowSuccessRunnable3 implements Runnable {
  final FollowUserThread owner; 
  
  FollowSuccessRunnable3(FollowUserThread owner) {
    this.owner = owner; 
  }
  
  @Override
  public void run(){
      this.owner.listener.user.setFans(1);
      this.owner.listener.activity.updateFollowIcon(2);
      this.owner.listener.userInfo.setRank(2);
      // Status goes up by exactly one; for example, 7 becomes 8.
      this.owner.listener.userInfo
          .setStatus(this.owner.listener.userInfo.getStatus() + 1);
      // Message code 8 carries userid, the profile name as usercryptid and state 0 to
      // BroadCastServer's static handler.
      final Message msg = new Message();
      final Bundle param = new Bundle();
      param.putInt("userid", this.owner.listener.activity.userId);
      param.putString("usercryptid",
          this.owner.listener.userInfo.getName());
      param.putInt("state", 0);
      msg.setData(param);
      msg.what = 8;
      BroadCastServer.handler.sendMessage(msg);
      this.owner.listener.activity
          .openChat(this.owner.listener.user);
  }
}
