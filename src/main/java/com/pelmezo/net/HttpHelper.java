/*
 * Performs a blocking HTTP GET or POST and returns the whole response body as bytes, or null on
 * any failure. sendRequest joins an HttpRequest's base URL and path and passes its method,
 * parameters and entity to executeRequest. executeRequest always passes a null provider, so the
 * shared default provider is used. executeRequestWithProvider builds the request, takes a new
 * client from the provider, reads the body only for status 200, and then shuts that client's
 * connection manager down. Calls share only the default provider, which has no fields.
 */
package com.pelmezo.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.pelmezo.protocol.request.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * do a http operation synchronously.
 */
public class HttpHelper {

    public final static String TAG = HttpHelper.class.getSimpleName();
    /**
     * One instance serves every call; it keeps no state and creates a fresh client per call.
     */
    private static final HttpClientProvider defaultProvider = new DefaultHttpClientProvider();

    public HttpHelper() {
        //do nothing
    }

    /**
     * the http method
     */
    public enum HttpMethod {
        POST,
        GET
    }

    /**
     * Passes a null provider, which always selects the default provider.
     */
    private static byte[] executeRequest(HttpMethod method, String uri,
                                         String extraParams[][],
                                         HttpEntity entity) {
        return executeRequestWithProvider(method, uri, extraParams, entity, null);
    }

    /**
     * execute a http request.
     *
     * @param method HttpMethod, must be GET or POST
     * @param uri to send request to.
     * @param extraParams a two dimensional array of String. The inner
     *                    array must contains two elements which represent
     *                    key and value.
     * @param entity request body if method is POST
     * @return response body data. Note the data does not carry any header information
     *              such as HTTP status code.
     */
    private static byte[] executeRequestWithProvider(HttpMethod method, String uri,
                                                     String extraParams[][],
                                                     HttpEntity entity,
                                                     HttpClientProvider clientProvider) {
        // Because the URI is trimmed first, a blank value such as "  " is rejected like null, and
        // null is returned before any client is created.
        uri = (uri == null) ? null : uri.trim();
        if (uri == null || "".equals(uri)) {
            Log.w("SyncHttpRequestHelper", "uri cannot be empty");
            return null;
        }

        HttpClientProvider provider = (clientProvider == null)
                ? defaultProvider : clientProvider;
        HttpUriRequest request = null;

        // method must not be null, since a switch on a null enum throws NullPointerException.
        switch (method) {
            case GET: {
                // Keys are appended as given and values are UTF-8 URL-encoded, with null turned
                // into "". For example, {{"a","x y"},{"b",null}} yields "?a=x+y&b=" once the
                // trailing '&' is removed. Each inner array needs at least two elements, and an
                // empty outer array still appends a bare '?'.
                if (extraParams != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String[] nvp : extraParams) {
                        sb.append(nvp[0]);
                        sb.append('=');
                        try {
                             sb.append(URLEncoder.encode(nvp[1] == null ? "" : nvp[1], "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return null;
                        }

                        sb.append('&');
                    }
                    final int len = sb.length();
                    if (len > 0 && sb.charAt(len - 1) == '&') {
                        sb.deleteCharAt(len - 1);
                    }

                    uri += "?" + sb.toString().trim();
                }
                request = new HttpGet(uri);

                break;
            }
            case POST: {
                HttpPost post = new HttpPost(uri);
                request = post;
                // With no entity, the parameters are sent as a UTF-8 form body. When an entity is
                // given, it is used and extraParams is ignored.
                if (entity == null) {
                    List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
                    if (extraParams != null) {
                        for (String[] nvp : extraParams) {
                            nvpList.add(new BasicNameValuePair(nvp[0], nvp[1]));
                        }
                    }
                    try {
                        post.setEntity(new UrlEncodedFormEntity(nvpList, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    post.setEntity(entity);
                }
                break;
            }
        }

        InputStream is = null;
        ByteArrayOutputStream os = null;
        HttpClient client = null;
        byte[] result = null;

        try {
            client = provider.createClient();
            HttpResponse response  = client.execute(request);
            // Only status 200 produces a body; any other code, including other 2xx codes, leaves
            // result null.
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    is = responseEntity.getContent();
                    if (is != null) {
                        os = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int numBytes;
                        // Copies the body 1 KB at a time until read returns -1 at end of stream.
                        // An empty body therefore yields an empty array, not null.
                        while ((numBytes = is.read(buffer)) > 0) {
                            os.write(buffer, 0, numBytes);
                            os.flush();
                        }
                        result = os.toByteArray();
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each call gets its own client, so its manager is shut down here to release the
            // connection whether or not the request succeeded.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Null means a blank URI, an encoding failure, a non-200 status, a missing entity or
        // content, or a caught protocol or I/O error.
        return result;
    }

    /**
     * executeRequest a http request.
     *
     * @param request encapsulate the request url and body(if method is POST).
     * @return response body.
     */
    public static byte[] sendRequest(HttpRequest request) {
        // A null request returns null without any network work.
        if (request == null) return null;

        String url =  request.baseUrl + request.path;
        return executeRequest(request.method, url, request.params, request.entity);
    }
}
