/*
 * Runnable posted to the main thread when the follow request returns -1; it opens a chat with the
 * user held by the follow listener.
 */
package com.pelmezo.ktvdaren.activities;

class FollowCompleteRunnable implements Runnable {
  final FollowUserThread owner; 
  FollowCompleteRunnable(FollowUserThread owner) { 
    this.owner = owner;
  }
  
  @Override
  public void run(){
      this.owner.listener.activity
          .openChat(this.owner.listener.user);
  }
}
