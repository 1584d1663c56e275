/*
 * Sends an error report for one accompaniment to the server and shows the outcome to the user.
 * doInBackground posts the activity's accompanyId, accompanyTitle and submitText with the current
 * user's id. It parses the XML reply and returns 0 when the server code is 1, and -1 otherwise.
 * onPostExecute keeps the progress popup up for at least one second after activity.submitStartTime
 * before it shows the success or failure toast. The httpClient and inputStream fields are shared
 * with closeConnection, which releases both.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class AccompanyErrorSubmitTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Kept as a field so closeConnection can shut down its connection manager on both the success
     * and the failure path.
     */
    private HttpClient httpClient;
    /**
     * Set only when the reply has a positive content length; closeConnection closes it only if it
     * is set.
     */
    private InputStream inputStream;

    AccompanyErrorSubmitTask(AccompanyMistakeSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays 0 when there is no current user, so the form then sends UserID "0".
        int userID = 0;
        UserInfoEntity userinfo = AccountManager.getInstance().getCurrentUser(activity);
        if (userinfo != null) {
            userID = userinfo.getUserid();
        }
        httpClient = new DefaultHttpClient();
        // Connect timeout 3000 ms and read timeout 10000 ms; a timeout surfaces as an IOException
        // and yields -1.
        httpClient.getParams().setParameter("http.connection.timeout", 3000);
        httpClient.getParams().setParameter("http.socket.timeout", 10000);

        try {
            List list = new ArrayList();
            list.add(new BasicNameValuePair("op", "importerrormusic"));
            // Values are URL-encoded with UTF-8 here, and UrlEncodedFormEntity encodes the pairs
            // again, so on the wire they are encoded twice.
            list.add(new BasicNameValuePair("MusicNo", URLEncoder.encode(activity.accompanyId, "UTF-8")));
            list.add(new BasicNameValuePair("MusicCaption", URLEncoder.encode(activity.accompanyTitle, "UTF-8")));
            list.add(new BasicNameValuePair("ErrorReason", URLEncoder.encode(activity.submitText, "UTF-8")));
            list.add(new BasicNameValuePair("UserID", "" + userID));
            String url = ServerUrls.serviceV2Url + "BzMusicService.aspx";
            Log.d("AccompanyMistakeSubmit", url);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(list));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // Only a 200 status reads the body; any other status falls through to the log and
            // returns -1.
            if ((httpResponse != null) && (httpResponse.getStatusLine().getStatusCode() == 200)) {
                HttpEntity responseEntity = httpResponse.getEntity();
                if (responseEntity != null) {
                    // getContentLength gives -1 when the length is unknown, for example on a
                    // chunked reply; size is then not above 0, parsing is skipped and the result
                    // is -1.
                    long length = responseEntity.getContentLength();
                    int size = (int) length;
                    if (size > 0) {
                        inputStream = responseEntity.getContent();
                        byte[] buffer = new byte[size];
                        // Reads exactly size bytes, one read() call per byte.
                        for (int j = 0; j < buffer.length; j++) {
                            buffer[j] = (byte) inputStream.read();
                        }
                        // The body is already in buffer, so the connection is released before
                        // parsing.
                        closeConnection();
                        XmlParser xmlParser = new XmlParser();
                        ResultStrHandler handler = new ResultStrHandler();
                        xmlParser.parse(handler, buffer);
                        // Server code 1 maps to 0 (success); any other code maps to -1.
                        return handler.getResult().getCode() == 1 ? 0 : -1;
                    }
                }
            }
            Log.d("AccompanyErroSubmit", httpResponse.getStatusLine().getStatusCode() + "");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } catch (UnsupportedCharsetException e) {
        }
        closeConnection();
        return -1;
    }

    /**
     * Shuts down the client's connection manager and closes the stream if one was opened. A
     * failure to close is only printed, so callers never see it.
     */
    private void closeConnection() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        if (inputStream != null)
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Matches the 0 that doInBackground returns for server code 1.
        final int RESULT_SUBMIT_DONE = 0;

        if (result.intValue() == RESULT_SUBMIT_DONE) {
            // Keeps the popup up for at least 1000 ms from submitStartTime. For example, 300 ms
            // elapsed posts a runnable delayed by 700 ms, while 1500 ms elapsed shows the toast at
            // once.
            long elapsedTime = SystemClock.uptimeMillis() - activity.submitStartTime;
            if (elapsedTime < 1000L) {
                new Handler().postDelayed(new ActivityTaskRunnable(this), 1000L - elapsedTime);
            } else
                showSuccessToast();
        } else {
            long elapsedTime = SystemClock.uptimeMillis() - activity.submitStartTime;
            if (elapsedTime < 1000L) {
                new Handler().postDelayed(new RefreshRunnable(this), 1000L - elapsedTime);
            } else
                showFailureToast();
        }
    }

    /**
     * Dismisses the progress popup only while it is showing and the activity is not finishing. It
     * then copies submitText into lastSubmitText and shows the success toast. Any exception is
     * printed, not thrown.
     */
    final void showSuccessToast() {
        try {
            if ((activity.progressPopup != null) && (activity.progressPopup.isShowing()) &&
                    (activity != null) && (!activity.isFinishing())) {
                activity.progressPopup.forceDismiss();
            }
            activity.lastSubmitText = activity.submitText;
            ToastUtils.showShort(activity, "提交问题成功，我们将尽快确认解决。感谢您的支持！");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dismissal check as showSuccessToast, but lastSubmitText is left unchanged before the
     * failure toast.
     */
    final void showFailureToast() {
        try {
            if (activity.progressPopup != null && activity.progressPopup.isShowing() &&
                    activity != null && !activity.isFinishing())
                activity.progressPopup.forceDismiss();
            ToastUtils.showShort(activity, "很遗憾，提交失败...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the submitted values, submitStartTime and the progress popup that this task reads
     * and dismisses.
     */
    final AccompanyMistakeSubmitActivity activity;
}
