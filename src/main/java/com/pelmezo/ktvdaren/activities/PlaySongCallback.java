package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdarenlib.XMLHandler.MusicInfoHandler;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

/**
 * Opens PlaySongAty for the first song parsed from the reply.
 */
class PlaySongCallback extends AbstractTask
{
	final MainActivity activity;
	List<MediaDetail> songInfo = null;
	
	PlaySongCallback(MainActivity paramMainActivity)
	{
		activity = paramMainActivity;
	}
  
	/**
	 * Relies on parseResult having run first; if songInfo is empty or null, nothing opens.
	 */
	@Override
	public void onResponse(byte[] paramArrayOfByte)
	{
		  if ((songInfo == null) || (songInfo.size() <= 0)) {
			  return;
		  }
		  if (songInfo.get(0) == null) {
			  return;
		  }
		  MediaDetail localMediaDetail = (MediaDetail)songInfo.get(0);
		  int i = localMediaDetail.getUserId();
		  // The song id travels in the year field of this detail record.
		  String str2 = localMediaDetail.getName();
		  String str3 = localMediaDetail.getNickname();
		  ImageSource localImageSource = localMediaDetail.getCover();
		  int j = localMediaDetail.getPlayCount();
		  int k = localMediaDetail.getTrackCount();
		  Intent localIntent = new Intent(activity, PlaySongAty.class);
		  PlaySongAty.putUserExtras(localIntent, i, str3, localMediaDetail.getLogo());
		  PlaySongAty.putSongExtras(localIntent, localMediaDetail.getYear(), str2, localMediaDetail.getShareCount(), localMediaDetail.getCommentCount(), j, k, localImageSource, localMediaDetail.getAlias());
		  PlaySongAty.putChorusExtras(localIntent, localMediaDetail.isHd(), localMediaDetail.getRank(), localMediaDetail.getDirector(), localMediaDetail.getTrailer());
		  PlaySongAty.startWithExtras(activity, localIntent);
	}
	
	@Override
	public void onTimeout()
	{
	}
	
	@Override
	public void onParse(byte[] paramArrayOfByte)
	{
	    XmlParser localXmlParser = new XmlParser();
	    MusicInfoHandler localMusicInfoHandler = new MusicInfoHandler();
	    localXmlParser.parse(localMusicInfoHandler, paramArrayOfByte);
	    songInfo = localMusicInfoHandler.getMusicInfos();
	  }
}
