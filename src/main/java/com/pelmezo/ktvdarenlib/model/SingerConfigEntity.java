/*
 * Holds one singer entry: a numeric id, a file path string and an added-time string, each with a
 * plain getter and setter and no other logic.
 */
package com.pelmezo.ktvdarenlib.model;

// 用户下载配置文件名称
public class SingerConfigEntity implements IUnconfusable {
	private String singerfilepath;	// 歌手照片
	private String singeraddtime;	// 增到时间
	private int singerid;
	
	public int getSingerid() {
		return singerid;
	}
	public void setSingerid(int singerid) {
		this.singerid = singerid;
	}
	public String getSingerfilepath() {
		return singerfilepath;
	}
	public void setSingerfilepath(String singerfilepath) {
		this.singerfilepath = singerfilepath;
	}
	public String getSingeraddtime() {
		return singeraddtime;
	}
	public void setSingeraddtime(String singeraddtime) {
		this.singeraddtime = singeraddtime;
	}
}
