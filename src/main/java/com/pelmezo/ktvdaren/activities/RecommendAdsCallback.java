/*
 * Loads the recommend-tab banner ads. onParse runs on the raw XML reply, fills the success total
 * and ad list, and writes non-empty replies to the offline cache. onResponse then pushes the ads
 * into the activity's banner adapter, pager and page indicator. Both onResponse and onTimeout
 * clear the activity's adRequest handle, and a failed or empty load sets eventState to 0.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.BannerViewPager;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.XMLHandler.AdListHandler;
import com.pelmezo.ktvdarenlib.model.PlayItem;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class RecommendAdsCallback extends AbstractTask
{

    final RecommendTabActivity activity;
    RecommendAdsCallback(RecommendTabActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onResponse(byte resp[])
    {
        activity.adRequest = null;
        // A zero total, a null list or an empty list counts as failure, and the banner adapter
        // keeps whatever ads it already had.
        if (success == 0 || ads == null || ads.size() == 0)
        {
            activity.eventState = 0;
        } else
        {
            activity.recommendState = 1;
            if (activity.bannerAdapter != null)
                activity.bannerAdapter.setAds(ads);
            if (activity.bannerPager != null && activity.pageIndicator != null && activity.bannerAdapter != null)
            {
                // Selecting page 0 and resizing the indicator to the adapter's display count keeps
                // the pager and the dots in step with the new ad list.
                activity.bannerPager.getAdapter().notifyDataSetChanged();
                ((BannerViewPager) activity.bannerPager).onPageSelected(0);
                activity.pageIndicator.setPageCount(activity.bannerAdapter.getDisplayCount());
                // Auto-play starts only when the window has focus and the tab is selected.
                if (activity.windowFocused && RecommendTabActivity.windowSelected)
                {
                    ((BannerViewPager) activity.bannerPager).scheduleAutoPlay();
                }
            }
        }
    }

    @Override
    public void onTimeout()
    {
        activity.eventState = 0;
        activity.adRequest = null;
    }

    @Override
    public void onParse(byte resp[])
    {
        AdListHandler handler = (AdListHandler) new XmlParser<>().parse(new AdListHandler(), resp);
        success = handler.getTotal();
        ads = handler.getAds();
        if (ads != null && ads.size() > 0)
        {
            CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "recommend_ads.xml", resp, 0);
        }
    }

    /**
     * Set by onParse and read by onResponse, so onParse must run first.
     */
    private int success;
    private List<PlayItem> ads;
}
