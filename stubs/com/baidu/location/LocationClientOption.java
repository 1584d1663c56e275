/*
 * Stand-in for the Baidu location SDK's client options (a vendor jar, not served by any registry).
 * The stand-in client (LocationClient) reads the GPS switch, the scan span and whether an address is
 * wanted; the rest only matter to the SDK's server.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    int scanSpan;
    String addrType;
    String coorType;
    String prodName;
    boolean needDeviceDirect;
    boolean isNeedAddress;
    LocationMode locationMode;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
