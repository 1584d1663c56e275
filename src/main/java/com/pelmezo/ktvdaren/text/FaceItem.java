/*
 * Holds one face entry: its drawable id and the codes mapped to it; getFirstCode returns the first
 * code, or an empty string when codes is null or empty.
 */
package com.pelmezo.ktvdaren.text;

public class FaceItem {
	
	private int resId;
	
	private String[] codes;
	
	public int getResId(){
		
		return resId;
	}
	
	public void setResId(int resId){
		
		this.resId = resId;
	}
	
	public String getFirstCode(){
		
		if(codes != null && codes.length > 0){
			
			return codes[0];
		}
		
		return "";
	}
	
	public void setCodes(String[] codes){
		
		this.codes = codes;
	}
}
