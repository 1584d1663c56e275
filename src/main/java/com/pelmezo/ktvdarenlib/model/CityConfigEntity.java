/*
 * Holds two strings for a city file, its creation time and its path, with plain accessors and no
 * parsing or validation.
 */
package com.pelmezo.ktvdarenlib.model;

public class CityConfigEntity implements IUnconfusable
{
	private String cityfilecreatetime;
	private String cityfilepath;
	public String getCityfilecreatetime()
	{
		return cityfilecreatetime;
	}
	public void setCityfilecreatetime(String cityfilecreatetime)
	{
		this.cityfilecreatetime = cityfilecreatetime;
	}
	public String getCityfilepath()
	{
		return cityfilepath;
	}
	public void setCityfilepath(String cityfilepath)
	{
		this.cityfilepath = cityfilepath;
	}
	
}
