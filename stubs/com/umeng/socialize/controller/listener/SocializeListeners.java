/*
 * Stand-in for the Umeng Social SDK (sign-in and sharing through third-party platforms; not served by
 * any registry). No platform is reachable from this build: every authorisation, data request, unbind
 * and share reports an error to its listener, and no platform counts as authorised.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }

    public interface SocializeClientListener {
        void onStart();

        void onComplete(int status, SocializeEntity entity);
    }

    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
