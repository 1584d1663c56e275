/*
 * Estimates the clock offset between this device and an HTTP server from the Date header of GET
 * responses, caches it per URL string, and adds it to local times. sync makes three requests and
 * stores the averaged offset only if all three succeed. currentServerTime and adjustTime then read
 * the cache, and clearSync removes the entry. The three date formats are shared static objects, so
 * each parse locks the one in use.
 */
package com.pelmezo.ktvdarenlib.util;

import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import com.pelmezo.ktvdarenlib.network.DefaultHttpClientFactory2;
import com.pelmezo.ktvdarenlib.network.HttpClientFactory;

/**
 * HTTP服务器时间同步<br>
 * 同步后为每次调用的结果加上与服务器的时间差补偿
 * 
 */
public class ServerTimeSync {
	private static final SimpleDateFormat rfc1123Format = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
	private static final SimpleDateFormat rfc850Format = new SimpleDateFormat(
			"EEEE, dd-MMM-yy HH:mm:ss zzz", Locale.ENGLISH);
	private static final SimpleDateFormat asctimeFormat = new SimpleDateFormat(
			"EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);

	/**
	 * Tried in this order on the first request. The index of the first format that parses is
	 * reused for the later requests of the same sync.
	 */
	private static final SimpleDateFormat[] dateFormats = { rfc1123Format,
			rfc850Format, asctimeFormat };

	/**
	 * Keyed by the exact URL string passed to sync, so a differently spelled form of the same
	 * address finds no entry.
	 */
	private static ConcurrentHashMap<String, SyncResult> syncCache = new ConcurrentHashMap<String,ServerTimeSync.SyncResult>();

	/**
	 * 
	 * 同步服务器时间, 并缓存结果字段
	 */
	public static boolean sync(String url) {
		DefaultHttpClientFactory2 httpClientFactory = new DefaultHttpClientFactory2();
		final SyncResult result = new SyncResult();
		// -1 tells querySyncResult to try every format.
		result.formatIndex = -1;

		// 请求三次，时间差取平均值
		for (int counter = 0; counter < 3; counter++) {
			SyncResult syncResult = querySyncResult(url, httpClientFactory, result.formatIndex);
			if (syncResult == null) {
				// One failed request aborts the whole sync and leaves any earlier cached result
				// for this URL unchanged.
				return false;
			}
			result.formatIndex = syncResult.formatIndex;
			// Each sample is divided by 3 before summing, so truncation happens per sample: deltas
			// 3900, 3901 and 3902 give 1300 + 1300 + 1300 = 3900.
			result.delta += syncResult.delta / 3;
			result.serverDate = syncResult.serverDate;
			result.host = syncResult.host;
		}

		syncCache.put(url,result);

		return true;
	}

	private static SyncResult querySyncResult(String url,
			HttpClientFactory httpClientFactory, int formatIndex) {
		try {
			String host = new URL(url).getHost();
			HttpClient client = httpClientFactory.createHttpClient();
			HttpGet request = new HttpGet(url);

			long start = System.currentTimeMillis();
			HttpResponse response = client.execute(request);
			long end = System.currentTimeMillis();

			// 提取时间
			if (response == null) {
				return null;
			}
			Header dateHeader = response.getFirstHeader("Date");
			if (dateHeader == null) {
				return null;
			}
			String dateValue = dateHeader.getValue();
			if (dateValue == null) {
				return null;
			}
			if (formatIndex == -1) {
				for (int i = 0; i < dateFormats.length; i++) {
					try {
						long serverTime;
						// SimpleDateFormat is not thread-safe, so concurrent syncs lock the shared
						// instance while parsing.
						synchronized (dateFormats[i]) {
							serverTime = dateFormats[i].parse(dateValue).getTime();
						}
						SyncResult result = new SyncResult();
						result.formatIndex = i;
						result.host = host;
						result.serverDate = dateValue;
						// 以往返耗时的一半作为网络延迟补偿
						result.delta = (end - start) / 2 + serverTime - end;

						Log.d("ServerDateSync", "sync: start = " + start);
						Log.d("ServerDateSync", "sync: end = " + end);
						Log.d("ServerDateSync", "sync: server = " + serverTime);
						Log.d("ServerDateSync", "sync: delta = " + result.delta);

						return result;
					} catch (ParseException e) {
						// A parse failure moves on to the next format; if none parses, the loop
						// ends and null is returned.
						e.printStackTrace();
					}
				}
			} else {
				try {
					long serverTime;
					synchronized (dateFormats[formatIndex]) {
						serverTime = dateFormats[formatIndex].parse(dateValue)
								.getTime();
					}
					SyncResult result = new SyncResult();
					result.formatIndex = formatIndex;
					result.host = host;
					result.serverDate = dateValue;
					result.delta = (end - start) / 2 + serverTime - end;

					Log.d("ServerDateSync", "sync: start = " + start);
					Log.d("ServerDateSync", "sync: end = " + end);
					Log.d("ServerDateSync", "sync: server = " + serverTime);
					Log.d("ServerDateSync", "sync: delta = " + result.delta);

					return result;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on a URL or network error, or when the header cannot be parsed.
		return null;
	}

	/**
	 * 在给定的系统时间基础上，加上同步的服务器延迟，
	 * 即为服务器时间 (对应服务器地址未同步时，返回原值)
	 */
	@Deprecated
	public static long adjustTime(String url, long systemTime) {
		return applyOffset(url,systemTime);
	}

	/*
	 * 在给定的系统时间基础上，加上同步的服务器延迟，
	 * 即为服务器时间 (对应服务器地址未同步时，返回原值)
	 */
	private static long applyOffset(String url, long systemTime) {
		SyncResult syncResult = syncCache.get(url);
		if (syncResult != null) {
			// A positive delta means the server clock is ahead of the device.
			return systemTime + syncResult.delta;
		}
		return systemTime;
	}

	/**
	 * 获取经同步后，当前的服务器时间 (未同步时，返回当前系统时间)
	 */
	public static long currentServerTime(String url) {
		return applyOffset(url, System.currentTimeMillis());
	}

	
	public static boolean hasSync(String url) {
		return syncCache.get(url) != null;
	}
	
	public static void clearSync(String url) {
		syncCache.remove(url);
	}

	static class SyncResult {
		int formatIndex;
		long delta;
		String serverDate;
		String host;
	}
}
