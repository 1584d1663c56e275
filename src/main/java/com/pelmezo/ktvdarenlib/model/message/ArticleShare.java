/*
 * A voice clip message. The clip is the "main" file entry kept by PhotoMessage, and the clip's
 * length is stored beside it under "dur" in the same JSON hint. Every file key resolves to the one
 * hidden voices folder, so refresh uploads from there.
 */
package com.pelmezo.ktvdarenlib.model.message;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.ktvdarenlib.config.StoragePaths;

public class ArticleShare extends PhotoMessage {

	/**
	 * Clip length as stored under "dur"; its unit is not fixed here, and it reads as 0 when the
	 * JSON lacks it.
	 */
	private long duration;

	public ArticleShare(int msgId, int msgType, String senderCode,
			String targetCode, String title, double timestamp, double value,
			String packetInfo, int version) {
		super(msgId, msgType, senderCode, targetCode, title, timestamp, value,
				packetInfo, version);
	}

	@Override
	protected JSONObject getHint() {
		JSONObject object = super.getHint();
		// When the parent has no entries yet, its hint is null and the duration is not written
		// either, so a clip needs a file name before its length is saved.
		if (object == null)
			return null;
		try {
			object.put("dur", duration);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object;
	}

	@Override
	protected void fromJson(JSONObject object) {
		super.fromJson(object);
		if (object == null)
			return;
		// optLong yields 0 for a missing or non-numeric "dur".
		duration = object.optLong("dur");
	}

	@Override
	protected File resolveFile(String name) {
		// The key is ignored, so the main clip and any extra entry all live directly in this
		// folder.
		return StoragePaths.hiddenVoicesDir;
	}

	@Override
	public int getMsgType() {
		// Fixed at 5 whatever msgType the constructor received.
		return 5;
	}
	
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	@Override
	public String getPreview() {
		return "[语音]";
	}

	/*
	 * The voice clip is the "main" entry: its local file name and, once uploaded, its address.
	 */

	public void setFileName(String fileName) {
		setMainName(fileName);
	}

	public String getFileName() {
		return getMainName();
	}

	public String getVoiceUrl() {
		return getMainUrl();
	}
}
