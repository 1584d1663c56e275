/*
 * Holds one area advertisement read from XML by Simple XML, which fills the annotated fields
 * directly and ignores unknown elements because strict is false. The image path and link arrive as
 * strings. Each string has a companion ImageSource field that is not mapped, stays null after
 * parsing, and is built from the stored string on the first getter call. The string setters keep
 * both forms in step by parsing at once, while the ImageSource setters replace only the parsed
 * form.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="AreaAdModel", strict = false)
public class LocationAdsEntity implements IUnconfusable, Serializable {
//	<Rid>-916095006</Rid> 识别码
	@Element
	private int AreaAdId;//	<AreaAdId>12</AreaAdId>
	@Element(name = "ImgPath")
	private String strImgPath;
	@Element(name = "Url")
	private String strUrl;
	@Element(required = false)
	private String Province;//	<Province>广西</Province>
	@Element(required = false)
	private String City;//	<City>窦娥</City>
	@Element(required = false)
	private String Country;//	<Country>中国</Country>
	@Element(required = false)
	private String AdSort;//	<AdSort>10</AdSort>
	
	/**
	 * Cache for the parsed image path. Calling setImgPath with null makes the next getImgPath
	 * parse strImgPath again.
	 */
	private ImageSource ImgPath;
	public void setImgPath(ImageSource path) {
		ImgPath = path;
	}
	public ImageSource getImgPath() {
		if(ImgPath==null){
			ImgPath=ImageSource.parse(getStrImgPath());
		}
		return ImgPath;
	}
	public void setStrImgPath(String path) {
		strImgPath = path;
		setImgPath(ImageSource.parse(path));
	}
	public String getStrImgPath() {
		return strImgPath;
	}

	/**
	 * Same lazy cache rule as ImgPath, applied to strUrl.
	 */
	private ImageSource Url;
	public void setUrl(ImageSource url) {
		Url = url;
	}
	public ImageSource getUrl() {
		if(Url==null){
			Url=ImageSource.parse(getStrUrl());
		}
		return Url;
	}
	public void setStrUrl(String url) {
		strUrl = url;
		setUrl(ImageSource.parse(url));
	}
	public String getStrUrl() {
		return strUrl;
	}
	
	@Element(required = false)
	private int Rid;
	public void setRid(int rid) {
		Rid = rid;
	}
	public int getRid() {
		return Rid;
	}
	public void setAreaAdId(int areaAdId) {
		AreaAdId = areaAdId;
	}
	public int getAreaAdId() {
		return AreaAdId;
	}
	public void setAdSort(String adSort) {
		AdSort = adSort;
	}
	public String getAdSort() {
		return AdSort;
	}
	public void setProvince(String province) {
		Province = province;
	}
	public String getProvince() {
		return Province;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getCity() {
		return City;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public String getCountry() {
		return Country;
	}
	
}
