/*
 * Combines several X509TrustManagers into one that accepts a certificate chain as soon as any
 * registered manager accepts it, trying them in the order they were added. A server check that
 * every manager rejects collects each rejection's exception chain into a JSON object keyed by
 * manager name. It then reports that through MobclickAgent with AppContextHolder's context, logs
 * it and throws. Accepted issuers are every manager's issuers joined together. With no managers
 * registered, both checks throw at once.
 */
package com.pelmezo.ktvdarenlib.network;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.util.AppLog;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public class CompositeTrustManager
        implements X509TrustManager {

    private final List<TrustManagerEntry> trustManagers = new ArrayList<TrustManagerEntry>();

    /**
     * Names only label log output; entries with equal names both stay in the list, but in a failed
     * server check the later one's message overwrites the earlier's under that key.
     */
    public void addTrustManager(String name, X509TrustManager trustManager) {
        trustManagers.add(new TrustManagerEntry(name, trustManager));
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        for (TrustManagerEntry entry : trustManagers) {
            try {
                // Returning without an exception means this manager accepts the chain and the
                // search ends; a CertificateException only moves on to the next manager.
                entry.trustManager.checkClientTrusted(chain, authType);
                return;
            } catch (CertificateException x) {
                // try the next trust manager
            }
        }

        throw new CertificateException("None of the TrustManagers trust this certificate chain");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Created on the first rejection, so it stays null, and the warning adds nothing, when no
        // manager is registered.
        JSONObject outLogs = null;
        for (TrustManagerEntry entry : trustManagers) {
            try {
                entry.trustManager.checkServerTrusted(chain, authType);
                AppLog.debug("ssl", "cert chain trusted by trustmanager " + entry.name);
                return;
            } catch (CertificateException x) {
                x.printStackTrace();

                if(outLogs==null){
                    outLogs = new JSONObject();
                }

                // collect the cause chain of this trust manager's rejection
                StringBuilder sb = new StringBuilder();
                // Walks getCause() to the root; an exception with one cause gives, for example,
                // CertificateException(a)<<<<<CertPathValidatorException(b).
                Throwable cause = x;
                while(cause!=null){
                    sb.append(cause.getClass().getName() + "(" + cause.getMessage()+")");
                    cause = cause.getCause();
                    if(cause!=null){
                        sb.append("<<<<<");
                    }
                }
                outLogs.put(entry.name, sb.toString());

            }
        }

        String warn ="cert chain not trusted:" + (outLogs == null ? "" : outLogs.toJSONString());
        MobclickAgent.reportError(AppContextHolder.appContext, warn);
        AppLog.warn("ssl", warn);

        throw new CertificateException("None of the TrustManagers trust this certificate chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> issuers = new ArrayList<X509Certificate>();
        for (TrustManagerEntry entry : trustManagers) {
            X509Certificate[] entryIssuers = entry.trustManager.getAcceptedIssuers();
            // Each manager must return a non-null array here, since iterating a null array throws
            // NullPointerException.
            for (X509Certificate issuer : entryIssuers) {
                issuers.add(issuer);
            }
        }
        // Issuers shared by several managers appear more than once.
        return issuers.toArray(new X509Certificate[0]);
    }

    class TrustManagerEntry {
        String name;
        X509TrustManager trustManager;

        public TrustManagerEntry(String name, X509TrustManager trustManager) {
            super();
            this.name = name;
            this.trustManager = trustManager;
        }
    }

}
