/*
 * Subclasses read their fields in parseJson, which must accept a null object for empty or
 * malformed replies.
 */
package com.pelmezo.ktvdarenlib.util;

import org.json.JSONObject;

/**
 * A reply of the JSON services, filled from the parsed reply object by {@link JsonMapper}.
 */
public abstract class JsonResponse {

	public abstract void parseJson(JSONObject json);
}
