/*
 * Builds the address, method and optional form of one HTTP call at construction; execute then
 * wraps them with a callback in a BytesRequest, attaches the constructor's extra args and adds it
 * to NetworkManager's shared queue. The no-argument constructor leaves address and form unset
 * until request supplies them. TextTask adapts the byte callbacks to a RequestListener, keeping
 * the decoded text between the worker-thread step and the main-thread step.
 */
package com.pelmezo.ktvdarenlib.util;

import com.android.volley.Request;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.network.BytesRequest;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of a V2 service: {@code <base><service>?op=<op>&<params>}, e.g.
 * "AttentionService.aspx", "insertblacklist", "UserID=1&OperaterID=2" on {@link ServerUrls#serviceV2Url}.
 * The session, version, device and channel parameters of NetworkManager are added to each call.
 * The reply body (XML for the V2 services) goes to the callback given to execute, on the request
 * queue of NetworkManager; the returned handle cancels the delivery.
 */
public class ServiceRequest {

	/** A request in flight. After cancel no callback is called any more. */
	public static class RequestHandle {
		private final Request<?> request;

		RequestHandle(Request<?> request) {
			this.request = request;
		}

		public void cancel() {
			request.cancel();
		}

		public boolean isCanceled() {
			return request.isCanceled();
		}
	}

	/**
	 * The retry count passed to BytesRequest by every execute and request call that takes none.
	 */
	private static final int DEFAULT_RETRIES = 1;

	private final int method;
	/**
	 * Not final: request replaces url and form, so getUrl and getForm show the last call. form
	 * stays null for GET.
	 */
	private String url;
	private Map<String, String> form;
	private final Object[] args;

	/** A V2 service call on {@link ServerUrls#serviceV2Url}, sent with GET. */
	public ServiceRequest(String service, String op, String params, Object... args) {
		// E.g. "AttentionService.aspx", "insertblacklist" and "UserID=1&OperaterID=2" give
		// serviceV2Url + "AttentionService.aspx?op=insertblacklist&UserID=1&OperaterID=2", and
		// then the common parameters are appended.
		this(Boolean.TRUE, ServerUrls.serviceV2Url, service, op, params, args);
	}

	/**
	 * A service call on another host. With get false the parameters go in a form body (POST)
	 * instead of the query. An empty op leaves out "op=", so base and service may make any address.
	 * The args are handed back to a {@link MenuBarPositionListener} callback.
	 */
	public ServiceRequest(Boolean get, String baseUrl, String service, String op, String params, Object... args) {
		// A caller passing (Object[]) null gets an empty array, so setParams always receives one.
		this.args = args == null ? new Object[0] : args;
		boolean isGet = get == null || get.booleanValue();
		this.method = isGet ? Request.Method.GET : Request.Method.POST;
		String address = (baseUrl == null ? "" : baseUrl) + (service == null ? "" : service);
		if (!MiscUtils.isEmptyString(op, true)) {
			// op is trimmed; appendQuery adds "&" when baseUrl or service already holds a "?".
			address = appendQuery(address, "op=" + op.trim());
		}
		if (isGet) {
			if (!MiscUtils.isEmptyString(params, true)) {
				// params are appended as given, not encoded, so free text in them must already be
				// URL-encoded, as ParamBuilder does.
				address = appendQuery(address, params.trim());
			}
			this.url = RequestSpec.appendCommonParams(0, address);
		} else {
			this.url = address;
			// For POST the same text is split into an ordered map for the form body, and the
			// address carries only base, service and op.
			this.form = RequestSpec.withCommonParams(1, parseQuery(params));
		}
	}

	/** A GET of a whole address, without the common parameters. */
	public ServiceRequest(String url) {
		// The address is used unchanged: no common parameters are added and form stays null.
		this.args = new Object[0];
		this.method = Request.Method.GET;
		this.url = url;
	}

	/** The address and parameters are given to {@link #request(String, String[][], AbstractCallback)}. */
	public ServiceRequest() {
		// url and form stay null until request sets them, so this constructor is meant for request
		// only.
		this.args = new Object[0];
		this.method = Request.Method.POST;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getForm() {
		return form;
	}

	public int getMethod() {
		return method;
	}

	public RequestHandle execute(AbstractTask task) {
		return execute(task, DEFAULT_RETRIES);
	}

	/** As {@link #execute(AbstractTask)}, trying the request again up to retries times. */
	public RequestHandle execute(AbstractTask task, int retries) {
		return enqueue(new BytesRequest(method, url, form, task, null, retries));
	}

	public RequestHandle execute(AbstractCallback callback) {
		return enqueue(new BytesRequest(method, url, form, null, callback, DEFAULT_RETRIES));
	}

	/** The reply as UTF-8 text. */
	public RequestHandle execute(final RequestListener<String> listener) {
		return execute(new TextTask(url, listener));
	}

	/** POSTs the pairs as a form, with the common parameters, to url. */
	public RequestHandle request(String url, String[][] params, AbstractCallback callback) {
		// These calls always POST, whatever method the constructor chose.
		this.url = url;
		this.form = RequestSpec.withCommonParams(1, HttpHelper.pairsToMap(params));
		return enqueue(new BytesRequest(Request.Method.POST, url, form, null, callback, DEFAULT_RETRIES));
	}

	private RequestHandle enqueue(BytesRequest request) {
		// The args go onto the request before it is queued, so its callbacks can hand them back.
		request.setParams(args);
		NetworkManager.getInstance().getRequestQueue().add(request);
		return new RequestHandle(request);
	}

	static String appendQuery(String address, String query) {
		// E.g. "a.aspx" and "op=x" give "a.aspx?op=x"; "a.aspx?op=x" and "k=1" give
		// "a.aspx?op=x&k=1".
		return address + (address.indexOf('?') >= 0 ? '&' : '?') + query;
	}

	/** "a=1&b=2" as an ordered map; a piece without "=" gets the value "". */
	static Map<String, String> parseQuery(String params) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (MiscUtils.isEmptyString(params, true)) {
			return map;
		}
		for (String pair : params.trim().split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			// Splits at the first "=", so "k=a=b" maps k to "a=b". Values are not decoded, a
			// repeated key keeps its first position but takes the last value, and empty pieces
			// from "&&" are skipped.
			int eq = pair.indexOf('=');
			if (eq < 0) {
				map.put(pair, "");
			} else {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	/** Turns the byte callbacks into the text ones of a RequestListener. */
	static class TextTask extends AbstractTask {
		private final String url;
		private final RequestListener<String> listener;
		/**
		 * Set on the worker thread by onParse and read on the main thread by onResponse, which
		 * comes after it.
		 */
		private String text;

		TextTask(String url, RequestListener<String> listener) {
			this.url = url;
			this.listener = listener;
		}

		@Override
		public void onParse(byte[] data) {
			try {
				text = data == null ? null : new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				text = null;
			}
		}

		@Override
		public void onResponse(byte[] data) {
			// Success is judged by data, not by text: a null body means the request failed, and it
			// is reported with the address.
			if (data == null) {
				listener.onError(url, new IOException("no reply"));
			} else {
				listener.onComplete(text);
			}
		}

		@Override
		public void onTimeout() {
			listener.onError(url, new IOException("timed out"));
		}
	}
}
