/*
 * Describes one API call: method (0 GET, 1 POST), final URL, form parameters and a fastjson
 * TypeReference, built through RequestBuilder. For GET, build URL-encodes the parameters into the
 * query string and nulls the map; for POST the map is kept for the form body. The static helpers
 * add NetworkManager's common parameters: appended to the URL for GET, merged into the map for
 * POST. ApiRequest calls both helpers when it is constructed.
 */
package com.pelmezo.ktvdarenlib.network;

import android.util.Log;

import com.alibaba.fastjson.TypeReference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 将一些常用的请求封装
 */
public class RequestSpec {

    // 请求方式
    private int method ;
    // 请求 url
    private String url ;
    // 请求参数
    private Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private TypeReference<?> parser ;

    /**
     * Private, so instances come only from RequestBuilder.
     */
    private RequestSpec() {}

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public TypeReference<?> getParser() {
        return parser;
    }

    /**
     * Each builder owns one RequestSpec and build returns that same object, so later addParam
     * calls on the builder change the spec already returned.
     */
    public static class RequestBuilder {
        private String charset = "UTF-8";
        private RequestSpec request ;

        private String baseUrl ;
        private String path ;
        private String suffix ;


        public RequestBuilder(String charset, int method, String baseUrl, String path, String suffix) {
            this.charset = charset;
            this.baseUrl = baseUrl;
            // A null path becomes empty, so baseUrl and suffix join directly.
            this.path = path ==  null ? "" : path;
            this.suffix = suffix;
            request = new RequestSpec();
            request.method = method ;
        }

        public RequestBuilder(int method, String baseUrl, String path, String suffix) {
            this("UTF-8", method, baseUrl, path, suffix);
        }

        public RequestBuilder(String baseUrl, String path, String suffix) {
            this("UTF-8", 0, baseUrl, path, suffix);
        }

        public RequestBuilder addParam(String name, String value) {
            // Null values are dropped rather than sent; the int and long overloads always add.
            if (value != null) {
                request.params.put(name, value);
            }
            return this;
        }

        public RequestBuilder addParam(String name, int value) {
            request.params.put(name, value + "");
            return this;
        }

        public RequestBuilder addParam(String name, long value) {
            request.params.put(name, value + "");
            return this;
        }

        public RequestBuilder setParser(TypeReference<?> parser) {
            request.parser = parser ;
            return this;
        }

        public synchronized RequestSpec build() {
            String url = this.baseUrl + (this.path == null ? "" : this.path) + this.suffix;
            switch (request.method){
                case 0:
                    url = appendQuery(url, request.params, this.charset);
                    // Nulling the map means ApiRequest gets null params for GET and sends no form
                    // body.
                    request.params = null ;
                    break ;
                case 1:
                    break ;
            }
            request.url = url ;
            return request;
        }
    }

    /**
     * get 方式拼接参数
     * @param url 访问的服务器地址
     * @param params 拼接参数
     * @param charset 编码
     * @return 拼接后的url，编码不支持时为null
     */
    public static String appendQuery(String url, Map<String, String> params, String charset) {
        // Keys go in as they are and only values are encoded with the given charset. An empty or
        // null map returns the URL unchanged, and an unsupported charset returns null.
        try {
            if (null != params && !params.isEmpty()) {
                boolean first = true;
                StringBuilder builder = new StringBuilder();
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (!first) {
                        builder = builder.append('&');
                    } else {
                        first = false;
                    }

                    builder = builder.append(entry.getKey());
                    builder = builder.append('=');
                    builder = builder.append(URLEncoder.encode(entry.getValue(), charset));
                }

                String query = builder.toString();
                if (!"".equals(query)) {
                    url = url + "?" + query;
                }
            }

            return url;
        } catch (UnsupportedEncodingException e) {
            Log.w("Encoding not supported: " + charset, e);
            return null;
        }
    }

    public static String appendCommonParams(int method, String url) {
        switch (method) {
            case 0:
                try {
                    char separator = '?';
                    if (url.indexOf("?") > 0) {
                        separator = '&';
                    }

                    boolean first = true;
                    StringBuilder builder = new StringBuilder();
                    Iterator<Map.Entry<String, String>> iterator = NetworkManager.getInstance().getCommonParams().entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();

                        if (!first) {
                            builder.append('&');
                        } else {
                            builder.append(separator);
                            first = false;
                        }

                        // Keys and values are always encoded as UTF-8 here, whatever charset the
                        // builder used.
                        builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                        builder.append('=');
                        builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }

                    url = url + builder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                break;
            default:
                // Methods other than 0 and 1 give a null URL.
                url = null ;
                break;
        }
        return url ;
    }

    public static Map<String, String> withCommonParams(int method, Map<String, String> params) {
        switch (method) {
            case 1:
                if(params == null) {
                    params = NetworkManager.getInstance().getCommonParams();
                } else {
                    // putAll lets a common parameter replace a caller value with the same name,
                    // and the caller's map is changed in place.
                    params.putAll(NetworkManager.getInstance().getCommonParams());
                }
                break;
            default:
                break;
        }
        return params;
    }

}
