/*
 * Area record with an id, names, a zip code, pinyin forms and a visibility int. toString dumps
 * every field, and getAreaName is an alias of getName.
 */
package com.pelmezo.ktvdarenlib.model;

public class AreaInfo {
	private int areaId;
	private String name;
	private String shortName;
	private String zipCode;
	private String firstLetter;
	private String fullPinyin;
	private String shortPinyin;
	private int visible;
	
	public AreaInfo() {
		
	}
	
	/**
	 * Output starts with the runtime class name, then lists the fields under the fixed labels
	 * below, which differ from the getter names. Null strings print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getName());
		sb.append("[");
		sb.append("AreaId=").append(areaId);
		sb.append(",Name=").append(name);
		sb.append(",NameJC=").append(shortName);
		sb.append(",ZipCode=").append(zipCode);
		sb.append(",FristLetter=").append(firstLetter);
		sb.append(",QuanPing=").append(fullPinyin);
		sb.append(",JianPing=").append(shortPinyin);
		sb.append(",IsShow=").append(visible);
		sb.append("]");
		return sb.toString();
	}
	
	
	public void setAreaId( int id ) {
		this.areaId = id;
	}
	public int getAreaId() {
		return areaId;
	}
	
	public void setName( String x ) {
		this.name = x;
	}
	public String getName() {
		return name;
	}
	
	public void setShortName( String x ) {
		this.shortName = x;
	}
	public String getShortName() {
		return shortName;
	}
	
	public void setZipCode( String x ) {
		this.zipCode = x;
	}
	public String getZipCode() {
		return zipCode;
	}
	
	public void setFirstLetter( String x ) {
		this.firstLetter = x;
	}
	public String getFirstLetter() {
		return firstLetter;
	}
	
	public void setFullPinyin( String x ) {
		this.fullPinyin = x;
	}
	
	public void setShortPinyin( String x ) {
		this.shortPinyin = x;
	}
	
	public int getVisible() {
		return visible;
	}
	public void setVisible(int i) {
		this.visible = i;
	}

	/**
	 * Returns the same value as getName, null included.
	 */
	public String getAreaName() {
		return getName();
	}
}
