/*
 * Builds an Apache HttpClient backed by a pooled, thread-safe connection manager, so one client
 * can serve requests from several threads at once. Its parameters match the default factory except
 * the timeouts: 10 seconds to connect and 120 seconds of socket inactivity. Each call creates a
 * new client with its own pool, so callers normally keep and share one instance.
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
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

// 线程安全的HttpClient的工厂类
// 采用的是ThreadSafeClientConnManager连接池管理
public class ThreadSafeHttpClientFactory implements HttpClientFactory {

	@Override
	public HttpClient createHttpClient() {
		// 设置参数
		HttpParams params = new BasicHttpParams();
		// Checked on every call against the runtime API level.
		if (Build.VERSION.SDK_INT >= 9) {
			// 手机版本2.3及以上的使用HTTP1.1
			params.setParameter("http.protocol.version", new ProtocolVersion("HTTP", 1, 1));
		} else {
			// 手机版本低于2.3的使用HTTP1.0
			params.setParameter("http.protocol.version", new ProtocolVersion("HTTP", 1, 0));
		}
		// Applied to request content that does not name a charset.
		params.setParameter("http.protocol.content-charset", "ISO-8859-1");
		// Without the expect-continue handshake, POST bodies are sent without waiting for a 100
		// Continue reply.
		params.setBooleanParameter("http.protocol.expect-continue", false);
		//超时设置
		/*连接超时*/
		params.setIntParameter("http.connection.timeout", 10000);
		/*请求超时*/
		params.setIntParameter("http.socket.timeout", 120000);

		// 设置我们的HttpClient支持HTTP和HTTPS两种模式
		//  客户端连接工作池, 即: 连接管理器
		SchemeRegistry schReg = new SchemeRegistry();
		//  添加support的协议
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// HTTPS uses the library's default socket factory rather than a context from
		// SslContextFactory.
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		//  创建使用者connection pool
		//  参数包括协议参数和support的协议
		ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schReg);

		// 使用设置好的连接池和参数构造HttpClient对象
		HttpClient httpClient = new DefaultHttpClient(conMgr, params);

		return httpClient ;
	}
}
