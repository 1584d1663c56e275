/*
 * Serves files from an ordered list of root directories over HTTP, on top of HttpServerBase. serve
 * logs the request unless quiet is set, answers 500 if any root is not a directory, then hands off
 * to respond. respond strips the query, refuses paths containing ../, takes the first root that
 * can serve the path, redirects directories that lack a trailing slash and accepts only GET, POST
 * and HEAD. A file then goes either to the FileServeHandler registered in the static uriHandlers
 * map for its MIME type, which may forward to another URI, or to serveFile, which answers byte
 * ranges and ETag checks.
 */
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

public class MediaHttpServer extends HttpServerBase {
    public static final List<String> indexFiles = new DefaultIndexFiles();
    /**
     * Looked up by lowercased file extension in getMimeTypeForFile.
     */
    private static final Map<String, String> mimeTypes = new MimeTypeTable();
    /**
     * Keyed by MIME type and static, so every server instance shares the same handlers.
     */
    private static Map<String, FileServeHandler> uriHandlers = new HashMap();
    private final boolean quiet;
    /**
     * Copied from the constructor argument and searched in list order; the first root that can
     * serve a path wins.
     */
    protected List<File> rootDirs;

    /**
     * Called as the last constructor step, so an override runs before any field initializers of a
     * subclass have run.
     */
    public void init() {
    }

    private boolean canServeUri(String uri, File rootDir) {
        Log.d("MediaHttpServer", "method:canServeUri");
        // An existing file or directory under the root is enough; otherwise the handler for the
        // path's MIME type may still claim a path with no file behind it.
        boolean canServe = new File(rootDir, uri).exists();
        if (!canServe) {
            FileServeHandler fileServeHandler = uriHandlers.get(getMimeTypeForFile(uri));
            if (fileServeHandler != null) {
                canServe = fileServeHandler.canServe(uri, rootDir);
            }
        }
        return canServe;
    }

    protected HttpResponse forbiddenResponse(String message) {
        return newFixedLengthResponse(ResponseStatus.FORBIDDEN, "text/plain", "FORBIDDEN: " + message);
    }

    protected HttpResponse internalErrorResponse(String message) {
        return newFixedLengthResponse(ResponseStatus.INTERNAL_ERROR, "text/plain", "INTERNAL ERROR: " + message);
    }

    private String getMimeTypeForFile(String uri) {
        Log.d("MediaHttpServer", "method:getMimeTypeForFile");
        // The last dot anywhere in the path counts, so /a.b/song yields the extension b/song,
        // finds no entry and falls back to application/octet-stream, while /x/Song.MP3 looks up
        // mp3.
        int dot = uri.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0) {
            mimeType = mimeTypes.get(uri.substring(dot + 1).toLowerCase());
        }
        if (mimeType == null) {
            return "application/octet-stream";
        }
        return mimeType;
    }

    protected HttpResponse notFoundResponse() {
        return newFixedLengthResponse(ResponseStatus.NOT_FOUND, "text/plain", "Error 404, file not found.");
    }

    public MediaHttpServer(String hostname, int port, List<File> roots, boolean quiet) {
        super(hostname, port);
        this.quiet = quiet;
        this.rootDirs = new ArrayList(roots);
        init();
    }

    @Override
    public HttpResponse newFixedLengthResponse(StatusCode status, String mimeType, String text) {
        Log.d("MediaHttpServer", "method:newFixedLengthResponse");
        // Every text response, errors included, gets Accept-Ranges; the stream-based responses in
        // serveFile and newFixedFileResponse use another overload and add the header themselves.
        HttpResponse response = super.newFixedLengthResponse(status, mimeType, text);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    private HttpResponse respond(Map<String, String> headers, HttpSession session, String uri) {
        Log.d("MediaHttpServer", "method:respond");
        String trimmed = uri.trim();
        boolean found = false;
        // Separators become / first, so the ../ check below sees only one separator form.
        String path = trimmed.replace(File.separatorChar, '/');
        // Only the part before the first ? is used as a file path.
        if (path.indexOf('?') >= 0) {
            path = path.substring(0, path.indexOf('?'));
        }
        // Any path holding ../, such as /music/../secret, is refused before the file system is
        // touched.
        if (path.contains("../")) {
            return forbiddenResponse("Won't serve ../ for security reasons.");
        }
        File root = null;
        int i = 0;
        // try each root directory until one of them can serve the path
        while (!found && i < this.rootDirs.size()) {
            root = this.rootDirs.get(i);
            found = canServeUri(path, root);
            i++;
        }
        // Also reached when rootDirs is empty.
        if (!found) {
            return notFoundResponse();
        }
        // root is the directory that matched, because the loop stops right after found becomes
        // true.
        File file = new File(root, path);
        // Runs before the method check, so /music naming a directory is redirected to /music/ for
        // any HTTP method.
        if (file.isDirectory() && !path.endsWith("/")) {
            String location = path + "/";
            HttpResponse redirect = newFixedLengthResponse(ResponseStatus.REDIRECT, "text/html", "<html><body>Redirected: <a href=\"" + location + "\">" + location + "</a></body></html>");
            redirect.addHeader("Location", location);
            return redirect;
        }
        HttpMethod method = session.getMethod();
        if (!HttpMethod.GET.equals(method) && !HttpMethod.POST.equals(method) && !HttpMethod.HEAD.equals(method)) {
            return forbiddenResponse("forbidden access.");
        }
        // A directory path that already ends in / is refused; indexFiles is not consulted here.
        if (file.isDirectory()) {
            return forbiddenResponse("No directory listing.");
        }
        String mimeType = getMimeTypeForFile(path);
        FileServeHandler fileServeHandler = uriHandlers.get(mimeType);
        HttpResponse response;
        // Without a handler, or when the handler declines the path, the file is served directly by
        // serveFile.
        if (fileServeHandler == null || !fileServeHandler.canServe(path, root)) {
            response = serveFile(path, headers, file, mimeType);
        } else {
            response = fileServeHandler.serve(path, headers, session, file, mimeType);
            // A ParamRequest is a forward: its request key runs through respond as a new URI with
            // its own headers, so it passes the ../, root and method checks again.
            if (response != null && (response instanceof ParamRequest)) {
                ParamRequest forward = (ParamRequest) response;
                return respond(forward.getHeaders(), session, forward.getRequestKey());
            }
        }
        // A handler may return null, which becomes a 404.
        if (response == null) {
            response = notFoundResponse();
        }
        return response;
    }

    @Override
    public HttpResponse serve(HttpSession session) {
        Log.d("MediaHttpServer", "method:serve");
        Map headers = session.getHeaders();
        Map parameters = session.getParameters();
        String uri = session.getUri();
        if (!this.quiet) {
            Log.d("MediaHttpServer", session.getMethod() + " '" + uri + "' ");
            // headers and parameters come back as raw maps, so keys and values are cast to String
            // here.
            for (String name : (Set<String>) headers.keySet()) {
                Log.d("MediaHttpServer", "  HDR: '" + name + "' = '" + ((String) headers.get(name)) + "'");
            }
            for (String name : (Set<String>) parameters.keySet()) {
                Log.d("MediaHttpServer", "  PRM: '" + name + "' = '" + ((String) parameters.get(name)) + "'");
            }
        }
        // Checked on every request: one root that is missing or is a plain file turns every
        // request into a 500, even one that another root could serve.
        for (File file : this.rootDirs) {
            if (!file.isDirectory()) {
                return internalErrorResponse("given path is not a directory (" + file + ").");
            }
        }
        // Handlers and serveFile get a read-only view of the session headers.
        return respond(Collections.unmodifiableMap(headers), session, uri);
    }

    HttpResponse serveFile(String uri, Map<String, String> headers, File file, String mimeType) {
        Log.d("MediaHttpServer", "method:serveFile");
        try {
            long startFrom = 0;
            long endAt = -1;
            // The tag is the hex hash of path, modification time and length, so a change in either
            // of the last two normally gives a new tag.
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + file.length()).hashCode());
            // Headers are read by lowercase names.
            String range = headers.get("range");
            if (range != null && range.startsWith("bytes=")) {
                String rangeSpec = range.substring("bytes=".length());
                int minus = rangeSpec.indexOf('-');
                // Traces: bytes=100-199 gives 100 and 199; bytes=100- sets startFrom to 100, then
                // fails on the empty end, so endAt stays -1 and means end of file; bytes=-500 has
                // its dash at index 0 and starts at 0.
                if (minus > 0) {
                    try {
                        startFrom = Long.parseLong(rangeSpec.substring(0, minus));
                        endAt = Long.parseLong(rangeSpec.substring(minus + 1));
                    } catch (NumberFormatException unused) {
                    }
                } else {
                    startFrom = 0;
                }
            }
            String ifRange = headers.get("if-range");
            // A missing If-Range counts as a match; a present one must equal the ETag exactly, so
            // a date value never matches.
            boolean ifRangeMatches = ifRange == null || etag.equals(ifRange);
            String ifNoneMatch = headers.get("if-none-match");
            boolean ifNoneMatchMatches = ifNoneMatch != null && (ifNoneMatch.equals("*") || ifNoneMatch.equals(etag));
            long length = file.length();
            // In the range branch If-None-Match is checked first, so a matching tag gives 304 even
            // for a range request.
            if (ifRangeMatches && range != null && startFrom >= 0 && startFrom < length) {
                if (ifNoneMatchMatches) {
                    HttpResponse response = newFixedLengthResponse(ResponseStatus.NOT_MODIFIED, mimeType, "");
                    response.addHeader("ETag", etag);
                    return response;
                }
                // Example: a length of 1000 and bytes=100- clamp endAt to 999, so newLen is 900
                // and Content-Range reads bytes 100-999/1000.
                if (endAt < 0 || endAt >= length) {
                    endAt = length - 1;
                }
                long newLen = (endAt - startFrom) + 1;
                // An end before the start, such as bytes=500-100, yields a zero-length body
                // instead of a negative length.
                if (newLen < 0) {
                    newLen = 0;
                }
                FileInputStream fileInputStream = new FileInputStream(file);
                // The stream is positioned at startFrom so the body carries only the newLen bytes
                // from there.
                fileInputStream.skip(startFrom);
                HttpResponse response = newFixedLengthResponse(ResponseStatus.PARTIAL_CONTENT, mimeType, fileInputStream, newLen);
                response.addHeader("Accept-Ranges", "bytes");
                response.addHeader("Content-Length", "" + newLen);
                response.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + length);
                response.addHeader("ETag", etag);
                return response;
            } else if (ifRangeMatches && range != null && startFrom >= length) {
                HttpResponse response = newFixedLengthResponse(ResponseStatus.RANGE_NOT_SATISFIABLE, "text/plain", "");
                response.addHeader("Content-Range", "bytes */" + length);
                response.addHeader("ETag", etag);
                return response;
            } else if (range == null && ifNoneMatchMatches) {
                HttpResponse response = newFixedLengthResponse(ResponseStatus.NOT_MODIFIED, mimeType, "");
                response.addHeader("ETag", etag);
                return response;
            } else if (!ifRangeMatches && ifNoneMatchMatches) {
                HttpResponse response = newFixedLengthResponse(ResponseStatus.NOT_MODIFIED, mimeType, "");
                response.addHeader("ETag", etag);
                return response;
            } else {
                // Plain 200 with the whole file, also reached for a range whose If-Range failed.
                HttpResponse response = newFixedFileResponse(file, mimeType);
                response.addHeader("Content-Length", "" + length);
                response.addHeader("ETag", etag);
                return response;
            }
        } catch (IOException unused) {
            return forbiddenResponse("Reading file failed.");
        }
    }

    /**
     * Full-file 200 response read from a new FileInputStream over the whole file.
     */
    private HttpResponse newFixedFileResponse(File file, String mimeType) throws FileNotFoundException {
        Log.d("MediaHttpServer", "method:newFixedFileResponse");
        HttpResponse response = newFixedLengthResponse(ResponseStatus.OK, mimeType, new FileInputStream(file), (int) file.length());
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }
}
