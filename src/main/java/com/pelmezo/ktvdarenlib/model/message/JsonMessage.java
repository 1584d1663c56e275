package com.pelmezo.ktvdarenlib.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonMessage extends BodyMessage {
	public JsonMessage(int mode, int msgType, String title, String body,
			String json, double distance, double score, String query,
			int sendState) {
		super(mode, msgType, title, body, json, distance, score, query,
				sendState);
	}

	protected abstract void fromJson(JSONObject hint);

	protected abstract JSONObject getHint();

	@Override
	protected final String getBodyText() {
		// Subclasses may return null to mean no payload, which is passed on as a null string.
		JSONObject jsonObject = getHint();
		return jsonObject == null ? null : jsonObject.toString();
	}

	@Override
	protected final void applyBody(String json) {
		// A null or empty string clears the payload through fromJson(null); malformed JSON is
		// only logged and leaves the current state untouched.
		if (json == null || "".equals(json)) {
			fromJson((JSONObject) null);
		} else {
			try {
				JSONObject hint = new JSONObject(json);
				fromJson(hint);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
