/*
 * Turns each CallbackAdapter callback into one CommandBuilder command string and sends it as a UDP
 * record to the locator's IP and receive port through the bridge's UdpSendClient. These calls
 * return nothing and send nothing while the bridge has no locator or no client. handleEvent is the
 * one blocking path: under SocketClient.lock it opens two TCP connections in turn to the locator's
 * send port. On the first it requests a recording by id and reads 4-byte integer replies. It then
 * passes the duration and size it read to the UdpListener and writes the URLs the listener returns
 * on the second connection.
 */
package com.pelmezo.command;

import android.content.Context;
import android.util.Log;

import com.pelmezo.sdk.model.ReportMessage;
import com.pelmezo.net.SocketClient;
import com.pelmezo.util.ByteUtils;
import com.pelmezo.util.NetworkUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Locale;

public class KtvReporter extends CallbackAdapter {

	public static final String TAG = KtvReporter.class.getSimpleName();

	/**
	 * A record is dropped without notice when either the locator or the UDP send client is still
	 * null.
	 */
	private void sendRecord(String record) {
		// Locator and client are looked up on every call, so each record goes to whatever target
		// the bridge holds at that moment.
		DeviceLocator transport = ServiceBridge.getInstance((Context) null).getLocator();
		UdpSendClient client = ServiceBridge.getInstance((Context) null).getUdpSendClient();
		if (transport != null && client != null) {
			client.send(new ReportMessage(transport.getIp(), transport.getRecvPort(), record));
		}
	}

	/** Orders the song by its number; the TV takes no user (ClientID 0), so the user is 0. */
	@Override
	public void sendMessage(String message) {
		sendRecord(CommandBuilder.formatSongUser(message, "0"));
	}

	/**
	 * Every callback override sends exactly one record, using the CommandBuilder formatter paired
	 * with it here; changing a pairing changes what the receiver gets for that callback.
	 */
	@Override
	public void setRange(int min, int max) {
		sendRecord(CommandBuilder.formatIndexMove(min, max));
	}

	@Override
	public void setLevel(int level) {
		sendRecord(CommandBuilder.formatIndexTarget(level, null));
	}

	@Override
	public void playNext() {
		sendRecord(CommandBuilder.formatModifyTypeOn(null));
	}

	@Override
	public void playPrevious() {
		sendRecord(CommandBuilder.formatModifyTypeOff(null));
	}

	@Override
	public void togglePlay() {
		sendRecord(CommandBuilder.formatAltModifyTypeOn(null));
	}

	@Override
	public void skipForward() {
		sendRecord(CommandBuilder.formatAltModifyTypeOff(null));
	}

	@Override
	public void skipBack() {
		sendRecord(CommandBuilder.formatToneOn(null));
	}

	@Override
	public void showLyrics() {
		sendRecord(CommandBuilder.formatToneNegative(null));
	}

	@Override
	public void open() {
		sendRecord(CommandBuilder.formatHunyinOn());
	}

	@Override
	public void close() {
		sendRecord(CommandBuilder.formatHunyinOff());
	}

	@Override
	public void stop() {
		sendRecord(CommandBuilder.formatPauseOff());
	}

	@Override
	public void resume() {
		sendRecord(CommandBuilder.formatPauseOn());
	}

	@Override
	public void showQueue() {
		sendRecord(CommandBuilder.formatCommandFive(null));
	}

	@Override
	public void onCancel() {
		sendRecord(CommandBuilder.formatCommandSix(null));
	}

	@Override
	public void onStart() {
		// Without a local IPv4 address no record is sent.
		Inet4Address ia = NetworkUtils.getLocalIpv4();
		if (ia != null) {
			sendRecord(CommandBuilder.formatTargetIp(ia.getHostAddress(), true));
		}
	}

	@Override
	public void setMode(int mode) {
		sendRecord(CommandBuilder.formatRecordIndexAlt(mode));
	}

	@Override
	public void setVolume(int volume) {
		sendRecord(CommandBuilder.formatRecordIndex(volume));
	}

	@Override
	public void mute() {
		sendRecord(CommandBuilder.formatRecordStatus());
	}

	@Override
	public void unmute() {
		sendRecord(CommandBuilder.formatRecordStatusAlt());
	}

	@Override
	public void onDisconnect() {
		sendRecord(CommandBuilder.formatEmptyCommand());
	}

	@Override
	public void onReady() {
		sendRecord(CommandBuilder.formatEmptyCommandAlt());
	}

	@Override
	public void onError() {
		sendRecord(CommandBuilder.formatEffectOn());
	}

	@Override
	public void onTimeout() {
		sendRecord(CommandBuilder.formatEffectOff());
	}

	@Override
	public void onConnect() {
		sendRecord(CommandBuilder.formatUserIdBlank());
	}

	/**
	 * Requests the recording from the box, then sends it the upload URLs on a
	 * second connection. On failure result[0] holds the error code.
	 */
	@Override
	public boolean handleEvent(int recordId, String filePath, String songName, int uploadType, UdpListener callback, int[] result) {
		// result needs at least one slot; it is written on every failure and left untouched on
		// success: -2 for bad arguments, -1 for no locator, -3 for I/O errors or bad replies, -4
		// for missing listener values, or the box's own error code.
		if (callback == null || filePath == null) {
			result[0] = -2;
			return false;
		}

		DeviceLocator transport = ServiceBridge.getInstance((Context) null).getLocator();
		if (transport == null) {
			result[0] = -1;
			return false;
		}

		String ip = transport.getIp();
		int sendPort = transport.getSendPort();

		// Holding SocketClient.lock across both connections stops any other exchange that uses
		// this lock from running between them.
		synchronized (SocketClient.lock) {

			Socket sock = null;
			PrintWriter pw = null;
			DataInputStream dis = null;

			InetSocketAddress isa = new InetSocketAddress(ip, sendPort);
			// One 4-byte buffer is reused for every integer read; readFully throws EOFException,
			// an IOException, if the socket closes early, and that gives -3.
			byte[] temp = new byte[4];
			int reply;
			int errorCode;
			int trailing;
			int duration;
			int filesize;
			try {

				sock = new Socket();
				// Both connect and each read give up after 5000 ms; the timeout exceptions are
				// IOExceptions and end up as -3.
				sock.connect(isa, 5000);
				sock.setSoTimeout(5000);
				sock.setKeepAlive(true);
				pw = new PrintWriter(sock.getOutputStream());
				dis = new DataInputStream(sock.getInputStream());

				// For recordId 42 this writes "RecordUpload:42" followed by two CRLF pairs.
				pw.write(String.format(Locale.getDefault(), "RecordUpload:%d\r\n\r\n", recordId));
				pw.flush();

				dis.readFully(temp);
				reply = ByteUtils.bytesToInt(temp);
				// A reply of 0 is followed by an error code and one more integer; any other value
				// is treated as success and is followed by duration and file size.
				if (reply == 0) {
					dis.readFully(temp);
					errorCode = ByteUtils.bytesToInt(temp);
					dis.readFully(temp);
					trailing = ByteUtils.bytesToInt(temp);
					Log.d(TAG, String.format("request upload failed\r\nresult = %d\r\nerrcode = %d\r\ntailing integer %d",
							reply, errorCode, trailing));
					result[0] = errorCode;
					return false;
				}

				dis.readFully(temp);
				duration = ByteUtils.bytesToInt(temp);
				dis.readFully(temp);
				filesize = ByteUtils.bytesToInt(temp);

				Log.d(TAG, String.format("request upload successed\r\nresult = %d\r\nduration = %d\r\nfilesize %d",
						reply, duration, filesize));

				// A success reply with a zero duration or zero size still fails with -3, and the
				// second connection is never opened.
				if (duration == 0 || filesize == 0) {
					result[0] = -3;
					return false;
				}

			} catch (IOException e) {
				e.printStackTrace();
				result[0] = -3;
				return false;

			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (pw != null) {
					pw.close();
				}
				if (sock != null) {
					try {
						sock.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Cleared so that if the second connection fails early, its finally block does not
			// close the first connection's objects a second time.
			sock = null;
			pw = null;
			dis = null;

			try {

				sock = new Socket();
				sock.connect(isa, 5000);
				sock.setSoTimeout(5000);
				sock.setKeepAlive(true);
				pw = new PrintWriter(sock.getOutputStream());
				dis = new DataInputStream(sock.getInputStream());

				// The callback receives the box's duration and size first, so its upload URL, entry
				// URL and policy getters can depend on them.
				callback.onMessage(duration, filesize, filePath, uploadType, ip, songName);

				String uploadUrl = callback.getUploadUrl();
				String entryUrl = callback.getEntryUrl();
				String policy = callback.getUploadPolicy();
				// If any value is null, -4 is returned and the second connection closes with
				// nothing written.
				if (uploadUrl == null || entryUrl == null || policy == null) {
					result[0] = -4;
					return false;
				}

				// The upload URL and policy are URL-encoded. The third value is written as given, and the
				// blank line ends the request.
				pw.write(String.format(Locale.getDefault(), "RecordURL:\r\n%s\r\nURLPart2:%s\r\nInsertDB_URL:%s\r\n\r\n",
						URLEncoder.encode(uploadUrl), URLEncoder.encode(policy), entryUrl));
				pw.flush();

				dis.readFully(temp);
				reply = ByteUtils.bytesToInt(temp);
				// Only a reply of exactly 1 counts as success; any other value gives -3.
				if (reply == 1) {
					return true;
				} else {
					result[0] = -3;
					return false;
				}

			} catch (IOException e) {
				e.printStackTrace();
				result[0] = -3;
				return false;

			} finally {
				// This cleanup also runs on the early returns inside the try, so the second
				// connection is closed on every path.
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (pw != null) {
					pw.close();
				}
				if (sock != null) {
					try {
						sock.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}
}
