/*
 * Holds four plain strings filled by their setters. The upload-side getters read the same fields
 * under other names, so each upload value is stored only once.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * Where a file is uploaded to the cloud store (tagGetFileToUpYunPath): the upload path (street), the
 * bucket (province, FileSpace), the form key (city, FileKey) and the host address (postcode).
 */
public class AddressInfo {

	private String street;
	private String province;
	private String city;
	private String postcode;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getBucketName() {
		return province;
	}

	/**
	 * getSecretKey and getPolicy both return the city field, so setCity changes both.
	 */
	public String getSecretKey() {
		return city;
	}

	public String getPolicy() {
		return city;
	}

	/**
	 * getPath, getUploadPath and getStreet all read the street field.
	 */
	public String getPath() {
		return street;
	}

	public String getUploadPath() {
		return street;
	}

	/**
	 * Reads the postcode field.
	 */
	public String getUrl() {
		return postcode;
	}

}
