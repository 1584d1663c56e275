/*
 * Posts a room picture URL for a given room and owner to the room service and returns the code
 * parsed from the XML reply.
 */
package com.pelmezo.ktvdaren.live;

import android.text.TextUtils;

import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RoomPicUpdater {

	public static int updateRoomPic(String roomId, int uid, String roomPicUrl) throws IllegalArgumentException
			 {
		// An empty room id, an owner id below 1 or an empty picture URL throws
		// IllegalArgumentException before any network call.
		if (TextUtils.isEmpty(roomId)) {
			throw new IllegalArgumentException("房间ID非法");
		}
		if (uid < 1) {
			throw new IllegalArgumentException("房主ID非法");
		}

		if (TextUtils.isEmpty(roomPicUrl)) {
			throw new IllegalArgumentException("图片路径非法");
		}
		String encoded = null;
		try {
		    encoded = URLEncoder.encode(roomPicUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
		String url = "http://room-service.example/RoomService.aspx";
		String[][] params = {
				{ "op", "updateroompic" },
				{ "room", roomId },
				{ "uid", "" + uid },
				{ "roompic", encoded }
		};
		byte[] result = HttpHelper.post(url, params);
		// up to two retries while no response
		int i = 3;
		// i goes 3 to 2 to 1, so at most two extra posts follow the first, three in total,
		// stopping at the first non-null reply.
		while (--i > 0) {
			if (result != null) {
				break;
			}
			result = HttpHelper.post(url, params);
		}
		
		// Stays 1 when every attempt got no reply.
		int resultCode = 1;

		if (result != null) {
			ResultStrHandler handler = new ResultStrHandler();
			XmlParser<ResultStrHandler> parser = new XmlParser<ResultStrHandler>();
			resultCode = parser.parse(handler, result).getResult().getCode();
		}
		return resultCode;
	}
}
