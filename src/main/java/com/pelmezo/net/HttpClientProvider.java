package com.pelmezo.net;

import org.apache.http.client.HttpClient;

/**
 * The provider interface to impls could create expect HttpClient for making them.
 * 
 */
public interface HttpClientProvider {
    /**
     *  The implements are expected to return valid HttpClient to make http request.
     */
    HttpClient createClient();
}
