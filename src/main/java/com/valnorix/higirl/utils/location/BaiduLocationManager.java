/*
 * Wraps one Baidu LocationClient set up for high-accuracy, repeating fixes, and lets callers
 * attach a BDLocationListener and start or stop that client. The constructor builds the client and
 * applies the option from createOption. start and stop check isStarted, so calling either one
 * twice does no harm. The paired listener methods register before starting and unregister before
 * stopping.
 */
package com.valnorix.higirl.utils.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationManager {

    /**
     * This lock is static, so construction, start and stop synchronize across every instance of
     * this class, not per client.
     */
    private static final byte[] LOCK = new byte[0];
    private LocationClient client;
    private LocationClientOption option;

    public BaiduLocationManager(Context context) {
        synchronized (LOCK) {
            if (client == null) {
                client = new LocationClient(context);
                client.setLocOption(createOption());
            }
        }
    }

    /**
     * Registering before start means the listener is already attached when the first fix is
     * delivered.
     */
    public void startWithListener(BDLocationListener listener) {
        registerListener(listener);
        start();
    }

    public void stopWithListener(BDLocationListener listener) {
        unregisterListener(listener);
        stop();
    }

    public void registerListener(BDLocationListener listener) {
        if (listener != null && client != null) {
            client.registerLocationListener(listener);
        }
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null && client != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    public void start() {
        synchronized (LOCK) {
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (LOCK) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }

    /**
     * Builds the option once and caches it in the field, so later calls return the same object.
     */
    private LocationClientOption createOption() {
        if (option == null) {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 高精度     //设置定位模式
            option.setOpenGps(true);        // 打开gps
            // Fixes come back in bd09ll coordinates. LocationResolver converts them with
            // CoordTransform.bdToGcj02 before use.
            option.setCoorType("bd09ll");
            option.setScanSpan(3000);  //设置发起定位请求的间隔时间为3000ms
            option.setIsNeedAddress(true);
            //设置是否需要地址信息
            option.setIsNeedLocationDescribe(true);
            //设置是否需要地址描述
            option.setNeedDeviceDirect(false);
            //设置是否需要设备方向结果
            option.setLocationNotify(false);
            //设置是否当gps有效时按照1S/1次频率输出GPS结果
            option.setIgnoreKillProcess(true);
            //设置是否在stop的时候杀死定位进程
            option.setIsNeedLocationDescribe(true);
            //设置是否需要位置描述信息
            option.setIsNeedLocationPoiList(true);
            //设置是否需要POI结果，可以在BDLocation.getPoiList()，获取POI数据
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(true);
            //设置是否需要过滤GPS仿真结果
        }
        return option;
    }

}
