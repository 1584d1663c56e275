/*
 * Stand-in for the Umeng Social SDK (sign-in and sharing through third-party platforms; not served by
 * any registry). No platform is reachable from this build: every authorisation, data request, unbind
 * and share reports an error to its listener, and no platform counts as authorised.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
    /** Status code the listeners get for a platform that cannot be reached. */
    static final int STATUS_UNAVAILABLE = 40000;

    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new UnavailableService(descriptor);
            services.put(descriptor, service);
        }
        return service;
    }

    private static class UnavailableService implements UMSocialService {
        private final SocializeConfig config = new SocializeConfig();
        private final SocializeEntity entity;

        UnavailableService(String descriptor) {
            entity = new SocializeEntity(descriptor);
        }

        @Override
        public SocializeConfig getConfig() {
            return config;
        }

        @Override
        public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
            if (listener != null) {
                listener.onStart(platform);
                listener.onError(new SocializeException(STATUS_UNAVAILABLE, platform + " is not available"), platform);
            }
        }

        @Override
        public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
            if (listener != null) {
                listener.onStart();
                listener.onComplete(STATUS_UNAVAILABLE, null);
            }
        }

        @Override
        public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
            if (listener != null) {
                listener.onStart();
                listener.onComplete(STATUS_UNAVAILABLE, entity);
            }
        }

        @Override
        public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
            if (listener != null) {
                listener.onStart();
                listener.onComplete(platform, STATUS_UNAVAILABLE, entity);
            }
        }
    }
}
