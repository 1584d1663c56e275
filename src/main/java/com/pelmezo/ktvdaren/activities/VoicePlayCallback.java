/*
 * Player listener that updates the voice message row tagged with the playing index. Start begins
 * the row's playing animation; error, completion and stop reset its images. A row that is not
 * found, or is not an IMConversationVoiceItem, is skipped. Error and completion always clear the
 * activity's voicePlayer. Stop clears it only when the player's session id equals the index.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.im.FilePlayer;
import com.pelmezo.ktvdaren.model.IMConversationVoiceItem;

class VoicePlayCallback
  implements FilePlayer.PlayerListener
{

  final ConversationActivity.MessageAdapter owner;

  VoicePlayCallback(com.pelmezo.ktvdaren.activities.ConversationActivity.MessageAdapter adapter)
  {
    owner = adapter;
  }

  @Override
  public void onStarted(int index)
  {
    View itemView = null;
    if (owner.activity.listView != null)
      itemView = owner.activity.listView.findViewWithTag(index);
    if (itemView != null && (itemView instanceof IMConversationVoiceItem))
      ((IMConversationVoiceItem)itemView).startPlayingAnimation();
  }

  @Override
  public void onError(int index)
  {
    View itemView = null;
    if (owner.activity.listView != null)
      itemView = owner.activity.listView.findViewWithTag(index);
    if (itemView != null && (itemView instanceof IMConversationVoiceItem))
      ((IMConversationVoiceItem)itemView).resetPlayingImages();
    owner.activity.voicePlayer = null;
  }

  @Override
  public void onCompleted(int index)
  {
    View itemView = null;
    if (owner.activity.listView != null)
      itemView = owner.activity.listView.findViewWithTag(index);
    if (itemView != null && (itemView instanceof IMConversationVoiceItem))
      ((IMConversationVoiceItem)itemView).resetPlayingImages();
    owner.activity.voicePlayer = null;
  }

  @Override
  public void onStopped(int index)
  {
    View itemView = null;
    if (owner.activity.listView != null)
      itemView = owner.activity.listView.findViewWithTag(index);
    if (itemView != null && (itemView instanceof IMConversationVoiceItem))
      ((IMConversationVoiceItem)itemView).resetPlayingImages();
    // Only the player belonging to this index is dropped, so a stop reported for another index
    // keeps the current player reference.
    if (owner.activity.voicePlayer.getSessionId() == index)
      owner.activity.voicePlayer = null;
  }
}
