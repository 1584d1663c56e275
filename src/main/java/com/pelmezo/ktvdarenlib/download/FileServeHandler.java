package com.pelmezo.ktvdarenlib.download;

import com.pelmezo.ktvdarenlib.download.HttpServerBase.HttpResponse;
import com.pelmezo.ktvdarenlib.download.HttpServerBase.HttpSession;

import java.io.File;
import java.util.Map;

/**
 * Per-MIME-type handler. canServe is asked before serve. serve may return null (404) or a
 * ParamRequest (a forward).
 */
public interface FileServeHandler {
    boolean canServe(String uri, File rootDir);

    HttpResponse serve(String uri, Map<String, String> headers, HttpSession session, File file, String mimeType);
}
