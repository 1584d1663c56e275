/*
 * Handles one page of accompaniment-list results for AccompanyListActivity. onParse parses the XML
 * body into tracks, stores the total on page 1 and caches good responses. onResponse then reads
 * the flags onParse set, so it relies on onParse having run first for the same response, and picks
 * network-error, parse-error or success handling. Both onResponse and onTimeout update the loading
 * indicator and footer, and end by running onFinish, so the caller's completion hook fires on
 * every outcome.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.AccompanimentXmlHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class AccompanyListCallback extends AbstractTask
{
    final AccompanyListActivity activity;
    final Runnable onFinish;

    /**
     * items, parseOk and requestOk are written only by onParse. For a null entity they keep their
     * defaults (null, false, false), and onResponse takes the request-failure branch.
     */
    List<AccompanyTrack> items;
    boolean parseOk;
    boolean requestOk;

    AccompanyListCallback(final AccompanyListActivity activity, final Runnable onFinish)
    {
        this.activity = activity;
        this.onFinish = onFinish;
    }

    @Override
    public void onParse(byte[] entity)
    {
        if (entity != null)
        {
            XmlParser<AccompanimentXmlHandler> parser = new XmlParser<AccompanimentXmlHandler>();
            AccompanimentXmlHandler handler = new AccompanimentXmlHandler();
            parser.parse(handler, entity);
            items = handler.getAccompaniments();
            // Only the first page stores the server total in listPosition; onResponse compares
            // adapter.getCount() against it to decide when to show the no-more footer.
            if (activity.pageIndex == 1)
            {
                activity.listPosition = handler.getTotal();
            }
            parseOk = handler.isEnded();
            requestOk = handler.isStarted();
            // The cache is written only for a complete, non-empty response and only for listType
            // 0; the last argument is 0 for page 1 or lower and 1 for later pages.
            if (requestOk && parseOk && (items != null) && (items.size() > 0))
            {
                switch (activity.listType)
                {
                    case 0:
                    {
                        CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, activity.classId + "_changgeregebanginfo.xml",
                                entity, activity.pageIndex <= 1 ? 0 : 1);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onResponse(byte[] response)
    {
        // Request failure: on page 1 the user gets a network-error toast; later pages mark the
        // footer as failed instead.
        if (!requestOk)
        {
            if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled())
            {
                activity.loadingProgress.showLoadingBriefly("", 0);
            }
            if (activity.pageIndex > 1)
            {
                activity.footerView.showFailed();
            }
            else
            {
                ToastUtils.showShort(activity,
                        activity.getString(R.string.network_error));
            }

            // run onFinish
            if (onFinish != null)
            {
                onFinish.run();
            }
        }
        else if (!parseOk)
        {
            // Parse failure on page 1 shows no toast, only the brief loading message; later pages
            // mark the footer as failed.
            Log.d(AccompanyListActivity.TAG, "解析错误");
            if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled())
            {
                activity.loadingProgress.showLoadingBriefly("", 0);
            }
            if (activity.pageIndex > 1)
            {
                activity.footerView.showFailed();
            }

            // run onFinish
            if (onFinish != null)
            {
                onFinish.run();
            }
        }
        else
        {
            if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled())
            {
                activity.loadingProgress.hideLoading();
            }
            // Page 1 replaces the adapter contents; later pages append. On an empty page the
            // no-more footer appears only once adapter.getCount() reaches the stored total. For
            // example, 40 rows loaded against a total of 40 shows it, while 30 rows leaves the
            // footer as is.
            if (items != null && items.size() > 0)
            {
                if (activity.pageIndex == 1)
                {
                    activity.adapter.clearItems();
                }
                activity.adapter.addItems(items);
                activity.footerView.hideAll();
            }
            else if (activity.pageIndex >= 1 && activity.adapter.getCount() >= activity.listPosition)
            {
                activity.footerView.showNoMore();
            }

            // run onFinish
            if (onFinish != null)
            {
                onFinish.run();
            }
        }
    }

    @Override
    public void onTimeout()
    {
        // Timeout always toasts a network error, unlike the request-failure branch, which toasts
        // only on page 1. Later pages also mark the footer failed.
        if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled())
        {
            activity.loadingProgress.showLoadingBriefly("", 0);
        }
        ToastUtils.showShort(activity, activity.getString(R.string.network_error));
        if (activity.pageIndex > 1)
        {
            activity.footerView.showFailed();
        }

        // run onFinish
        if (onFinish != null)
        {
            onFinish.run();
        }
    }
}
