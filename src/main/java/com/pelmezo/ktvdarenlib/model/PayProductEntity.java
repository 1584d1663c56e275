/*
 * Holds one K coin product that can be bought: its id, the K coins it gives (kdont) and its yuan
 * price.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * A K coin product that can be bought: its id, the K coins it gives (kdont) and its price in yuan (cny).
 */
public class PayProductEntity implements IUnconfusable {

	private int id;
	/**
	 * The K coins the product gives, under its field name kdont.
	 */
	private int kdont;
	private float cny;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getKdont() {
		return kdont;
	}

	public void setKdont(int kdont) {
		this.kdont = kdont;
	}

	public float getCny() {
		return cny;
	}

	public void setCny(float cny) {
		this.cny = cny;
	}

}
