/*
 * Applies the per-song info reply to PlaySongAty: listen count, flower count, signature, follow
 * and blacklist state, and the lyric location. It then either loads the lyric or shows a hint. The
 * song id is captured at construction, and onResponse drops a reply if the activity has since
 * moved to another song. A parse failure, an empty list or a timeout shows the lyric-failed hint.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.UserMusicInfoHandler;
import com.pelmezo.ktvdarenlib.model.SearchParams;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class PlaySongInfoCallback extends AbstractTask {

    private int musicId;
    private ArrayList<SearchParams> infoList;
    final PlaySongAty activity;
    
    PlaySongInfoCallback(PlaySongAty activityParam) {
        activity = activityParam;
        // This snapshot is compared in onResponse and is the id passed to loadLyric.
        musicId = activity.songId;
    }
    
    @Override
    public void onResponse(byte[] data) {
        if (musicId != activity.songId) { //点的不是当前音乐，所以不进行歌词的加载
            return;
        }
        if (infoList != null && infoList.size() > 0) {
            // SearchParams fields carry the values: sort is the listen count, endIndex the flower
            // count, keyword the signature, pageNo the relation state, startIndex the blacklist
            // state, filter the lyric path and limit the lyric format.
            SearchParams params = infoList.get(0);
            if (params != null) {
                
                //播放次数
                int listenCount = params.sort;
                // A count of 0 or less keeps the current value and text.
                if (listenCount > 0) {
                    activity.listenedCount = listenCount;
                    activity.listenedCountText.setText(activity.listenedCount + "");
                }
                
                //鲜花个数
                int flowerCount = params.endIndex;
                // Unlike the listen count, only 0 is skipped here; negative values are applied.
                if (flowerCount != 0) {
                    activity.flowerCount = flowerCount;
                    activity.flowerCountText.setText(activity.flowerCount + "");
                }
                
                String strWord = params.keyword;
                if (strWord != null) {
                    activity.signatureText.setText(strWord);
                }

                // Hidden when the resulting text is blank, whether it came from this reply or was
                // already on screen.
                activity.signatureText.setVisibility(CacheImageUtil.isBlankString(activity.signatureText.getText().toString())
                        ? View.GONE : View.VISIBLE);

                activity.relationState = params.pageNo;
                activity.blacklistState = params.startIndex;
                // -3, 0 and 3 show the follow label. 2 shows the following label unless the viewed
                // user is the logged-in user. Any other value leaves the label as it was.
                switch (activity.relationState) {
                    case -3:
                    case 0:
                    case 3:
                        activity.followText.setText("关注");
                        break;
                    case 2:
                        if (activity.userId != activity.loginUserId) {
                            activity.followText.setText("关注中");
                        }
                        break;
                }

                activity.lyricPath = params.getFilter();
                activity.lyricFormat = params.getLimit();

                // A blank path shows the no-lyric hint. Otherwise the lyric loads under the
                // captured id rather than activity.songId.
                if (CacheImageUtil.isBlankString(activity.lyricPath)) {
                    activity.showNoLyricHint();
                } else {
                	//在这个地方加载歌词
                	activity.loadLyric(musicId, activity.lyricPath, activity.lyricFormat);
                }
            }
        } else {
            activity.showLyricFailedHint();
        }
    }
    
    @Override
    public void onParse(byte[] data) {
        try {
            XmlParser<UserMusicInfoHandler> parser = new XmlParser<UserMusicInfoHandler>();
            UserMusicInfoHandler handler = parser.parse(new UserMusicInfoHandler(), data);
            infoList = handler.getMusicInfoList();
        } catch(Exception e) {
            e.printStackTrace();
            infoList = null;
        }
    }
    
    @Override
    public void onTimeout() {
        activity.showLyricFailedHint();
    }
}
