/*
 * Turns reply text into a JSONObject and hands it to the response's own parseJson, returning that
 * same response.
 */
package com.pelmezo.ktvdarenlib.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON reply into a {@link JsonResponse}. Text that is no JSON object hands null to the
 * response, which then keeps its unset values.
 */
public class JsonMapper<T extends JsonResponse> {

	public T parse(T response, String json) {
		JSONObject object = null;
		if (json != null) {
			try {
				object = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// response must be non-null; it is filled in place and the same instance is returned.
		response.parseJson(object);
		return response;
	}
}
