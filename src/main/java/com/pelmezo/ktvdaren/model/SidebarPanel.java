/*
 * Base for sidebar panels that hold a context and an inflated SidebarFrameLayout. Subclasses set
 * up in init, fill their views from a ClientConfig in bind, and react in onShow and onHide.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.pelmezo.ktvdarenlib.model.ClientConfig;

public abstract class SidebarPanel {
	private Context context;
	private SidebarFrameLayout content;
	
	public SidebarPanel(Context context, Bundle data) {
		this.context = context;
		// init runs inside this constructor, before subclass field initializers run, so those
		// initializers can overwrite fields that init assigned.
		init(context, data);
	}
	
	public View inflateContent(int layout) {
		if(context != null) {
			content = (SidebarFrameLayout)LayoutInflater.from(context).inflate(layout, null);
		}
		return content;
	}
	
	public SidebarFrameLayout getContentView() {
		return content;
	}
	
	public Context getContext() {
		return context;
	}
	
	public abstract void init(Context context, Bundle data);	
	
	public abstract void bind(ClientConfig ccfg);
	public abstract int getItemType();
	
	protected abstract void onShow();
	protected abstract void onHide();
	public void onStateChanged(int state) {}
}
