/*
 * Stand-in for the Umeng Social SDK (sign-in and sharing through third-party platforms; not served by
 * any registry). No platform is reachable from this build: every authorisation, data request, unbind
 * and share reports an error to its listener, and no platform counts as authorised.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Has no body here, where the SDK's activity takes WeChat's returned intent and hands it to the
 * pending share or sign-in.
 */
public class WXCallbackActivity extends Activity {
}
