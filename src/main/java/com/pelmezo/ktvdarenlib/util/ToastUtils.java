/*
 * Shows a single reusable, centered Toast from any thread. show and cancel compare the current
 * thread with the main thread id captured at class load. On the main thread they run showNow or
 * cancelNow directly; on any other thread they post a task to a handler on the main looper.
 * showNow keeps the Toast only through a weak reference, so it is reused while still reachable and
 * rebuilt once collected.
 */
package com.pelmezo.ktvdarenlib.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * 全局Toast
 *
 */
public class ToastUtils {
	
	private static Handler handler;
	
    private static WeakReference<Toast> cachedToast = null;

	/**
	 * 主线程ID
	 * <br>
	 * 初始化后是保持不变的
	 */
	private static long mainThreadId;

	
	static{
		handler = new Handler(Looper.getMainLooper());
		mainThreadId = Looper.getMainLooper().getThread().getId();
	}
	
	/**
	 * 显示Toast
	 * <br>
	 * （可能会在新的线程中被调用）需要更新UI线程
	 */
	public static void show(Context ctx, CharSequence tex, int duration){
		long currentThreadId = Thread.currentThread().getId();
		
		if(currentThreadId == mainThreadId){
			showNow(ctx, tex ,duration);
		}
		else{
			handler.post(new ToastShowTask(ctx, tex, duration));
		}
	}
	
	/**
	 * 显示Toast
	 * （短时间显示）
	 * <br>
	 * （可能会在新的线程中被调用）需要更新UI线程
	 */
	public static void showShort(Context ctx, CharSequence tex){
		if(ctx==null || !ContextUtils.isAvailable(ctx)){
			return;
		}

		// An Activity is swapped for its Application, so the cached Toast and its inflated view
		// are built from the application context.
		if(ctx instanceof Activity){
			Activity activ = (Activity)ctx;
			show(activ.getApplication(), tex, Toast.LENGTH_SHORT);
		}
		else{
			show(ctx, tex, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 显示Toast
	 * （长时间显示）
	 * <br>
	 * （可能会在新的线程中被调用）需要更新UI线程
	 */
	public static void showLong(Context ctx, CharSequence tex){
		if(ctx==null || !ContextUtils.isAvailable(ctx)){
			return;
		}

		if(ctx instanceof Activity){
			Activity activ = (Activity)ctx;
			show(activ.getApplication(), tex, Toast.LENGTH_LONG);
		}
		else{
			show(ctx, tex, Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * 取消当前的Toast
	 */
	public static void cancel(){
		long currentThreadId = Thread.currentThread().getId();
		
		if(currentThreadId == mainThreadId){
			cancelNow();
		}
		else{
			handler.post(new ToastCancelTask());
		}
	}
	
	
	/**
	 * 显示Toast的实际方法 
	 */
	static synchronized void showNow(Context ctx, CharSequence tex, int duration){

		// Reuse changes only the text and duration, and the context passed on later calls is not
		// used. The cast works because the view set below is a TextView.
		if (cachedToast != null) {
            Toast toast = cachedToast.get();
            if (toast != null) {
                ((TextView) toast.getView()).setText(tex);
                toast.setDuration(duration);
                toast.show();
                return;
            }
        }

        TextView view = (TextView) LayoutInflater.from(ctx).inflate(com.pelmezo.ktvdaren.R.layout.ktvdarenlib_global_toast, null);
        view.setText(tex);
        
        // Padding scales with screen density relative to 1.5: a density of 3.0 gives 48 pixels,
        // and 2.625 gives 42 after truncation.
        int density = (int) (24 * (ctx.getResources().getDisplayMetrics().density / 1.5f));
        view.setPadding(density, density, density, density);
        
        Toast toast = new Toast(ctx);
        toast.setDuration(duration);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        cachedToast = new WeakReference<Toast>(toast);
        
        toast.show();
        
	}
	
	/**
	 * 取消Toast显示的实际方法 
	 */
    static synchronized void cancelNow(){
        // Does nothing when no Toast has been shown yet or the weak reference has been cleared.
        if (cachedToast != null) {
            Toast toast = cachedToast.get();
            if (toast != null) {
                toast.cancel();
            }
        }
	}
	
}
