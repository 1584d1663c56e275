/*
 * Handles the cover lookup for the song selected in MyFavoratePlaySongActivity. onParse reads
 * cover entries from the XML reply, then onResponse writes the first entry's folder URL and file
 * name into the selected SongDetail and saves it through MusicCollectedHelper unless both already
 * match the stored remark. The song id captured at construction must still match the activity's
 * songId, so a late reply for another song is ignored. A timeout, or a response that passes these
 * checks, clears the activity's coverRequest.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.favorites.MusicCollectedHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.CoverUrlXmlHandler;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ImageSet;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class FavoriteSongDetailCallback extends AbstractTask
{
	List<ImageSet> songList = null;

	int musicId;

	final MyFavoratePlaySongActivity activity;

	FavoriteSongDetailCallback(MyFavoratePlaySongActivity activity)
	{
		this.activity = activity;
		// Snapshot of the song id when the request was made; onResponse compares it with the
		// current songId.
		musicId = activity.songId;
	}

	@Override
	public void onResponse(byte[] responseData)
	{
		if (songList != null && songList.size() != 0 && activity.songAdapter != null && musicId == activity.songId)
		{
			final SongDetail detail = (SongDetail) activity.songAdapter.getSong(activity.selectedPosition).getSource();
			final boolean changed;
			final ImageSet imageSet = songList.get(0);
			final ImageSource imageSource = imageSet.getImageSource();
			final String cover = imageSource.getFolderUrl();
			final String background = imageSource.getFileName();
			if (CacheImageUtil.equalsSafe(cover, detail.getRemark())
					&& CacheImageUtil.equalsSafe(background, detail.getRemark()))
			{
				changed = false;
			}
			else
			{
				changed = true;
			}
			detail.setNote(cover);
			detail.setRemark(background);
			if (changed)
			{
				MusicCollectedHelper.updateItem(activity, detail);
			}

			activity.coverRequest = null;
		}
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] response)
	{
		try
		{

			XmlParser<CoverUrlXmlHandler> parser = new XmlParser<CoverUrlXmlHandler>();
			CoverUrlXmlHandler handler = new CoverUrlXmlHandler();
			CoverUrlXmlHandler result = parser.parse(handler, response);

			songList = result.getCoverUrls();

		}
		catch (Exception ex)
		{
			// A parse failure leaves songList null, so onResponse skips all updates.
			songList = null;
		}
	}

	@Override
	public void onTimeout()
	{
		songList = null;
		activity.coverRequest = null;
	}
}
