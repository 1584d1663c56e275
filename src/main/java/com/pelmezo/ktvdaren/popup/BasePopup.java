/*
 * Gives popups a common dismiss method, empty here, that subclasses override and chain to.
 */
package com.pelmezo.ktvdaren.popup;

/**
 * 提供各类弹出窗口的基类
 */
public class BasePopup {
	public void dismiss() {}
}
