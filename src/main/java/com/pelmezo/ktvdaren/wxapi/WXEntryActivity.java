package com.pelmezo.ktvdaren.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 
 * 处理微信点击后弹出的回调页面
 * com.pelmezo.ktvdaren.wxapi.WXEntryActivity <br>
 * 
 */
public class WXEntryActivity extends WXCallbackActivity {

}
