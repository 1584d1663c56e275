/*
 * Sends blocking HTTP GET or POST requests with Apache HttpClient and returns the response body as
 * bytes, or null on failure. The post and get entry points merge the caller's pairs with the
 * network manager's common parameters. GET puts them in the query string, and POST sends them as a
 * UTF-8 form body. Every path ends in requestWithParams, which builds the request, obtains a
 * client, reads a 200 response and then shuts the client down.
 */
package com.pelmezo.ktvdarenlib.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * 简化HTTP 请求
 */
public class HttpHelper {
	public static final String TAG = HttpHelper.class.getSimpleName();

	/**
	 * Shared by every call that supplies neither a client nor a factory.
	 */
	private static final HttpClientFactory defaultClientFactory = new DefaultHttpClientFactory2();

	public enum HttpMethod {
		POST, GET
	}

	public static byte[] post(String url, String[][] params) {
		Map<String, String> mapParams = pairsToMap(params);
		// Common parameters are added after the caller's pairs, so on a duplicate key the common
		// value wins.
		mapParams.putAll(NetworkManager.getInstance().getCommonParams());
		return requestWithMap(HttpMethod.POST, url, mapParams, null, null);
	}

	public static byte[] get(String url, String[][] params) {
		Map<String, String> mapParams = pairsToMap(params);
		mapParams.putAll(NetworkManager.getInstance().getCommonParams());
		return requestWithMap(HttpMethod.GET, buildUrl(url, mapParams), null, null, null);
	}

	/**
	 * Insertion order is kept, so fields follow the array order; a repeated key keeps its first
	 * position but takes the last value. Each pair needs at least two elements, and a null array
	 * gives an empty map.
	 */
	public static Map<String, String> pairsToMap(String[][] params) {
		Map<String, String> mapParams = new LinkedHashMap<String, String>();
		if (params != null) {
			for (String[] pair : params) {
				mapParams.put(pair[0], pair[1]);
			}
		}
		return mapParams;
	}

	// 0 selects GET, any other value POST
	public static HttpMethod methodOf(int method) {
		return method == 0 ? HttpMethod.GET : HttpMethod.POST;
	}

	/**
	 * The numeric method selects how RequestSpec handles the URL and the params. A failed request
	 * leaves ret null, so new String throws and the catch leaves the result null.
	 */
	public static String requestText(RequestSpec spec) {
		int method = spec.getMethod();
		byte[] ret = requestWithMap(methodOf(method), RequestSpec.appendCommonParams(method, spec.getUrl()),
				RequestSpec.withCommonParams(method, spec.getParams()), null, null);
		String strRet = null;
		try {
			strRet = new String(ret, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRet;
	}

	/**
	 * Joins entries as key=value with '&', URL-encoding both in UTF-8 and writing a null value as
	 * empty. For example, {a: "x y", b: null} appends "?a=x+y&b=". A null or empty map returns url
	 * unchanged.
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		try {
			StringBuilder builder = new StringBuilder();
			int i = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (i != 0) {
					builder.append('&');
				} else {
					i = 1;
				}
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				builder.append('=');
				builder.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			String paramStr = builder.toString();
			if (!"".equals(paramStr)) {
				url += "?" + paramStr;
			}
		} catch (UnsupportedEncodingException e) {
			Log.w("Encoding not supported: UTF-8", e);
			return null;
		}
		return url;
	}

	/**
	 * Only POST turns the map into name-value pairs; for GET the list stays empty and any params
	 * must already be in uri.
	 */
	public static byte[] requestWithMap(HttpMethod method, String uri, Map<String, String> params,
			HttpClient httpclient, HttpClientFactory factory) {
		List<NameValuePair> nvParams = new ArrayList<NameValuePair>();
		if (method == HttpMethod.POST && params != null) {
			nvParams = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					nvParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
		}
		return requestWithParams(method, uri, nvParams, httpclient, factory);
	}

	public static byte[] requestWithParams(HttpMethod method, String uri, List<NameValuePair> params,
			HttpClient httpclient, HttpClientFactory factory) {
		// Whitespace at either end is trimmed; a null or blank uri returns null before any client
		// is created.
		uri = uri == null ? null : uri.trim();
		if (uri == null || "".equals(uri)) {
			Log.w(TAG, "uri cannot be empty");
			return null;
		}
		HttpUriRequest httpMethod = null;
		switch (method) {
		case GET:
			httpMethod = new HttpGet(uri);
			break;
		case POST:
			httpMethod = new HttpPost(uri);
			try {
				((HttpPost) httpMethod).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			break;
		}

		InputStream ins = null;
		ByteArrayOutputStream outs = null;
		try {
			// A passed-in client wins over a factory. Either way its connection manager is shut
			// down in finally, so the client cannot be reused after this call.
			if (httpclient == null) {
				if (factory == null)
					factory = defaultClientFactory;
				httpclient = factory.createHttpClient();
			}
			HttpResponse response = httpclient.execute(httpMethod);
			// Any status other than 200, a missing entity or missing content falls through to the
			// final null return.
			if (response != null && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					ins = entity.getContent();
					if (ins != null) {
						Header header = entity.getContentEncoding();
						// Decompression depends only on the entity's Content-Encoding header
						// matching gzip, ignoring case.
						if (header != null && "gzip".equalsIgnoreCase(header.getValue())) {
							ins = new GZIPInputStream(ins);// gzip 处理
						}
						outs = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = ins.read(buffer)) > 0) {
							outs.write(buffer, 0, len);
							outs.flush();
						}
						return outs.toByteArray();
					}
				}
			}
		} catch (ClientProtocolException p) {
			p.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();

			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (outs != null) {
				try {
					outs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

}
