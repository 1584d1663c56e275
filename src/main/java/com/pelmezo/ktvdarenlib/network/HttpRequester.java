/*
 * Performs blocking GET and POST calls through HttpHelper, each on a freshly built HttpClient from
 * DefaultHttpClientFactory2, keeping the GET and POST clients in separate fields so shutdown can
 * release their connection managers.
 */
package com.pelmezo.ktvdarenlib.network;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

public class HttpRequester {
    private HttpClient client;
    private HttpClient secondClient;

    public byte[] get(String url) throws MalformedURLException, IOException {
        // Each call creates a new client and replaces the field, and shutdown releases only the
        // client that is current.
        client = new DefaultHttpClientFactory2().createHttpClient();
        return HttpHelper.requestWithMap(HttpHelper.HttpMethod.GET, url, (Map)null, client,
                (HttpClientFactory)null);
    }

    public byte[] post(String url, List<NameValuePair> postParams) throws ClientProtocolException, IOException {
        // As in get, each call replaces secondClient, so shutdown releases only the latest POST
        // client.
        secondClient = new DefaultHttpClientFactory2().createHttpClient();
        return HttpHelper.requestWithParams(HttpHelper.HttpMethod.POST, url, postParams, secondClient, null);
    }

    /**
     * Both fields are reset to null, so a second shutdown does nothing.
     */
    public void shutdown() {
        if (client != null){
            client.getConnectionManager().shutdown();
            client = null;
        }
        if (secondClient != null)
        {
            secondClient.getConnectionManager().shutdown();
            secondClient = null;
        }
    }

    /**
     * The previous client is replaced without shutdown, and the next get() overwrites this one
     * before any request uses it.
     */
    public HttpClient setClient(HttpClient client){
        this.client = client;
        return this.client;
    }
}
