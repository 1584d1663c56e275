/*
 * AsyncTask that downloads one page of news from the users this user follows and merges it into
 * FriendsLatestNewsAty. doInBackground fetches the XML and parses it into items. onPostExecute, on
 * the UI thread, posts the optional callback and then updates the list, last id, adapter and
 * footer.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;
import android.os.Handler;

import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.XMLHandler.SquareNewsCommentXmlHandler;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class NewsFetchTask extends AsyncTask<Integer, Integer, Void> {
    final FriendsLatestNewsAty activity;
    final int lastId;
    final int pageSize;
    final Runnable callback;
    /**
     * Stays null when the download returns no bytes, which onNewsLoaded treats as a failure; an
     * empty list instead means there is no more news.
     */
    List<MediaDetail> items = null;

    NewsFetchTask(FriendsLatestNewsAty activity, int lastId, int pageSize,
                  Runnable callback) {
        this.activity = activity;
        this.lastId = lastId;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        loadNews(params);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        onNewsLoaded(v);
    }

    protected Void loadNews(Integer... args) {
        fetchList(ServerUrls.serviceV2Url + "UserMusicService.aspx",
                new String[][]{{"op", "getuserattentionnews"},
                        {"UserId", activity.userId + ""}, {"LastId", lastId + ""},
                        {"PageSize", pageSize + ""}});
        return null;
    }

    protected void onNewsLoaded(Void v) {
        if (callback != null) {
            // The callback is posted before the result is checked, so the refresh view also
            // completes when the load fails.
            new Handler().post(callback);
        }
        if (items == null) {
            activity.showToast("取数据失败");
            activity.footerView.showFailed();
            return;
        }
        if (items.size() == 0) {
            activity.footerView.showNoMore();
        } else {
            // A last id of 0 is treated as a first-page load, so existing entries are cleared
            // before the new ones are appended.
            if (activity.getLastId() == 0) {
                activity.newsList.clear();
            }
            activity.newsList.addAll(items);
            // The last id becomes the id of the final item in the whole list; the next request
            // sends it as LastId.
            activity.updateLastId(activity.newsList.get(activity.newsList.size() - 1).getId());
            activity.newsAdapter.notifyDataSetChanged();
            activity.footerView.hideAll();
        }
    }

    private void fetchList(String url, String[][] params) {
        byte[] bytes = HttpHelper.get(url, params);
        if (items != null) {
            items.clear();
        }
        if (bytes != null) {
            XmlParser<SquareNewsCommentXmlHandler> parser = new XmlParser<SquareNewsCommentXmlHandler>();
            SquareNewsCommentXmlHandler handler = new SquareNewsCommentXmlHandler();
            // parse returns the handler from which the comment list is read.
            handler = parser.parse(handler, bytes);
            items = handler.getComments();
        }
    }
}
