/*
 * Builds an SSLContext whose trust comes from one certificate read through a CertificateSource,
 * such as an asset file, together with the platform's default trust store. loadCertTrustManager
 * turns the certificate into a trust manager, and getSystemTrustManager gets the default one.
 * combineTrustManagers joins them in a CompositeTrustManager or falls back to whichever exists.
 * createSslContext is the only public entry point and returns null when the source is null or
 * setup fails. Caught exceptions are printed and become null results rather than being thrown.
 */
package com.pelmezo.ktvdarenlib.network;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSLContext的构造工厂
 * 可以根据证书打开方式的不同构造不同的SSLContext的实例
 */
public class SslContextFactory {

    /**
     * 证书获取接口。
     */
    public static interface CertificateSource {
         /**
          * Called once for each context built; the returned stream is closed by
          * loadCertTrustManager.
          */
         InputStream openStream() throws IOException;
    }

    /**
     * 加载assets中的证书文件作为证书来源
     */
    public static class AssetCertificateSource implements CertificateSource {

        private Context context;
        private String assetPath;

        public AssetCertificateSource(Context context, String assetPath) {
            this.context = context;
            this.assetPath = assetPath;
        }

        @Override
        public InputStream openStream() throws IOException {
            // ACCESS_BUFFER asks the asset manager to load the contents into memory, which fits a
            // small certificate file.
            return context.getAssets().open(assetPath, AssetManager.ACCESS_BUFFER);
        }
    }

    /**
     * 加载证书并返回信任管理器
     * @param source 证书源
     * @return 信任该证书的X509TrustManager，失败时为null
     */
    private static X509TrustManager loadCertTrustManager(CertificateSource source) {
        InputStream in = null;
        X509TrustManager tm = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            in = source.openStream();
            // Only the first certificate in the stream is read; any caught failure leaves tm null.
            Certificate ca = cf.generateCertificate(in);

            Logger2.debug("SSL", ca.getType());
            Logger2.debug("SSL", ca.toString());
            Logger2.debug("SSL", "ca = " + ((X509Certificate) ca).getIssuerDN());

            // 创建KeyStore
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty in-memory store; without this step
            // setCertificateEntry would throw because the store is uninitialized.
            keyStore.load(null, null);
            // With this single entry as the only anchor, the resulting trust manager accepts only
            // chains that end at this certificate.
            keyStore.setCertificateEntry("ca", ca);

            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            AppLog.debug("ssl", "TrustManager default algorithm = " + algorithm);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            tmf.init(keyStore);

            TrustManager[] managers = tmf.getTrustManagers();

            if (managers != null) {
                for (TrustManager manager : managers) {
                    // The first X509TrustManager is taken and other kinds are ignored.
                    if (manager instanceof X509TrustManager) {
                        tm = (X509TrustManager) manager;
                        break;
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tm;
    }

    private static X509TrustManager getSystemTrustManager() {
        X509TrustManager tm = null;
        TrustManagerFactory tmf = null;
        try {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            tmf.init((KeyStore) null);
            for (TrustManager manager : tmf.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    tm = (X509TrustManager) manager;
                    break;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return tm;
    }

    private static X509TrustManager combineTrustManagers(CertificateSource source) {
        X509TrustManager oneWayTrustManager = loadCertTrustManager(source);
        X509TrustManager sysTrustManager = getSystemTrustManager();
        X509TrustManager tm;
        // Both present gives the composite with the certificate's manager added first, only one
        // present returns that one, and neither gives null.
        if (oneWayTrustManager != null) {
            if (sysTrustManager == null) {
                tm = oneWayTrustManager;
            } else {
                CompositeTrustManager composite = new CompositeTrustManager();
                composite.addTrustManager("SelfSigned", oneWayTrustManager);
                composite.addTrustManager("SystemDefault", sysTrustManager);
                tm = composite;
            }
        } else {
            tm = sysTrustManager;
        }
        return tm;
    }

    /**
     * 通过给出的证书源创建SSLContext的方法
     * @param source 证书源 {@link com.pelmezo.ktvdarenlib.network.SslContextFactory.CertificateSource}
     * @return 创建完成的SSLContext
     */
    public static SSLContext createSslContext(CertificateSource source) {
        SSLContext sslContext = null;
        if (source != null) {
            X509TrustManager tm = combineTrustManagers(source);
            TrustManager [] tMs;
            // A null array makes SSLContext.init fall back to the provider's default trust
            // managers.
            if (tm == null) {
                tMs = null;
            } else {
                tMs = new TrustManager [] {tm};
            }

            try {
                SSLContext instance = SSLContext.getInstance("SSL");
                Log.d("SSL", instance.getProtocol() + ", " + instance.getProvider().getName());
                // No key managers are given, so no client certificate is offered; a null
                // SecureRandom uses the default source.
                instance.init(null, tMs, null);
                sslContext = instance;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }
        return sslContext;
    }
}
