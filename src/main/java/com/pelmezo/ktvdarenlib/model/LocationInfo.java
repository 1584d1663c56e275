/*
 * Holds one location result: the user's longitude, latitude and accuracy radius as floats, the
 * resolved province, city, area and address strings, and a separate set of target fields.
 * Accessors drop the m prefix, and toString prints every field on one line.
 */
package com.pelmezo.ktvdarenlib.model;

public class LocationInfo {
    private float mLongitude; //用户经度
    private float mLatitude; // 用户纬度
    private float mRadius; // 用户位置精度
    private String mProvince;
    private String mCity;
    private String mArea;
    private String mAddr;
    /**
     * The target fields are independent of the resolved ones; nothing here copies mCity or mArea
     * into them.
     */
    private int mTargetArea;
    private String mTargetCityJC;
    private String mTargetCity;

    /**
     * Prints the runtime class name followed by every field in declaration order; null strings
     * appear as the text "null".
     */
    public String toString() {
        return this.getClass().getName() + "[" + "mLongitude=" + this.mLongitude +
                ",mLatitude=" + this.mLatitude +
                ",mRadius=" + this.mRadius +
                ",mProvince=" + this.mProvince +
                ",mCity=" + this.mCity +
                ",mArea=" + this.mArea +
                ",mAddr=" + this.mAddr +
                ",mTargetArea=" + this.mTargetArea +
                ",mTargetCityJC=" + this.mTargetCityJC +
                ",mTargetCity=" + this.mTargetCity +
                "]";
    }

    public float getLongitude() {
        return mLongitude;
    }

    public void setLongitude(float mLongitude) {
        this.mLongitude = mLongitude;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(float mLatitude) {
        this.mLatitude = mLatitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float mRadius) {
        this.mRadius = mRadius;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String mProvince) {
        this.mProvince = mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getArea() {
        return mArea;
    }

    public void setArea(String mArea) {
        this.mArea = mArea;
    }

    public String getAddr() {
        return mAddr;
    }

    public void setAddr(String mAddr) {
        this.mAddr = mAddr;
    }

    public int getTargetArea() {
        return mTargetArea;
    }

    public void setTargetArea(int mTargetArea) {
        this.mTargetArea = mTargetArea;
    }

    public String getTargetCityJc() {
        return mTargetCityJC;
    }

    /**
     * Writes mTargetCityJC; the accessor pair spells the suffix Jc.
     */
    public void setTargetCityJc(String mTargetCityJC) {
        this.mTargetCityJC = mTargetCityJC;
    }

    public String getTargetCity() {
        return mTargetCity;
    }

    public void setTargetCity(String mTargetCity) {
        this.mTargetCity = mTargetCity;
    }
}
