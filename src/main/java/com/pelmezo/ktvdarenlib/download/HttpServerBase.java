/*
 * Runs an embedded HTTP server whose answers come from a subclass's serve. start binds a server
 * socket and starts an accept thread, which gives every client socket to a new daemon worker that
 * runs handle. handle reads the request line, the headers, the query string and any URL-encoded
 * form body into an HttpSession, asks serve for an HttpResponse, writes it with send, and then
 * closes both the response stream and the socket, so each connection carries one request. The only
 * shared state is serverSocket: start and stop swap it under the object's lock, and isRunning
 * reads it without the lock.
 */
package com.pelmezo.ktvdarenlib.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A small HTTP/1.1 server: one thread accepts connections on the port, each connection is read on
 * its own thread, answered by {@link #serve(HttpSession)} and closed. Header names are lower case;
 * the parameters come from the query and from a form body.
 */
public abstract class HttpServerBase {

	private static final String TAG = "HttpServerBase";
	/**
	 * Read timeout set on every client socket. A client that stops sending partway through makes a
	 * read throw SocketTimeoutException after 10 s; that lands in handle's IOException branch and
	 * is logged.
	 */
	private static final int SOCKET_TIMEOUT_MS = 10000;

	public enum HttpMethod {
		GET, PUT, POST, DELETE, HEAD, OPTIONS;

		/**
		 * Matches the request-line token without regard to case, so "get" gives GET; any other
		 * token, such as PATCH, gives null and handle answers 400.
		 */
		static HttpMethod lookup(String name) {
			for (HttpMethod m : values()) {
				if (m.name().equalsIgnoreCase(name)) {
					return m;
				}
			}
			return null;
		}
	}

	/** One request as read from a connection. */
	public static class HttpSession {
		private final HttpMethod method;
		private final String uri;
		/**
		 * The same map handle filled; a header sent twice keeps only its last value.
		 */
		private final Map<String, String> headers;
		/**
		 * Query parameters go in first and form-body ones after, so a body field overwrites a
		 * query field of the same name.
		 */
		private final Map<String, String> parameters;

		HttpSession(HttpMethod method, String uri, Map<String, String> headers, Map<String, String> parameters) {
			this.method = method;
			this.uri = uri;
			this.headers = headers;
			this.parameters = parameters;
		}

		public HttpMethod getMethod() {
			return method;
		}

		/** The decoded path, without the query. */
		public String getUri() {
			return uri;
		}

		public Map<String, String> getHeaders() {
			return headers;
		}

		public Map<String, String> getParameters() {
			return parameters;
		}
	}

	/** A reply: status, MIME type, headers and a body of known length (or none). */
	public static class HttpResponse {

		public interface StatusCode {
			int getRequestStatus();

			String getDescription();
		}

		public enum ResponseStatus implements StatusCode {
			OK(200, "OK"), PARTIAL_CONTENT(206, "Partial Content"), REDIRECT(301, "Moved Permanently"),
			NOT_MODIFIED(304, "Not Modified"), BAD_REQUEST(400, "Bad Request"), FORBIDDEN(403, "Forbidden"),
			NOT_FOUND(404, "Not Found"), RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
			INTERNAL_ERROR(500, "Internal Server Error");

			private final int status;
			private final String description;

			ResponseStatus(int status, String description) {
				this.status = status;
				this.description = description;
			}

			@Override
			public int getRequestStatus() {
				return status;
			}

			@Override
			public String getDescription() {
				// Gives the code followed by its text, e.g. "206 Partial Content", which send puts
				// right after "HTTP/1.1 " on the status line.
				return status + " " + description;
			}
		}

		private final StatusCode status;
		private final String mimeType;
		private final InputStream data;
		private final long length;
		/**
		 * Keeps insertion order, so headers go out in the order they were added; keys are
		 * case-sensitive, so "date" and "Date" are separate entries.
		 */
		private final Map<String, String> headers = new LinkedHashMap<String, String>();

		public HttpResponse(StatusCode status, String mimeType, InputStream data, long length) {
			this.status = status;
			this.mimeType = mimeType;
			this.data = data;
			// Without a stream there is no body, so the length is forced to 0 and the reply sends
			// Content-Length: 0 whatever length was passed.
			this.length = data == null ? 0 : length;
		}

		/**
		 * Adding a name that is already present replaces its value but keeps its place in the
		 * order.
		 */
		public void addHeader(String name, String value) {
			headers.put(name, value);
		}

		void send(OutputStream out, boolean withBody) throws IOException {
			// SimpleDateFormat keeps mutable state, so each call builds its own instead of sharing
			// one across worker threads; the US locale keeps day and month names in English.
			SimpleDateFormat gmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			StringBuilder head = new StringBuilder();
			head.append("HTTP/1.1 ").append(status.getDescription()).append("\r\n");
			if (mimeType != null) {
				head.append("Content-Type: ").append(mimeType).append("\r\n");
			}
			// The default Date is written only when the caller has not set one under exactly this
			// spelling.
			if (!headers.containsKey("Date")) {
				head.append("Date: ").append(gmt.format(new Date())).append("\r\n");
			}
			for (Map.Entry<String, String> h : headers.entrySet()) {
				// A Content-Length set by the caller is dropped, so the header always equals the
				// length field, which also bounds the body loop.
				if (!"Content-Length".equalsIgnoreCase(h.getKey())) {
					head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
				}
			}
			head.append("Content-Length: ").append(length).append("\r\n");
			// Every reply closes the connection, which matches handle closing the socket after one
			// exchange.
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			if (withBody && data != null) {
				byte[] buffer = new byte[16 * 1024];
				long left = length;
				while (left > 0) {
					// Reads at most what is still owed. With length 40000 the reads are 16384,
					// 16384, then 7232, so no more than the header promised is ever sent, even if
					// the stream holds more.
					int n = data.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (n <= 0) {
						break;
					}
					out.write(buffer, 0, n);
					left -= n;
				}
			}
			out.flush();
		}

		/**
		 * Called from handle's finally block once the reply has been sent or has failed; an error
		 * while closing is ignored.
		 */
		void close() {
			if (data != null) {
				try {
					data.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private final String hostname;
	private final int port;
	/**
	 * Volatile because isRunning reads it without the lock that start and stop hold.
	 */
	private volatile ServerSocket serverSocket;
	private Thread acceptThread;

	/** A null hostname listens on every address. */
	public HttpServerBase(String hostname, int port) {
		this.hostname = hostname;
		this.port = port;
	}

	public abstract HttpResponse serve(HttpSession session);

	public HttpResponse newFixedLengthResponse(HttpResponse.StatusCode status, String mimeType, String text) {
		byte[] bytes;
		try {
			// The length is the UTF-8 byte count, not the char count: "é" gives a 2-byte body, and
			// null text gives an empty one.
			bytes = text == null ? new byte[0] : text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch exists only because the
			// exception is checked.
			bytes = new byte[0];
		}
		return newFixedLengthResponse(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
	}

	public HttpResponse newFixedLengthResponse(HttpResponse.StatusCode status, String mimeType, InputStream data,
			long length) {
		return new HttpResponse(status, mimeType, data, length);
	}

	public synchronized void start() throws IOException {
		// Calling start again while the socket is open does nothing, so the port is never bound
		// twice.
		if (isRunning()) {
			return;
		}
		final ServerSocket socket = new ServerSocket();
		// This must be set before bind; it lets a restart bind the port while connections from the
		// previous run are still in TIME_WAIT.
		socket.setReuseAddress(true);
		socket.bind(hostname == null ? new InetSocketAddress(port) : new InetSocketAddress(hostname, port));
		serverSocket = socket;
		acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends only when this socket is closed. The local reference ties the loop
				// to this run even after stop has set serverSocket to null.
				while (!socket.isClosed()) {
					try {
						final Socket client = socket.accept();
						client.setSoTimeout(SOCKET_TIMEOUT_MS);
						Thread worker = new Thread(new Runnable() {
							@Override
							public void run() {
								handle(client);
							}
						}, TAG + "-request");
						// Daemon workers do not keep the process alive. stop never reaches them,
						// so requests that were already accepted carry on.
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						if (!socket.isClosed()) {
							Log.w(TAG, "accept failed", e);
						}
					}
				}
			}
		}, TAG + "-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public synchronized void stop() {
		ServerSocket socket = serverSocket;
		serverSocket = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		// The accept thread is not joined; it exits by itself once accept throws on the closed
		// socket.
		acceptThread = null;
	}

	public boolean isRunning() {
		ServerSocket socket = serverSocket;
		return socket != null && !socket.isClosed();
	}

	private void handle(Socket client) {
		HttpResponse response = null;
		try {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String requestLine = reader.readLine();
			// null means the client closed the connection without sending anything, so there is
			// nothing to answer.
			if (requestLine == null) {
				return;
			}
			// Splits on single spaces: "GET /a%20b?x=1 HTTP/1.1" gives the method token, the
			// target and the version, and only the first two are used.
			String[] parts = requestLine.trim().split(" ");
			HttpMethod method = parts.length >= 2 ? HttpMethod.lookup(parts[0]) : null;
			// An unknown method, or a line with fewer than two tokens, gets a 400 that echoes the
			// line, and no header is read.
			if (method == null) {
				response = newFixedLengthResponse(HttpResponse.ResponseStatus.BAD_REQUEST, "text/plain",
						"BAD REQUEST: " + requestLine);
				response.send(out, true);
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			String line;
			// Headers end at the blank line or at end of stream; a line with no colon, or one that
			// starts with a colon, is skipped.
			while ((line = reader.readLine()) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
				}
			}
			Map<String, String> parameters = new HashMap<String, String>();
			String target = parts[1];
			int q = target.indexOf('?');
			// Example: the target "/a%20b?x=1&y" stores x="1" and y="" and leaves "/a%20b", which
			// is later decoded to "/a b".
			if (q >= 0) {
				decodeParameters(target.substring(q + 1), parameters);
				target = target.substring(0, q);
			}
			if (method == HttpMethod.POST
					&& String.valueOf(headers.get("content-type")).startsWith("application/x-www-form-urlencoded")) {
				// Clamped to 0..65536 chars: a missing or unparsable length reads nothing, and
				// 100000 reads at most 65536.
				int size = (int) Math.max(0, Math.min(64 * 1024, parseLong(headers.get("content-length"))));
				char[] body = new char[size];
				int read = 0;
				// Loops because one read may return fewer chars than asked for; end of stream
				// stops the loop early, and only what arrived is decoded.
				while (read < size) {
					int n = reader.read(body, read, size - read);
					if (n <= 0) {
						break;
					}
					read += n;
				}
				decodeParameters(new String(body, 0, read), parameters);
			}
			HttpSession session = new HttpSession(method, decode(target), headers, parameters);
			response = serve(session);
			// A subclass that returns null still sends a 500 reply rather than a dropped
			// connection.
			if (response == null) {
				response = newFixedLengthResponse(HttpResponse.ResponseStatus.INTERNAL_ERROR, "text/plain",
						"SERVER INTERNAL ERROR: Serve() returned a null response.");
			}
			// HEAD gets the same status and headers, including the body's Content-Length, but no
			// body.
			response.send(out, method != HttpMethod.HEAD);
		} catch (SocketException e) {
			// the client went away
		} catch (IOException e) {
			Log.w(TAG, "request failed", e);
		} finally {
			// Runs on every path, including the early returns and failures inside send, so the
			// response stream and the socket are always released.
			if (response != null) {
				response.close();
			}
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static long parseLong(String text) {
		try {
			// Trims first, so " 12 " reads as 12; null or non-numeric text gives 0.
			return text == null ? 0 : Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void decodeParameters(String query, Map<String, String> into) {
		// Example: "a=1&&b&k=x=y" gives a="1", b="" and k="x=y"; the empty pair is skipped, and
		// only the first '=' splits a pair.
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				into.put(decode(pair), "");
			} else {
				into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String text) {
		try {
			// URLDecoder also turns '+' into a space. A broken escape such as "%zz" throws, and
			// the text is then kept as it was.
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
