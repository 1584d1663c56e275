/*
 * Handles responses to the hot-music list request of HotMusicFragment2. onParse turns the XML
 * bytes into entities and caches the raw bytes. onResponse then either replaces the fragment's
 * adapter contents (mode 0, refresh) or appends to them (mode 1, load more) and updates the
 * footer. When the page is empty, the parser's parsed flag chooses between "no more data" handling
 * and failure handling. onTimeout resets loadMode and shows either a failed footer or a timeout
 * toast; both onResponse and onTimeout post onComplete to the main handler.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlListParser;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.HotMusicEntity;
import com.pelmezo.ktvdarenlib.model.HotMusicRootEntity;
import com.pelmezo.ktvdarenlib.util.AbstractTask;

import java.util.ArrayList;

/**
 * 广场任务的回调函数
 */
class HotMusicCallback extends AbstractTask
{

    /**
     * Adapter whose fragment holds the list adapter, footer, loadMode and toast method that the
     * callbacks update.
     */
    final HotMusicFragment2.HotMusicAdapter owner;
    // 0：刷新，1：加载更多
    final int mode;
    /**
     * Filled by onParse and consumed by onResponse, so onParse must run first. It is
     * cleared once appended, so the same page is never appended twice.
     */
    private ArrayList<HotMusicEntity> musicList;
    final Runnable onComplete;
    /**
     * Set from the parser's isParsed result. onResponse consults it only when no entities came
     * back.
     */
    private boolean hasMore=false;

    HotMusicCallback(HotMusicFragment2.HotMusicAdapter owner_, int mode_, Runnable onComplete_)
    {
        owner = owner_;
        mode = mode_;
        onComplete = onComplete_;
    }

    @Override
    public void onResponse(byte[] buf)
    {
        // A non-empty page sets loadMode to 1 before the mode decides between replacing and
        // appending.
        if (musicList != null && musicList.size() > 0)
        {
            owner.fragment.loadMode = 1;

            // Refresh clears the adapter first so the new page replaces the old list, while load
            // more only appends.
            if (mode == 0)
            {
                owner.fragment.adapter.clear();
                owner.fragment.adapter.appendItems(musicList);
                owner.fragment.showToast("数据已更新！");
                if(owner.fragment.footerView!=null){
                    owner.fragment.footerView.hideAll();
                }
            }
            else if (mode == 1)
            {
                owner.fragment.adapter.appendItems(musicList);
                if(owner.fragment.footerView!=null){
                    owner.fragment.footerView.hideAll();
                }
            }
            owner.fragment.adapter.notifyDataSetChanged();
            musicList = null;
        }
        else{
            // With no entities and a parsed response, load more shows the no-more footer and a
            // toast, and refresh only hides the footer. Without a parsed response, only load more
            // reacts, by resetting loadMode to 0 and showing the failure toast.
            if(hasMore){
                if(mode == 1){
                    owner.fragment.footerView.showNoMore();
                    owner.fragment.showToast("没有更多数据！");
                }
                else{
                    owner.fragment.footerView.hideAll();
                }
            }
            else{
                if(mode==1){
                    owner.fragment.footerView.showFailed();
                    owner.fragment.loadMode = 0;
                    owner.fragment.footerView.hideAll();
                    owner.fragment.showToast("加载数据失败！");
                }
            }
        }

        // Runs on every response, after loadMode has been settled above.
        owner.fragment.updateLoadingState();

        if (onComplete != null)
        {
            CacheImageUtil.getMainHandler().post(onComplete);
        }
    }

    @Override
    @SuppressLint("ParserError")
	public void onParse(byte[] buf)
    {
        try
        {
            XmlListParser<HotMusicEntity, HotMusicRootEntity> parser = new XmlListParser<HotMusicEntity, HotMusicRootEntity>(HotMusicRootEntity.class, buf);

            musicList = (ArrayList<HotMusicEntity>) parser.getEntities();
            // This flag lets onResponse tell an empty but parsed page apart from one that failed
            // to parse.
            hasMore = parser.isParsed();
            // 缓存广场热门缓存记录到文件中
            if (musicList != null && musicList.size() > 0)
            {
                // Raw bytes are cached only for non-empty pages, and the last argument is 0 for
                // refresh and 1 for load more.
                if (mode == 0)
                {
                    CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "guangchangrenqiinfo.xml",
                            buf, 0);
                }
                else if (mode == 1)
                {
                    CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "guangchangrenqiinfo.xml",
                            buf, 1);
                }
            }
        }
        catch (Exception e)
        {
            // A parse failure resets loadMode to 0 and shows the network error toast.
            e.printStackTrace();
            owner.fragment.loadMode = 0;
            owner.fragment.showToast(owner.fragment.getActivity().getString(R.string.network_error));
            owner.musicList = null;
        }
    }

    @Override
    public void onTimeout()
    {
        if (onComplete != null)
        {
            CacheImageUtil.getMainHandler().post(onComplete);
        }
        // A timeout resets loadMode to 0. Load more with a footer shows the failed footer; every
        // other case hides the footer if present and shows the timeout toast.
        owner.fragment.loadMode = 0;
        owner.fragment.updateLoadingState();
        if(owner.fragment.footerView!=null&&mode == 1){
            owner.fragment.footerView.showFailed();
        }
        else{
            if(owner.fragment.footerView!=null){
                owner.fragment.footerView.hideAll();
            }
            owner.fragment.showToast(owner.fragment.getActivity().getString(R.string.network_timeout));
        }
    }
}
