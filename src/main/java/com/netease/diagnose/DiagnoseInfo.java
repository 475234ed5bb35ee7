/*
 * Plain holder for a host name plus the phone's IP address, carrier, model and app version.
 */
package com.netease.diagnose;

public class DiagnoseInfo {
	
	public String hostName;

    /**
     * 手机当前连接网络的ip地址
     */
	public String ipAddress;

    /**
     * 网络运营商
     */
    public String networkCarrier;

    /**
     * 手机型号
     */
    public String deviceModel;
    /**
     * 客户端版本号
     */
    public String appVersion;
}
