/*
 * Builds and holds one process-wide set of networking objects: a Volley request queue (with a
 * custom TLS socket factory and hostname verifier when an SSL context can be built), a memory
 * image cache, a disk cache and an image loader that combines them. Device and app identifiers are
 * read once in init and merged into a common parameter map that is rebuilt on every read. Bitmaps
 * are looked up in memory first, then on disk, or fetched with a blocking GET, decoded and written
 * back to both caches. getInstance creates the instance lazily, and release clears it so the next
 * getInstance runs init again.
 */
package com.pelmezo.ktvdarenlib.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BitmapDecoder;
import com.android.volley.toolbox.DiskCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader2;
import com.android.volley.toolbox.Volley;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.image.MemoryImageCache;
import com.pelmezo.ktvdarenlib.util.Md5Utils;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.PhoneInfoHelper;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.client.HttpClient;

public class NetworkManager {

    private RequestQueue requestQueue;
    private MemoryImageCache imageCache;
    private ImageLoader2 imageLoader;
    private DiskCache diskCache;

    /**
     * Callers of getCommonParams get this shared map itself, which the next refresh clears and
     * refills.
     */
    private Map<String, String> commonParams = new ConcurrentHashMap<String, String>();
    private String deviceId;
    private String versionCode;
    private String duid;
    private String channel;

    private static NetworkManager instance;
    /**
     * Read by createConnection on each new connection, so connections opened after init finishes
     * use it. It stays null when there is no default verifier.
     */
    private static HostnameVerifier sslHostnameVerifier;

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * When AppContextHolder.appContext is null, instance is still created with every field null,
     * and getInstance will not call init again because instance is now non-null.
     */
    public static synchronized void init() {
        Context applicationContext = AppContextHolder.appContext;

        instance = new NetworkManager();
        if (applicationContext != null) {
            // A null SSL context falls back to Volley's default network stack, which never applies
            // the custom verifier.
            SSLContext sslContext = SslContextFactory
                    .createSslContext(new SslContextFactory.AssetCertificateSource(applicationContext, "root"));
            if (sslContext == null) {
                instance.requestQueue = Volley.newRequestQueue(applicationContext);
            } else {
                instance.requestQueue = Volley.newRequestQueue(applicationContext,
                        new HurlStack(null, sslContext.getSocketFactory()) {
                            @Override
                            protected HttpURLConnection createConnection(URL url) throws IOException {
                                HttpURLConnection connection = super.createConnection(url);
                                // Only HTTPS connections get the verifier. Plain HTTP connections
                                // pass through unchanged.
                                if (connection instanceof HttpsURLConnection && sslHostnameVerifier != null) {
                                    ((HttpsURLConnection) connection).setHostnameVerifier(sslHostnameVerifier);
                                }
                                return connection;
                            }
                        });
            }

            HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            if (hostnameVerifier != null) {
                AllowListHostnameVerifier allowListHostnameVerifier =
                        new AllowListHostnameVerifier(hostnameVerifier);
                // The wrapper first checks the real hostname with the default verifier, then
                // checks each listed name against the same session.
                allowListHostnameVerifier.setAllowedHosts(new String[] { "XM" });
                sslHostnameVerifier = allowListHostnameVerifier;
            }

            instance.imageCache = new MemoryImageCache();
            // The size argument is 500 * 1024 * 1024 = 524288000.
            instance.diskCache = new DiskCache(StoragePaths.imgsDir, 500 * 1024 * 1024);
            // A missing cache directory only shows a toast. Init continues and the loader still
            // receives this cache object.
            if (instance.diskCache.getDirectory() == null) {
                ToastUtils.showShort(applicationContext, "初始化缓存记录失败，请重启应用后再试");
            }

            instance.imageLoader = new ImageLoader2(instance.requestQueue, instance.imageCache, instance.diskCache);

            // deviceId is stored but never added to the common parameters.
            instance.deviceId = PhoneInfoHelper.getPhoneInfoWithWifi(applicationContext, false);
            // Prefers the IMEI and falls back to the Android id when the IMEI is null or empty.
            instance.duid = PhoneInfoHelper.getImei(applicationContext);
            if (TextUtils.isEmpty(instance.duid)) {
                instance.duid = PhoneInfoHelper.getAndroidId(applicationContext);
            }
            instance.channel = MiscUtils.getMetaData(applicationContext, "UMENG_CHANNEL");
            try {
                PackageInfo pkgInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(),
                        PackageManager.GET_CONFIGURATIONS);
                // If the package lookup throws, versionCode stays null and "_ver" is left out of
                // the common parameters.
                instance.versionCode = "" + pkgInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance.refreshCommonParams();
        }
    }

    public void release() {
        if (diskCache != null) {
            diskCache.close();
        }
        requestQueue.stop();
        // Clearing the singleton makes the next getInstance call build a fresh manager through
        // init.
        instance = null;
    }

    /**
     * The name is the MD5 hex of the URL plus ".dat". If that hash comes back empty, the URL's
     * hashCode is used instead, e.g. a hashCode of -12345 gives "-12345.dat".
     */
    public static String cacheFileName(String url) {
        String fileName = Md5Utils.md5Hex(url, "UTF-8");
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(url.hashCode());
        }
        fileName = fileName + ".dat";
        return fileName;
    }

    // /////////////////////////////////////
    // Common Parameters
    // /////////////////////////////////////

    public Map<String, String> getCommonParams() {
        // Rebuilt on every call so a session that starts or ends after init is reflected.
        refreshCommonParams();
        return commonParams;
    }

    private synchronized void refreshCommonParams() {
        // Clearing first removes a session id left over from a user who has since logged out. Only
        // a non-empty session and non-null fields are added back.
        commonParams.clear();
        UserInfoEntity currentUser = AccountManager.getInstance().getCurrentUser(AppContextHolder.appContext);
        if (currentUser != null) {
            String sessionId = currentUser.getSession();
            if (!TextUtils.isEmpty(sessionId)) {
                commonParams.put("_sessionid", sessionId);
            }
        }
        if (versionCode != null) {
            commonParams.put("_ver", versionCode);
        }
        if (duid != null) {
            commonParams.put("duid", duid);
        }
        if (channel != null) {
            commonParams.put("channel", channel);
        }
    }

    /**
     * Each call rebuilds the whole parameter map just to read one entry.
     */
    public String getSessionId() {
        return getCommonParams().get("_sessionid");
    }

    // /////////////////////////////////////
    // Image Loader
    // /////////////////////////////////////

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader2 getImageLoader() {
        return imageLoader;
    }

    public MemoryImageCache getImageCache() {
        return imageCache;
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    public Bitmap getBitmap(String url, int scales, int displayWidth) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = null;
        // The memory key includes scales and displayWidth, so one URL at different sizes gives
        // separate entries. The disk key uses the URL alone, and the size is applied when
        // decoding.
        bitmap = imageCache.getBitmap(ImageLoader2.getCacheKey(url, scales, displayWidth));
        if (bitmap == null && diskCache != null) {
            bitmap = diskCache.get(DiskCache.getKey(url), scales, displayWidth);
        }
        return bitmap;
    }

    public void putBitmap(String url, Bitmap bitmap) {
        // Uses 0 for scales and displayWidth and writes to both caches.
        putBitmap(url, 0, 0, true, true, bitmap);
    }

    public void putBitmap(String url, int scales, int displayWidth, boolean memoryCache, boolean diskCache, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null) {
            return;
        }
        if (memoryCache) {
            imageCache.putBitmap(ImageLoader2.getCacheKey(url, scales, displayWidth), bitmap);
        }
        // The boolean parameter shadows the field, so the cache object must be reached through
        // this.diskCache.
        if (diskCache && this.diskCache != null) {
            this.diskCache.put(DiskCache.getKey(url), bitmap);
        }
    }

    public Bitmap fetchBitmap(String url, int scales, int displayWidth, boolean memoryCache, boolean diskCache) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = null;
        byte[] data = null;
        // A synchronous request that blocks the calling thread until the bytes arrive or the
        // request fails with null.
        data = HttpHelper.requestWithMap(HttpHelper.HttpMethod.GET, url, (Map<String, String>) null, (HttpClient) null,
                (HttpClientFactory) null);
        if (data != null) {
            // RGB_565 uses two bytes per pixel and has no alpha channel. A failed decode gives
            // null, which putBitmap ignores.
            bitmap = BitmapDecoder.decode(data, scales, displayWidth, Bitmap.Config.RGB_565);
            putBitmap(url, scales, displayWidth, memoryCache, diskCache, bitmap);
        }
        return bitmap;
    }

    /**
     * Accepts a certificate when the default verifier passes for the requested hostname or for any
     * of the allowed names.
     */
    static class AllowListHostnameVerifier implements HostnameVerifier {
        HostnameVerifier delegate;
        String[] allowedHosts;

        public AllowListHostnameVerifier(HostnameVerifier delegate) {
            this.delegate = delegate;
        }

        public void setAllowedHosts(String[] hosts) {
            allowedHosts = hosts;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (delegate.verify(hostname, session)) {
                return true;
            }
            // With no allowed names set, the result is exactly the delegate's answer for the real
            // hostname.
            if (allowedHosts != null) {
                for (String allowedHost : allowedHosts) {
                    if (delegate.verify(allowedHost, session)) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    public enum CacheMode {
        NO_CACHE, OVERRIDE, APPEND
    }

}
