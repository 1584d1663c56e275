/*
 * Wraps one Baidu LocationClient in a singleton whose creation is held to the main thread, and
 * feeds the client's fixes to LocationProcessor. startLocation configures the client, registers
 * the listener and starts it. refreshLocation, reloadLocation and requestLocationUpdate act only
 * on a client that is already started. Each fix that reaches the inner listener is logged field by
 * field and passed to LocationProcessor.handleLocation, which calls back here to request an update
 * and unregister the listener. release drops both singletons, so the next getInstance builds fresh
 * ones.
 */
package com.pelmezo.ktvdaren.location;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

/**
 * 百度地图定位接口类
 *
 */
public final class LocationManager
{

    /**
     * Built against the application object in the constructor; every method except isClientStarted
     * and isClientNull dereferences it without a null check.
     */
    private LocationClient client = null;
    private BDLocationListener listener;


    /**
     * The ctx argument is not used; the client is bound to KtvDarenApplication.application.
     */
    private LocationManager(Context ctx){
        Application app = KtvDarenApplication.application;
        client = new LocationClient(app);
        listener = new LocationListener();
    }

    private static LocationManager instance;

    public static LocationManager getInstance()
    {
        // The lazy null check below is unsynchronized; the assertion confines it to the main
        // thread.
        MiscUtils.assertMainThread();
        if (instance == null)
        {
            instance = new LocationManager(KtvDarenApplication.application);
        }
        return instance;
    }

    /**
     * Clears this singleton and LocationProcessor's without touching the client; a later
     * getInstance builds a new manager with its own client.
     */
    public void release()
    {
        instance = null;
        LocationProcessor.getInstance().release();
    }

    /**
     * 主动定位一次，在client被启动后调用。
     */
    public void requestLocation(){
        client.requestLocation();
    }

    /**
     * 启动定位客户端。
     */
    public void startClient(){
        client.start();
    }

    /**
     * 获取定位客户端是否被启动。
     * @return 如果已被启动，返回true，否则返回false。
     */
    public boolean isClientStarted(){
        // A null client counts as not started.
        return client == null ? false :client.isStarted();
    }

    /**
     * 注册定位监听器。
     */
    public void registerListener(){
        // Recreates the listener if unregisterListener cleared it, then registers it with the
        // client.
        if (listener == null) listener = new LocationListener();
        client.registerLocationListener(listener);
    }

    /**
     * 注销定位监听器。
     */
    public void unregisterListener(){
        // After this, listener is null; registerListener then creates a new one, and
        // isListenerRegistered returns false until then.
        client.unRegisterLocationListener(listener);
        listener = null;
    }

    /**
     * 获取定位监听器是否已注册。
     * @return 如果已经注册，返回true，否则返回false。
     */
    public boolean isListenerRegistered(){
        return listener != null;
    }

    /**
     * 配置定位参数
     */
    public void configureClient(){
        // Builds a fresh option set on each call and applies it at the end with setLocOption.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Address type "all" together with setIsNeedAddress(true) requests the province, city,
        // district and address fields that LocationProcessor stores.
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        // 5 * 1000 = 5000 milliseconds between scans.
        option.setScanSpan(5 * 1000);
        option.setNeedDeviceDirect(false);

        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式

        // The product name is the app's package name, which is also logged below.
        option.setProdName(KtvDarenApplication.application.getPackageName());

        Log.d("LocationServiceLOG", KtvDarenApplication.application.getPackageName());
        client.setLocOption(option);
    }

    /**
     * 停止百度定位客户端。
     */
    public void stopClient(){
        // The guard makes a call on a stopped client do nothing.
        if (client.isStarted()){
            client.stop();
        }
    }

    public boolean isClientNull(){
        return client == null;
    }

    /**
     * 获取百度定位sdk的版本号。
     * @return 百度定位sdk的版本号。
     */
    public String getSdkVersion(){
        return client.getVersion();
    }

    /**
     * The four *Location methods below ignore a null context and use it for nothing else. This one
     * re-applies the options, registers the listener and requests a fix, but only on a started
     * client.
     */
    public void refreshLocation(Context cxt){
        if(cxt != null){
            if(isClientStarted()){
                configureClient();
                registerListener();
                requestLocation();
            }

        }
    }

    /**
     * On a started client, re-applies the options and registers the listener, then stops the
     * client; a stopped client is left as it is.
     */
    public void reloadLocation(Context cxt){
        if(cxt != null){
            if(isClientStarted()){
                configureClient();
                registerListener();
                stopClient();
            }
        }
    }

    /**
     * The opposite guard: acts only when the client is not started, and configures and registers
     * before start so that the first fix reaches the listener.
     */
    public void startLocation(Context cxt){
        if(cxt != null){
            if(!isClientStarted()){
                configureClient();
                registerListener();
                startClient();
            }
        }
    }

    /**
     * 一般用于刷新位置信息
     */
    public void requestLocationUpdate(Context cxt){
        // Like refreshLocation but without registering, so a fix requested after
        // unregisterListener reaches no listener of this manager.
        if(cxt != null){
            if(isClientStarted()){
                configureClient();
                requestLocation();
            }
        }
    }

    /**
     * 接收百度定位结果并交给LocationProcessor处理
     */
    private class LocationListener implements BDLocationListener
    {

        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // A null result is dropped and never reaches LocationProcessor.
            if (location != null){

                // 256 is only the buffer's initial capacity; the text is for logging.
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\nerror code : ");
                sb.append(location.getLocType());
                sb.append("\nlatitude : ");
                sb.append(location.getLatitude());
                sb.append("\nlontitude : ");
                sb.append(location.getLongitude());
                sb.append("\nradius : ");
                sb.append(location.getRadius());
                // Code 61 adds speed and satellite count, code 161 adds province, city, district
                // and address, and other codes log only the common fields.
                if (location.getLocType() == 61){
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());
                } else if (location.getLocType() == 161){
                    sb.append("\n省：");
                    sb.append(location.getProvince());
                    sb.append("\n市：");
                    sb.append(location.getCity());
                    sb.append("\n区/县：");
                    sb.append(location.getDistrict());
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());
                }
                sb.append("\nsdk version : ");
                // The SDK version is appended only when a client exists.
                if(!isClientNull()){
                    sb.append(getSdkVersion());
                }
                sb.append("\nisCellChangeFlag : ");
                sb.append(location.isCellChangeFlag());
                // The same text goes to both Log and AppLog before the fix is handed on.
                Log.i("LocationServiceLOG", sb.toString());

                AppLog.debug("location", "百度定位完成");
                AppLog.debug("location", "百度定位结果：" + sb.toString());
                // 处理百度定位结果
                LocationProcessor.getInstance().handleLocation(location);
            }
        }
    }
}
