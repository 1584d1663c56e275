/*
 * Handles song upload QR codes. handleResult accepts only text that starts with uploadUrl, starts
 * an UploadTask on the parallel executor and closes the scanner at once. The task adds the current
 * account's user number and session to the code's query parameters, sends a GET request through
 * HttpHelper, and reports the outcome with a toast.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.google.zxing.Result;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class SongUploadHandler extends QrResultHandler {
	
	private static String uploadUrl = "http://wx.handle.karaoke.example/interface/uploadsong.php";
	
	public SongUploadHandler(Activity activity, int mode, UserInfoEntity user) {
		super(activity, mode, user);
	}

	@Override
	public boolean handleResult(Result result, Bitmap barcode) {
		boolean ok = true;
		String data = result.getText();
		// Null or blank text is rejected with false; otherwise data holds the trimmed text used by
		// the prefix check below.
		if (data == null || (data = data.trim()).equals("")) {
			return false;
		} else {
			Log.d("QRCode", "song claiming str = " + data);
		}
		if (data.startsWith(uploadUrl)) {
			new UploadTask().executeParallel(data);
			getActivity().finish();
		} else {
			ok = false;
		}
		return ok;
	}
	
	@Override
	public void release() {
		
	}
	
	class UploadTask extends CompatAsyncTask {

		@Override
		protected void onPreExecute() {
			ToastUtils.showShort(getActivity(), "正在上传，请稍候...");
		}

		@Override
		protected Object doInBackground(Object... params) {
			boolean success = false;
			// success stays false, and no request is sent, when there is no logged-in user, when
			// no '?' follows the first character, or when the query is empty.
			String urlStr = (String)params[0];
			UserInfoEntity user = AccountManager.getInstance().getCurrentUser(getActivity());
			if(user == null) {
				success = false;
			} else {
				try {
					int userid = user.getUserid();
					int pointIndex = urlStr.indexOf('?');
					String urlStr_noparam = "";
					String params_str = "";
					if (pointIndex > 0) {
						urlStr_noparam = urlStr.substring(0, pointIndex);
						params_str = urlStr.substring(pointIndex + 1);
						if (!"".equals(params_str)) {
							boolean containsType = params_str.contains("type");
							// Three fixed parameters are always appended, plus a fourth for type
							// when the query text does not contain "type".
							int appendingParamsLen = 3 + (containsType ? 0 : 1);
							String[] params_str_array = params_str.split("&");
							String[][] params_array = new String[params_str_array.length
									+ appendingParamsLen][];
							for (int i = 0, len = params_str_array.length; i < len; i++) {
								// Each pair is split on '=', and an existing type value is forced
								// to "1". For example, "id=7&type=3" yields [id,7] and [type,1],
								// followed by userno, sessionid and mobilektv=1.
								params_array[i] = params_str_array[i].split("=");
								if ("type".equals(params_array[i][0])) {
									params_array[i][1] = "1";
								}
							}
							params_array[params_str_array.length] = new String[] { "userno",
									userid + "" };
							params_array[params_str_array.length + 1] = new String[] { "sessionid",
									user.getSession() };
							params_array[params_str_array.length + 2] = new String[] { "mobilektv",
									"1" };
							if (!containsType) {
								params_array[params_str_array.length + 3] = new String[] {
										"type", "1" };
							}
							byte[] result = HttpHelper.get(urlStr_noparam, params_array);
							// Any non-null response counts as success; an exception is printed and
							// leaves success false.
							success = result != null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return success;
		}
		
		
		
		@Override
		protected void onPostExecute(Object result) {
			// The Boolean from doInBackground chooses between the long started toast and the short
			// failure toast; null counts as failure.
			if(result !=null && (Boolean)result) {
				ToastUtils.showLong(getActivity(), "开始上传录音，上传大约需要几分钟的时间，请稍候在作品中查看");
			} else {
				ToastUtils.showShort(getActivity(), "请求上传失败，请稍候再试");
			}
		}
			
	}
}
