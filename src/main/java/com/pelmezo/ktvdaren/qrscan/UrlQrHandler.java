/*
 * Handles scanned web links. A link containing "/qr/" carries an encrypted room record after its
 * last "/qr/". The record is DES-decrypted with a key cut from an MD5 digest and split into five
 * '&' fields, and fields 1 to 3 go to ThunderBoxWelcomeAty together with the full link. Any other
 * http or https link opens through ACTION_VIEW, and non-link text is left unhandled with false.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.zxing.Result;
import com.pelmezo.ktvdaren.box.ThunderBoxWelcomeAty;
import com.pelmezo.ktvdaren.util.TDSecurityUtils;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.DesCipher;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.Md5Utils;

public class UrlQrHandler extends QrResultHandler {

	public UrlQrHandler(Activity activity, int mode, UserInfoEntity user) {
		super(activity, mode, user);
	}

	@Override
	public void release() {

	}

	@Override
	public boolean handleResult(Result result, Bitmap barcode) {
		if (checkResultNotEmpty(result, barcode)) {
			Log.d("DevUser",result.getText());
			String url = result.getText();
			// Every http or https link returns true below, even when decoding fails. The view
			// branch leaves the activity open, while the room branch always finishes it.
			if (url.startsWith("https://") || url.startsWith("http://")) {
				if (url.contains("/qr/")) {
					String decryptStr = result.getText();
					String lastSlash = "/qr/";
					// Everything after the last "/qr/" is the payload, trimmed; for example, a
					// link ending "/qr/ABC12 " yields "ABC12".
					String encodeRoomInfo = decryptStr.substring(decryptStr
							.lastIndexOf(lastSlash) + lastSlash.length()).trim();
					String roomInfo = null;
					if(!"".equals(encodeRoomInfo)){
						roomInfo = decryptPayload(encodeRoomInfo);
					}
					if (roomInfo == null) {
						showToast("解码RoomInfo失败");
						getActivity().finish();
					} else {
						String[] roomInfoStr = roomInfo.split("&");
						// Fields 0 and 4 must exist but are not read. For example,
						// "f0&f1&f2&f3&f4" gives roomip f1, ssid f2 and pwd f3.
						if (roomInfoStr.length != 5) {
							showToast("二维码提供的信息有误");
							getActivity().finish();
						} else {
							String roomip = roomInfoStr[1];// 房间IP
							String roomssid = roomInfoStr[2];// 房间SSID
							String roompwd = roomInfoStr[3];// 房间WiFi密码
							Intent intent = new Intent(getActivity(),
									ThunderBoxWelcomeAty.class);
							intent.putExtra("roomip", roomip);
							intent.putExtra("ssid", roomssid);
							intent.putExtra("pwd", roompwd);
							intent.putExtra("url", decryptStr);
							AppLog.debug("binding", "roomip = "+roomip +", ssid = "+roomssid+", pwd = "
									+"***"+", url = "+decryptStr);
							getActivity().startActivity(intent);
							getActivity().finish();
						}

					}
				} else {
					Uri uri = Uri.parse(result.getText());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					getActivity().startActivity(intent);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 解码又拍云存储二维码
	 */
	private String decryptPayload(String payload){
		String decryptStr = null;
		if(payload == null || payload.trim().equals("")){
			return decryptStr;
		}
		
		Logger2.debug(getClass().getSimpleName(), "decryptKey = ***");
		// 通过MD5加密
		String encryptKey = Md5Utils.md5Hex(
				TDSecurityUtils.getKeyForUpyunKey(), "UTF-8").toUpperCase();
		// The key comes from the uppercase MD5 hex of TDSecurityUtils.getKeyForUpyunKey() as
		// UTF-8. The cut below keeps at most 8 characters, and fewer when the digest string is
		// shorter.
		if(encryptKey != null){
			// 截取前8位作为密钥
			encryptKey = encryptKey.substring(0, encryptKey.length() < 8 ? encryptKey.length() : 8);
			Logger2.debug(getClass().getSimpleName(), "decryptKey MD5 = ***");
			
			try {
				// 解密， 注意解码用的 DesCipher.decryptHex
				byte[] decryptResultBytes = DesCipher.decryptHex(encryptKey, payload);
				// The decrypted bytes are turned into text with the platform default charset.
				decryptStr = new String(decryptResultBytes);
				Logger2.debug(getClass().getSimpleName(), "解密结果  = ***");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			if(decryptStr == null || decryptStr.trim().equals("")){
				decryptStr = null;
			}
		}
		
		return decryptStr;
	}
}
