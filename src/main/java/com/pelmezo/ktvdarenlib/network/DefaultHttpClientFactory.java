/*
 * Builds an Apache HttpClient with a single-connection manager, 3-second connect and socket
 * timeouts, and HTTP plus HTTPS schemes on ports 80 and 443. Each call returns a new client with
 * its own connection manager and parameters, so work that needs parallel requests uses separate
 * clients or the thread-safe factory.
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
import org.apache.http.params.HttpParams;

// 默认的HttpClient构建工厂类
// 使用的是默认的SingleClientConnManager，非线程安全
public class DefaultHttpClientFactory implements HttpClientFactory {

	@Override
	public HttpClient createHttpClient() {
		// 设置参数
		HttpParams params = new BasicHttpParams();
		// The choice depends only on the runtime API level, checked on every call.
		if (Build.VERSION.SDK_INT >= 9) {
			// 手机版本2.3及以上的使用HTTP1.1
			params.setParameter("http.protocol.version", new ProtocolVersion("HTTP", 1, 1));
		} else {
			// 手机版本低于2.3的使用HTTP1.0
			params.setParameter("http.protocol.version", new ProtocolVersion("HTTP", 1, 0));
		}
		// Used as the charset for request content that does not name one.
		params.setParameter("http.protocol.content-charset", "ISO-8859-1");
		// Disabling expect-continue makes POST bodies go out at once instead of waiting for a 100
		// Continue reply.
		params.setBooleanParameter("http.protocol.expect-continue", false);
		//超时设置
		/*连接超时*/
		params.setIntParameter("http.connection.timeout", 3000);
		/*请求超时*/
		params.setIntParameter("http.socket.timeout", 3000);

		// 设置我们的HttpClient支持HTTP和HTTPS两种模式
		//  客户端连接工作池, 即: 连接管理器
		SchemeRegistry schReg = new SchemeRegistry();
		//  添加support的协议
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// HTTPS uses the library's default socket factory, not a context from SslContextFactory.
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		//  创建连接管理器
		//  参数包括协议参数和support的协议
		SingleClientConnManager conMgr = new SingleClientConnManager(params, schReg);

		// 使用设置好的连接管理器和参数构造HttpClient对象
		HttpClient httpClient = new DefaultHttpClient(conMgr, params);

		return httpClient ;
	}
}
