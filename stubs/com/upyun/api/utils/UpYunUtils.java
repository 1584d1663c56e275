/*
 * Stand-in for the UpYun form-upload SDK's helpers (the SDK is not served by any registry). The policy
 * of UpYun's form API is the Base64 of a JSON object with the bucket, the save key and the expiry time
 * (seconds); the caller signs it as md5(policy + "&" + form secret).
 */
package com.upyun.api.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class UpYunUtils {
    public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
        if (saveKey == null || saveKey.length() == 0 || bucket == null || bucket.length() == 0) {
            throw new UpYunException(10, "save key and bucket are required");
        }
        try {
            JSONObject policy = new JSONObject();
            policy.put("bucket", bucket);
            policy.put("save-key", saveKey);
            policy.put("expiration", expiration);
            return Base64.encodeToString(policy.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new UpYunException(11, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new UpYunException(11, e.getMessage());
        }
    }
}
