/*
 * Generic holder for one JSON reply, filled through its setters and read through its getters.
 * Because getCode comes from CodeHolder, code that only knows that interface can check for the
 * expired-session code without knowing the payload type T.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.network.CodeHolder;

/**
 * A JSON reply of the API: code (2 means the session expired), result (0 means success), a
 * message, the payload and, for paged lists, the total count.
 */
public class REntity<T> implements CodeHolder, IUnconfusable {

	/**
	 * Code, result and total are ints, so each reads as 0 until its setter runs.
	 */
	private int code;
	private int result;
	private String msg;
	private T data;
	private int total;

	@Override
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
