package com.pelmezo.ktvdarenlib.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonMessage extends PayloadMessage {
	public JsonMessage(int mode, int msgType, String title, String body,
			String json, double distance, double score, String query,
			int sendState) {
		super(mode, msgType, title, body, json, distance, score, query,
				sendState);
	}

	protected abstract void applyJson(JSONObject hint);

	protected abstract JSONObject toJsonObject();

	@Override
	protected final String toJsonString() {
		// Subclasses may return null to mean no payload, which is passed on as a null string.
		JSONObject jsonObject = toJsonObject();
		return jsonObject == null ? null : jsonObject.toString();
	}

	@Override
	protected final void parseJson(String json) {
		// A null or empty string clears the payload through applyJson(null); malformed JSON is
		// only logged and leaves the current state untouched.
		if (json == null || "".equals(json)) {
			applyJson((JSONObject) null);
		} else {
			try {
				JSONObject hint = new JSONObject(json);
				applyJson(hint);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
