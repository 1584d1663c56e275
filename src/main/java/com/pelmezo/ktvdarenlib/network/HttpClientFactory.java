/*
 * Supplies HttpClient instances, so callers can choose how clients are configured without building
 * them directly.
 */
package com.pelmezo.ktvdarenlib.network;

import org.apache.http.client.HttpClient;

public interface HttpClientFactory {

    public HttpClient createHttpClient();
}
