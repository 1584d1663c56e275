/*
 * Stand-in for the UpYun form-upload SDK's Uploader (the SDK is not served by any registry; a cloud
 * upload service). It sends the form upload itself: a multipart POST of the policy, the signature and
 * the file to http://HOST/BUCKET, with the caller's HttpClient. HOST is UpYun's form API host unless the
 * system property "upyun.api.host" points it elsewhere (a local server, in tests).
 */
package com.upyun.api;

import com.upyun.api.utils.ProgressListener;
import com.upyun.api.utils.UpYunException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.UUID;

public class Uploader {
    private static final String DEFAULT_HOST = "v0.api.upyun.com";

    public static String upload(HttpClient client, String policy, String signature, String bucket,
            String filePath, ProgressListener listener) throws UpYunException {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new UpYunException(20, "file not found: " + filePath);
        }
        String host = System.getProperty("upyun.api.host", DEFAULT_HOST);
        HttpPost post = new HttpPost("http://" + host + "/" + bucket);
        post.setEntity(new FormEntity(policy, signature, file, listener));
        try {
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (status / 100 != 2) {
                throw new UpYunException(status, body);
            }
            return body;
        } catch (IOException e) {
            throw new UpYunException(30, e.toString());
        }
    }

    /** multipart/form-data body that reports its progress while it is written. */
    private static class FormEntity extends AbstractHttpEntity {
        private final byte[] head;
        private final byte[] tail;
        private final File file;
        private final ProgressListener listener;

        FormEntity(String policy, String signature, File file, ProgressListener listener) {
            String boundary = "----upyun" + UUID.randomUUID().toString().replace("-", "");
            StringBuilder sb = new StringBuilder();
            appendField(sb, boundary, "policy", policy);
            appendField(sb, boundary, "signature", signature);
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n");
            sb.append("Content-Type: application/octet-stream\r\n\r\n");
            this.head = sb.toString().getBytes(java.nio.charset.Charset.forName("UTF-8"));
            this.tail = ("\r\n--" + boundary + "--\r\n").getBytes(java.nio.charset.Charset.forName("UTF-8"));
            this.file = file;
            this.listener = listener;
            setContentType("multipart/form-data; boundary=" + boundary);
        }

        private static void appendField(StringBuilder sb, String boundary, String name, String value) {
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n");
            sb.append(value == null ? "" : value).append("\r\n");
        }

        public boolean isRepeatable() {
            return true;
        }

        public long getContentLength() {
            return head.length + file.length() + tail.length;
        }

        public InputStream getContent() throws IOException {
            return new SequenceInputStream(new SequenceInputStream(new ByteArrayInputStream(head),
                    new FileInputStream(file)), new ByteArrayInputStream(tail));
        }

        public void writeTo(OutputStream out) throws IOException {
            long total = getContentLength();
            long sent = 0;
            InputStream in = getContent();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (listener != null) {
                        listener.transferred(total, total - sent, sent);
                    }
                }
                out.flush();
            } finally {
                in.close();
            }
        }

        public boolean isStreaming() {
            return false;
        }
    }
}
