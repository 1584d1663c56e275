/*
 * Builds an Apache HttpClient for HttpHelper-style callers. It uses HTTP/1.1 on Gingerbread and
 * later and HTTP/1.0 before that, an ISO-8859-1 content charset, no Expect: 100-continue, 5-second
 * connect and read timeouts, and the http and https schemes on ports 80 and 443. Each call returns
 * a new client backed by a SingleClientConnManager, which manages only one connection at a time.
 */
package com.pelmezo.ktvdarenlib.network;

import android.os.Build;

import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DefaultHttpClientFactory2 implements HttpClientFactory {

    @Override
    public HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            HttpProtocolParams.setVersion(params, new ProtocolVersion("HTTP", 1, 1));
        } else {
            HttpProtocolParams.setVersion(params, new ProtocolVersion("HTTP", 1, 0));
        }
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // With Expect: 100-continue turned off, a request body is sent at once instead of waiting
        // for an interim 100 reply.
        HttpProtocolParams.setUseExpectContinue(params, false);

        // Both timeouts are in milliseconds: 5000 means 5 seconds to connect and 5 seconds of
        // silence while reading.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        SingleClientConnManager singleClientConnManager = new SingleClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(singleClientConnManager, params);
    }

}
