/*
 * Wraps a Volley request so that GET URLs get NetworkManager's common parameters appended and POST
 * form parameters get them merged in. It can also save the raw response bytes to an offline cache
 * file, and it routes the decoded text to the subclass's onSuccess or onError. Callers build it
 * and then call dispatch(tag), which enqueues it on NetworkManager's queue. On a worker thread,
 * parseNetworkResponse decodes the body and writes the cache. Volley then delivers through
 * deliverResponse to handleResponseString, or through deliverError; each shows a short toast when
 * showErrors is set, before calling the subclass callback.
 */
package com.pelmezo.ktvdarenlib.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.CacheFileWriter;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.Map;

public abstract class ApiRequest extends Request
{
    private final String tag = ApiRequest.class.getSimpleName();
    /**
     * Only OVERRIDE and APPEND cause a cache write in parseNetworkResponse; NO_CACHE and any other
     * mode skip it.
     */
    private NetworkManager.CacheMode cacheMode = NetworkManager.CacheMode.NO_CACHE;

    private boolean showErrors = true ;

	private int method ;
    /**
     * The URL as passed in, without common parameters, so the cache file name from
     * NetworkManager.cacheFileName stays the same whatever those parameters hold.
     */
    private String url ;
    /**
     * Despite its name, this holds the form parameters returned by getParams, not HTTP headers.
     */
    private Map<String, String> headers ;

    @Override
    protected void deliverResponse(Object response) {
        handleResponseString((String) response);
    }
	
	public ApiRequest(NetworkManager.CacheMode cacheMode, int method, String url, Map<String, String> params){
        // No error listener is given to Volley, so failures reach only the deliverError override
        // below.
        super(method, RequestSpec.appendCommonParams(method, url), null) ;
		this.cacheMode = cacheMode ;
        this.method = method ;
        this.url = url ;
        // For method 1 this merges the common parameters into the caller's map, so that map is
        // changed in place.
        this.headers = RequestSpec.withCommonParams(method, params);
	}
    
    public ApiRequest(RequestSpec request) {
        // RequestSpec has already put GET parameters into the URL and nulled its map, so params is
        // null for GET.
        this(NetworkManager.CacheMode.NO_CACHE, request.getMethod(), request.getUrl(), request.getParams());
    }



    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
    	
        return headers;
    }
	
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response)
	{
		Response<String> result = null ;
		
		try {
            String resultStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            switch (cacheMode){
                case OVERRIDE:
                    // The raw bytes are written, not the decoded string; OVERRIDE passes 0 and
                    // APPEND passes 1 as CacheFileWriter's last argument.
                    CacheFileWriter.writeRecord(StoragePaths.offlineDataDir, NetworkManager.cacheFileName(url), response.data, 0);
                    break ;
                case APPEND:
                    CacheFileWriter.writeRecord(StoragePaths.offlineDataDir, NetworkManager.cacheFileName(url), response.data, 1);
                    break ;
            }
            result = Response.success(resultStr, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e)
		{
			try
			{
				// Any exception here, a failed cache write included, turns the whole response into
				// a ParseError.
				result = Response.error(new ParseError(e));
			} catch (Exception e1)
			{
			}
		}
		
		return result;
	}
	
	public void deliverError(VolleyError error)
	{
        if(this.shouldShowError()) {
            ToastUtils.showShort(AppContextHolder.appContext, "数据请求失败");
        }
        onError(error) ;
	}
	
	protected void handleResponseString(String response)
	{
        if(response != null) {
            onSuccess(response) ;
        } else {
            if(shouldShowError()) {
                ToastUtils.showShort(AppContextHolder.appContext, "数据为空") ;
            }
            onError(new VolleyError("数据为空"));
        }
    }
	
	public void dispatch(Object tag){
		setTag(tag);
        enqueueRequest();
	}

    private void enqueueRequest() {
        // The URL is rebuilt only for this log line, and any method other than 0 is labelled as
        // post.
        Logger2.warn(method == 0 ? "get url" : "post url", RequestSpec.appendCommonParams(this.method, url));
        NetworkManager.getInstance().getRequestQueue().add(this);
    }

    // 请求失败后是否显示错误信息
    public boolean shouldShowError() {
        return showErrors;
    }

    public void setShowError(boolean showErrors) {
        this.showErrors = showErrors;
    }

    // error 回调
	public abstract void onError(VolleyError error);
	
	public abstract void onSuccess(String response);
}
