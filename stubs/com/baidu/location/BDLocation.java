/*
 * Stand-in for the Baidu location SDK's location result (a vendor jar, not served by any registry).
 * The stand-in client (LocationClient) fills it from the device's own location providers, and the
 * address fields, which the SDK gets from its server, from the device's Geocoder.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String time;
    private double latitude;
    private double longitude;
    private float radius;
    private float speed;
    private int satelliteNumber;
    private String province;
    private String city;
    private String district;
    private String addrStr;

    BDLocation(int locType, long timeMillis) {
        this.locType = locType;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    BDLocation(int locType, android.location.Location fix) {
        this(locType, fix.getTime());
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
        speed = fix.getSpeed();
        if (fix.getExtras() != null) {
            satelliteNumber = fix.getExtras().getInt("satellites");
        }
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    void setAddress(android.location.Address address) {
        province = address.getAdminArea();
        city = address.getLocality();
        district = address.getSubLocality();
        addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /**
     * Always false in this stub, unlike the Baidu SDK, which reports here whether the cell changed
     * since the last fix.
     */
    public boolean isCellChangeFlag() {
        return false;
    }
}
