/*
 * Opens GiftActivity for the song shown in PlaySongAty. It passes the flower count, the receiving
 * user id, the song id and the music gift type code as extras, and does nothing while
 * currentSongInfo is null.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;

import com.pelmezo.ktvdarenlib.model.message.GiftMessage;

class GiftLaunchRunnable2 implements Runnable {

    final PlaySongAty.ClickAction owner;

    GiftLaunchRunnable2(PlaySongAty.ClickAction owner) {
        this.owner = owner;
    }
    
    public void run() {
        // Only currentSongInfo is checked. The counts and ids are read from the activity at run
        // time.
        if (owner.activity.currentSongInfo != null) {
            Intent intent = new Intent(owner.activity, GiftActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putInt("flower_number", owner.activity.flowerCount); //鲜花个数
            mBundle.putInt("userid", owner.activity.userId); //被送鲜花用户id
            mBundle.putInt("musicid", owner.activity.songId); //音乐id
            mBundle.putInt("type", GiftMessage.GiftType.FOR_MUSIC.getCode());
            intent.putExtras(mBundle);
            owner.activity.startActivity(intent);
        }
    }
}
