/*
 * Builds a new Apache HttpClient on each call. It uses HTTP/1.1 on Gingerbread and later and
 * HTTP/1.0 on older releases, ISO-8859-1 as the content charset, a 10 s connect timeout and a 30 s
 * read timeout. Plain sockets are registered on port 80 and TLS sockets on port 443. The client
 * runs on a single-connection manager, which HttpHelper shuts down after each request.
 */
package com.pelmezo.net;

import android.os.Build;

import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 默认HttpClient的数据提供者，提供了配置HttpClient库所需要的接口。
 *
 */
public class DefaultHttpClientProvider implements HttpClientProvider {
    @Override
    public HttpClient createClient() {
        HttpParams params = new BasicHttpParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    new ProtocolVersion("HTTP", 1, 1));
        } else {
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    new ProtocolVersion("HTTP", 1, 0));
        }
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,
                HTTP.ISO_8859_1);
        // With expect-continue off, a POST sends its body at once instead of first waiting for a
        // 100 Continue reply.
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10 * 1000);
        params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30 * 1000);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        // This manager holds one connection, so a returned client is meant to carry one request at
        // a time.
        ClientConnectionManager manager =
                new SingleClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(manager, params);
    }
}
