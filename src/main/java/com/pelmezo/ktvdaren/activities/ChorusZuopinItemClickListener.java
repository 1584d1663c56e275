/*
 * Opens PlaySongAty for a tapped chorus work. The row's UserProfile3 is unpacked into user, song
 * and chorus extras on the intent, and the activity's playingSongId is set before the launch.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.UserProfile3;

class ChorusZuopinItemClickListener implements AdapterView.OnItemClickListener {

  final ChorusZuopinActivity activity;

  ChorusZuopinItemClickListener(ChorusZuopinActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    long currentTime = SystemClock.uptimeMillis();
    // ignore taps that follow the previous one within 500 ms
    if ((currentTime - ChorusZuopinActivity.lastTapTime) < 500L) {
      return;
    }

    // lastTapTime is static, so every instance shares the 500 ms window. Only taps that get
    // through the check update it.
    ChorusZuopinActivity.lastTapTime = currentTime;

    Adapter adapter = activity.listView.getAdapter();
    Object item = adapter.getItem(position);
    // Any other row object is ignored, though the tap has already restarted the 500 ms window.
    if ((item != null) && (item instanceof UserProfile3)) {
      UserProfile3 profile = (UserProfile3) item;

      int userId = profile.getUserId();
      String nickname = profile.getNick();
      ImageSource photo = profile.getAvatar();
      String location = profile.getLocation();
      int gender = profile.getGender();
      int contri = profile.getSongCount();
      int ranking = profile.getRank();
      ImageSource bigPhoto = profile.getSmallPhoto();

      Intent intent = new Intent(activity, PlaySongAty.class);
      PlaySongAty.putUserExtras(intent, userId, nickname, photo);
      PlaySongAty.putSongExtras(intent, gender, location, profile.getFollowCount(),
          profile.getFansCount(), ranking, contri, bigPhoto, null);

      // The same getGender() value that fills the gender slot above is also stored as
      // playingSongId.
      int musicId = profile.getGender();
      int ownerId = profile.getOwnerId();
      String bio = profile.getBio();
      ImageSource lyrics = profile.getPhoto();
      PlaySongAty.putChorusExtras(intent, true,
          ownerId, bio, lyrics);

      activity.playingSongId = musicId;
      activity.startActivity(intent);
    }
  }

}
