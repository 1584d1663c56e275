/*
 * Applies the server's info for the selected favourite song. onParse fills songList from
 * UserMusicInfoHandler, and onResponse copies the first entry into the activity's counters,
 * signature, follow label, privacy and lyric state and into the SongDetail. It saves the detail
 * through MusicCollectedHelper only if a field changed. A reply is dropped unless the detail's
 * track number still equals the song id captured at construction. After a failed lyric load, it
 * either retries loadLyric with the refreshed values or shows the failure when no info arrived or
 * the request timed out.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.favorites.MusicCollectedHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.UserMusicInfoHandler;
import com.pelmezo.ktvdarenlib.model.SearchParams;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class FavoriteSongInfoCallback extends AbstractTask
{
	private ArrayList<SearchParams> songList;

	private int musicId;

	final MyFavoratePlaySongActivity activity;

	FavoriteSongInfoCallback(final MyFavoratePlaySongActivity activity)
	{
		this.activity = activity;
		musicId = activity.songId;
	}

	@Override
	public void onResponse(byte[] response)
	{
		if (activity.songAdapter != null)
		{
			final SongDetail detail = (SongDetail) activity.songAdapter.getSong(activity.selectedPosition).getSource();
			if (detail != null && detail.getTrackNo() == musicId)
			{
				// With no info, only the lyric failure message may be shown and nothing is stored.
				if (songList == null || songList.size() <= 0)
				{
					if (activity.lyricFailed)
					{
						activity.showLyricLoadFailed();
					}
					return;
				}

				final SearchParams info = songList.get(0);
				boolean needUpdate = false;
				// The sort field feeds listenCount, and negative values are ignored, so -1 leaves
				// the shown count unchanged.
				int temp = info.sort;
				if (temp >= 0 && activity.listenCount != temp)
				{
					activity.listenCount = temp;
					detail.setVersion(activity.listenCount);
					activity.listenedCountText.setText("" + activity.listenCount);
					needUpdate = true;
				}

				temp = info.endIndex;
				// Unlike the listen count, the flower count is accepted for any value, including
				// negative ones.
				if (temp != activity.flowerCount)
				{
					activity.flowerCount = temp;
					detail.setRank(activity.flowerCount);
					activity.flowerCountText.setText("" + activity.flowerCount);
					needUpdate = true;
				}

				// 更新签名
				final String signature = info.keyword;
				if (signature != null)
				{
					activity.signatureText.setText(signature);
				}
				// Visibility follows the text now shown, so an earlier signature stays visible
				// when the reply carries none.
				activity.signatureText.setVisibility(CacheImageUtil.isBlankString(activity.signatureText.getText().toString()) ? View.GONE
						: View.VISIBLE);

				// 更新关注状态
				temp = info.pageNo;
				if (temp != activity.blacklistState)
				{
					activity.blacklistState = temp;
					detail.setLevel(activity.blacklistState);
					needUpdate = true;

					// States -3, 0 and 3 show the follow prompt. State 2 shows the following label
					// unless the song's owner is the current user. Any other state leaves the
					// label as it is.
					switch (activity.blacklistState)
					{
					case -3:
					case 0:
					case 3:
						activity.followText.setText("关注");
						break;
					case 2:
						// 此处需要判断是不是自己喜欢的歌
						// 若是则不必更新状态
						if (activity.songOwnerId != activity.userId)
						{
							activity.followText.setText("关注中");
						}
						break;
					default:
						break;
					}
				}

				// 更新隐私模式，本地存储和服务器存储不一致
				// 以服务器为主
				temp = info.startIndex;
				if (activity.privacyState != temp)
				{
					activity.privacyState = temp;
					detail.setBitrate(activity.privacyState);
					needUpdate = true;
				}

				// 更新歌词
				final String file = info.getFilter();
				final int type = info.getLimit();
				// Only a blank file name is applied here, clearing the local lyric name and
				// showing the no-lyric view. A non-blank name from the server leaves lyricFileName
				// unchanged.
				if (CacheImageUtil.isBlankString(file))
				{
					// 当服务器没有下载歌词时，覆盖本地服务器
					activity.lyricFileName = file;
					detail.setTag(file);
					activity.showNoLyric();

					if (!CacheImageUtil.equalsSafe(activity.lyricFileName, file))
					{
						needUpdate = true;
					}
				}

				// A type of -1 never overwrites the current lyric type.
				if (activity.lyricType != type && type != -1)
				{
					activity.lyricType = type;
					detail.setRating(type);
					needUpdate = true;
				}

				// The retry runs after the fields above are updated, so it uses the server's lyric
				// type.
				if (activity.lyricFailed)
				{
					activity.loadLyric(musicId, activity.lyricFileName, activity.lyricType);
				}

				if (needUpdate)
				{
					MusicCollectedHelper.updateItem(activity, detail);
				}
			}
		}
	}

	@Override
	public void onParse(byte[] response)
	{
		try
		{
			XmlParser<UserMusicInfoHandler> parser =

			new XmlParser<UserMusicInfoHandler>();
			UserMusicInfoHandler musicInfoHandler = parser.parse(new UserMusicInfoHandler(), response);

			if (songList == null)
			{
				songList = new ArrayList<SearchParams>();
			}
			else
			{
				songList.clear();
			}

			songList = musicInfoHandler.getMusicInfoList();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			songList = null;
		}
	}

	@Override
	public void onTimeout()
	{
		if (activity.lyricFailed)
		{
			activity.showLyricLoadFailed();
		}
	}
}
