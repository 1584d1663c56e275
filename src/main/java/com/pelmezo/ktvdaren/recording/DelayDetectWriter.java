/*
 * Handles the reply to a delay-detection request by writing a small marker file. On success it
 * writes "#true", a CRLF, then the tail of requestLine into delay_detect under
 * TDDelayDetector.detectDir, replacing any earlier contents. Errors are ignored.
 */
package com.pelmezo.ktvdaren.recording;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class DelayDetectWriter extends ApiRequest {

    final String requestLine;

    DelayDetectWriter(RequestSpec requestSpec, String requestLine) {
        super(requestSpec);
        this.requestLine = requestLine;
    }

    @Override
    public void onError(VolleyError error) {}

    @Override
    public void onSuccess(String response) {
        // The search starts at index 1, so a leading '#' is skipped. For "#a#b", idx is 2 and the
        // file receives "#true\r\n#b".
        int idx = requestLine.indexOf('#', 1);
        String result = "#true" + "\r\n" + requestLine.substring(idx);
        try {
            FileOutputStream oStream = new FileOutputStream(new File(TDDelayDetector.detectDir, "delay_detect"));
            // getBytes uses the platform default charset.
            oStream.write(result.getBytes());
            oStream.flush();
            oStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
