/*
 * Parses an XML music info reply and opens the song player for the first song in it. onParse fills
 * songInfo and onResponse reads it, so the parse has to come first. A null or empty list, or a
 * null first entry, starts nothing. The extras are written in three groups (user, song and chorus)
 * through PlaySongAty's helpers before startWithExtras launches it.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdarenlib.XMLHandler.MusicInfoHandler;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class PlaySongCallback extends AbstractTask
{
	final MainActivity activity;
	/**
	 * Null until onParse runs.
	 */
	List<MediaDetail> songInfo = null;
	
	PlaySongCallback(MainActivity mainActivity)
	{
		activity = mainActivity;
	}
  
	@Override
	public void onResponse(byte[] data)
	{
		  if ((songInfo == null) || (songInfo.size() <= 0)) {
			  return;
		  }
		  if (songInfo.get(0) == null) {
			  return;
		  }
		  MediaDetail song = songInfo.get(0);
		  int userId = song.getUserId();
		  // The song id travels in the year field of this detail record.
		  String title = song.getName();
		  String nickname = song.getNickname();
		  ImageSource cover = song.getCover();
		  // Detail fields are reused: playCount holds the song file length and trackCount the
		  // duration.
		  int songFileLen = song.getPlayCount();
		  int songDuration = song.getTrackCount();
		  Intent intent = new Intent(activity, PlaySongAty.class);
		  PlaySongAty.putUserExtras(intent, userId, nickname, song.getLogo());
		  PlaySongAty.putSongExtras(intent, song.getYear(), title, song.getShareCount(), song.getCommentCount(), songFileLen, songDuration, cover, song.getAlias());
		  PlaySongAty.putChorusExtras(intent, song.isHd(), song.getRank(), song.getDirector(), song.getTrailer());
		  PlaySongAty.startWithExtras(activity, intent);
	}
	
	@Override
	public void onTimeout()
	{
	}
	
	@Override
	public void onParse(byte[] data)
	{
	    XmlParser parser = new XmlParser();
	    MusicInfoHandler handler = new MusicInfoHandler();
	    parser.parse(handler, data);
	    songInfo = handler.getMusicInfos();
	  }
}
