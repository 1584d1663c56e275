/*
 * Reads an integer from a successful response and stores it as the system delay in the saved delay
 * settings. The integer is the text between <TimeDelay> and the next '<'. Errors and non-numeric
 * text leave the settings untouched.
 */
package com.pelmezo.ktvdaren.recording;

import android.content.Context;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

final class ZeroDelayResponseHandler extends ApiRequest {

    ZeroDelayResponseHandler(RequestSpec requestSpec) {
        super(requestSpec);
    }

    @Override
    public void onError(VolleyError error) {}

    @Override
    public void onSuccess(String response) {
        String startTag = "<TimeDelay>";
        int idx = response.indexOf(startTag);
        // The check needs idx > 0, so a response that begins exactly with <TimeDelay> is ignored
        // along with one that lacks the tag.
        if (idx > 0) {
            int start = idx + startTag.length();
            String str = response.substring(start, response.indexOf('<', start));
            try {
                int delay = Integer.parseInt(str);
                // Existing settings are reloaded so that only the system delay changes when they
                // are saved back.
                RecordingConfig.DelaySettings settings = RecordingConfig.loadDelaySettings((Context) null, (RecordingConfig.DelaySettings) null);
                settings.setSystemDelay(delay);
                RecordingConfig.saveDelaySettings(null, settings);
            } catch (NumberFormatException e) {
            }
        }
    }
}
