package com.pelmezo.ktvdarenlib.download;

import android.util.Log;

import com.pelmezo.ktvdarenlib.download.HttpServerBase.HttpResponse.ResponseStatus;
import com.pelmezo.ktvdarenlib.download.HttpServerBase.HttpResponse.StatusCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves files from the root directories in list order; the first root that can serve a path wins.
 * Handlers registered by MIME type can take over a path.
 */
public class MediaHttpServer extends HttpServerBase {
    public static final List<String> indexFiles = new DefaultIndexFiles();
    private static final Map<String, String> mimeTypes = new MimeTypeTable();
    /**
     * Static, so handlers are shared by every server instance. The key is the MIME type from
     * getMimeTypeForFile.
     */
    private static Map<String, FileServeHandler> uriHandlers = new HashMap();
    private final boolean quiet;
    protected List<File> rootDirs;

    public void init() {
    }

    /**
     * A path counts as servable when the file exists under this root. Otherwise the handler for
     * its MIME type decides, so a handler can serve paths with no file on disk.
     */
    private boolean canServeUri(String str, File file) {
        Log.d("MediaHttpServer", "method:canServeUri");
        boolean z = new File(file, str).exists();
        if (!z) {
            FileServeHandler fileServeHandler = (FileServeHandler) uriHandlers.get(getMimeTypeForFile(str));
            if (fileServeHandler != null) {
                z = fileServeHandler.canServe(str, file);
            }
        }
        return z;
    }

    protected HttpResponse forbiddenResponse(String str) {
        return newFixedLengthResponse(ResponseStatus.FORBIDDEN, "text/plain", "FORBIDDEN: " + str);
    }

    protected HttpResponse internalErrorResponse(String str) {
        return newFixedLengthResponse(ResponseStatus.INTERNAL_ERROR, "text/plain", "INTERNAL ERROR: " + str);
    }

    /**
     * Uses the text after the last dot, lowercased: "a/b.MP4" looks up "mp4". With no dot or an
     * unknown extension the result is application/octet-stream.
     */
    private String getMimeTypeForFile(String str) {
        Log.d("MediaHttpServer", "method:getMimeTypeForFile");
        int lastIndexOf = str.lastIndexOf('.');
        String str2 = null;
        if (lastIndexOf >= 0) {
            str2 = (String) mimeTypes.get(str.substring(lastIndexOf + 1).toLowerCase());
        }
        if (str2 == null) {
            return "application/octet-stream";
        }
        return str2;
    }

    protected HttpResponse notFoundResponse() {
        return newFixedLengthResponse(ResponseStatus.NOT_FOUND, "text/plain", "Error 404, file not found.");
    }

    /**
     * The root list is copied, so later changes to the caller's list do not change the roots. init
     * runs last, after the fields are set.
     */
    public MediaHttpServer(String str, int i, List<File> list, boolean z) {
        super(str, i);
        this.quiet = z;
        this.rootDirs = new ArrayList(list);
        init();
    }

    /**
     * Every fixed-length response advertises byte-range support.
     */
    @Override
    public HttpResponse newFixedLengthResponse(StatusCode statusCode, String str, String str2) {
        Log.d("MediaHttpServer", "method:newFixedLengthResponse");
        HttpResponse newFixedLengthResponse = super.newFixedLengthResponse(statusCode, str, str2);
        newFixedLengthResponse.addHeader("Accept-Ranges", "bytes");
        return newFixedLengthResponse;
    }

    private HttpResponse respond(Map<String, String> map, HttpSession httpSession, String str) {
        Log.d("MediaHttpServer", "method:respond");
        String trim = str.trim();
        boolean z = false;
        // Separators are normalized and the query is dropped before the "../" check, so the check
        // sees only the path in one form.
        String replace = trim.replace(File.separatorChar, '/');
        if (replace.indexOf('?') >= 0) {
            replace = replace.substring(0, replace.indexOf('?'));
        }
        if (replace.contains("../")) {
            return forbiddenResponse("Won't serve ../ for security reasons.");
        }
        File file = null;
        int i = 0;
        // try each root directory until one of them can serve the path
        while (!z && i < this.rootDirs.size()) {
            file = (File) this.rootDirs.get(i);
            z = canServeUri(replace, file);
            i++;
        }
        if (!z) {
            return notFoundResponse();
        }
        File file2 = new File(file, replace);
        // A directory requested without a trailing slash is redirected to the slash form. This
        // happens before the method check.
        if (file2.isDirectory() && !replace.endsWith("/")) {
            String str2 = replace + "/";
            HttpResponse newFixedLengthResponse = newFixedLengthResponse(ResponseStatus.REDIRECT, "text/html", "<html><body>Redirected: <a href=\"" + str2 + "\">" + str2 + "</a></body></html>");
            newFixedLengthResponse.addHeader("Location", str2);
            return newFixedLengthResponse;
        }
        HttpMethod method = httpSession.getMethod();
        // Only GET, POST and HEAD get past this point.
        if (!HttpMethod.GET.equals(method) && !HttpMethod.POST.equals(method) && !HttpMethod.HEAD.equals(method)) {
            return forbiddenResponse("forbidden access.");
        }
        if (file2.isDirectory()) {
            return forbiddenResponse("No directory listing.");
        }
        String mimeTypeForFile = getMimeTypeForFile(replace);
        FileServeHandler fileServeHandler = (FileServeHandler) uriHandlers.get(mimeTypeForFile);
        HttpResponse response;
        // The handler is used only if it still accepts the path under the root that matched.
        // Otherwise the file is served directly.
        if (fileServeHandler == null || !fileServeHandler.canServe(replace, file)) {
            response = serveFile(replace, map, file2, mimeTypeForFile);
        } else {
            response = fileServeHandler.serve(replace, map, httpSession, file2, mimeTypeForFile);
            // A forward restarts resolution with the forwarded key and headers, one recursion per
            // forward.
            if (response != null && (response instanceof ParamRequest)) {
                ParamRequest forward = (ParamRequest) response;
                return respond(forward.getHeaders(), httpSession, forward.getRequestKey());
            }
        }
        // A handler returning null is reported as 404.
        if (response == null) {
            response = notFoundResponse();
        }
        return response;
    }

    @Override
    public HttpResponse serve(HttpSession httpSession) {
        HttpResponse internalErrorResponse;
        Log.d("MediaHttpServer", "method:serve");
        Map headers = httpSession.getHeaders();
        Map parameters = httpSession.getParameters();
        String uri = httpSession.getUri();
        if (!this.quiet) {
            Log.d("MediaHttpServer", httpSession.getMethod() + " '" + uri + "' ");
            for (String str : (Set<String>) headers.keySet()) {
                Log.d("MediaHttpServer", "  HDR: '" + str + "' = '" + ((String) headers.get(str)) + "'");
            }
            for (String str2 : (Set<String>) parameters.keySet()) {
                Log.d("MediaHttpServer", "  PRM: '" + str2 + "' = '" + ((String) parameters.get(str2)) + "'");
            }
        }
        for (File file : this.rootDirs) {
            if (!file.isDirectory()) {
                internalErrorResponse = internalErrorResponse("given path is not a directory (" + file + ").");
                return internalErrorResponse;
            }
        }
        // Handlers and serveFile get the headers read-only.
        internalErrorResponse = respond(Collections.unmodifiableMap(headers), httpSession, uri);
        return internalErrorResponse;
    }

    /**
     * The ETag is the hex hashCode of absolute path + lastModified + length, so it changes when
     * the time or size changes. The returned response status depends on the Range, If-Range and
     * If-None-Match headers.
     */
    HttpResponse serveFile(String str, Map<String, String> map, File file, String str2) {
        Log.d("MediaHttpServer", "method:serveFile");
        try {
            File file2 = file;
            long j = 0;
            long j2 = -1;
            String hexString = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + file.length()).hashCode());
            String str3 = (String) map.get("range");
            if (str3 != null && str3.startsWith("bytes=")) {
                String substring = str3.substring("bytes=".length());
                int indexOf = substring.indexOf('-');
                // "bytes=100-199" gives start 100 and end 199. In "bytes=100-" the end fails to
                // parse, so start stays 100 and end stays -1, meaning to end of file. "bytes=-500"
                // has the dash at 0, so it is served from byte 0.
                if (indexOf > 0) {
                    try {
                        j = Long.parseLong(substring.substring(0, indexOf));
                        j2 = Long.parseLong(substring.substring(indexOf + 1));
                    } catch (NumberFormatException unused) {
                    }
                } else {
                    j = 0;
                }
            }
            String str4 = (String) map.get("if-range");
            // If-Range passes when absent or equal to the ETag. If-None-Match matches on "*" or
            // the ETag.
            boolean z = str4 == null || hexString.equals(str4);
            String str5 = (String) map.get("if-none-match");
            boolean z2 = str5 != null && (str5.equals("*") || str5.equals(hexString));
            long length = file2.length();
            // A range is served only if If-Range passes and the start lies inside the file. A
            // matching If-None-Match still wins and gives 304.
            if (z && str3 != null && j >= 0 && j < length) {
                if (z2) {
                    HttpResponse newFixedLengthResponse = newFixedLengthResponse(ResponseStatus.NOT_MODIFIED, str2, "");
                    newFixedLengthResponse.addHeader("ETag", hexString);
                    return newFixedLengthResponse;
                }
                // For a 1000-byte file and "bytes=100-": end 999, length 900, Content-Range "bytes
                // 100-999/1000".
                if (j2 < 0 || j2 >= length) {
                    j2 = length - 1;
                }
                long j3 = (j2 - j) + 1;
                if (j3 < 0) {
                    j3 = 0;
                }
                FileInputStream fileInputStream = new FileInputStream(file2);
                fileInputStream.skip(j);
                HttpResponse newFixedLengthResponse2 = newFixedLengthResponse(ResponseStatus.PARTIAL_CONTENT, str2, fileInputStream, j3);
                newFixedLengthResponse2.addHeader("Accept-Ranges", "bytes");
                newFixedLengthResponse2.addHeader("Content-Length", "" + j3);
                newFixedLengthResponse2.addHeader("Content-Range", "bytes " + j + "-" + j2 + "/" + length);
                newFixedLengthResponse2.addHeader("ETag", hexString);
                return newFixedLengthResponse2;
            } else if (z && str3 != null && j >= length) {
                HttpResponse newFixedLengthResponse3 = newFixedLengthResponse(ResponseStatus.RANGE_NOT_SATISFIABLE, "text/plain", "");
                newFixedLengthResponse3.addHeader("Content-Range", "bytes */" + length);
                newFixedLengthResponse3.addHeader("ETag", hexString);
                return newFixedLengthResponse3;
            } else if (str3 == null && z2) {
                HttpResponse newFixedLengthResponse4 = newFixedLengthResponse(ResponseStatus.NOT_MODIFIED, str2, "");
                newFixedLengthResponse4.addHeader("ETag", hexString);
                return newFixedLengthResponse4;
            } else if (!z && z2) {
                HttpResponse newFixedLengthResponse5 = newFixedLengthResponse(ResponseStatus.NOT_MODIFIED, str2, "");
                newFixedLengthResponse5.addHeader("ETag", hexString);
                return newFixedLengthResponse5;
            } else {
                HttpResponse newFixedFileResponse = newFixedFileResponse(file2, str2);
                newFixedFileResponse.addHeader("Content-Length", "" + length);
                newFixedFileResponse.addHeader("ETag", hexString);
                return newFixedFileResponse;
            }
        } catch (IOException unused2) {
            return forbiddenResponse("Reading file failed.");
        }
    }

    private HttpResponse newFixedFileResponse(File file, String str) throws FileNotFoundException {
        Log.d("MediaHttpServer", "method:newFixedFileResponse");
        HttpResponse newFixedLengthResponse = newFixedLengthResponse(ResponseStatus.OK, str, new FileInputStream(file), (int) file.length());
        newFixedLengthResponse.addHeader("Accept-Ranges", "bytes");
        return newFixedLengthResponse;
    }
}
