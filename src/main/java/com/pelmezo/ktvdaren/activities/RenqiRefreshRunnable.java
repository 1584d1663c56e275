/*
 * Runs a pull-down refresh: records an analytics event, then requests hot music with type 0 and an
 * action that ends the refresh indicator.
 */
package com.pelmezo.ktvdaren.activities;

class RenqiRefreshRunnable implements Runnable  //下拉刷新监听
{
  final RenqiTabActivity activity;
  
  RenqiRefreshRunnable(RenqiTabActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
     Runnable r = new RenqiRefreshDoneRunnable(this);
     com.umeng.analytics.MobclickAgent.onEvent(activity,"GC_RENQI_TOP_REFRESH");
     activity.adapter.requestHotMusic(r, 0);
  }
}
