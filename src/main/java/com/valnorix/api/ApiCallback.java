package com.valnorix.api;

/**
 * Subclasses must implement onComplete and onException; every other hook does nothing or returns a
 * fixed value by default.
 */
abstract public class ApiCallback<T> {
	/**
     * 请求开始
     * @param totalLength long
     */
    public void onStart(long totalLength) {};

    /**
     * 请求完成回调
     * @param result T
     */
    public abstract void onComplete(T result);

    public void onChangeHigoid(String higoid) {}
    
    /**
     * 上传进度
     * @param percent 上传百分比
     */
    public void onUpload(float percent) {};

    /**
     * 下载进度
     * @param downloadedBytes 已经下载字节
     * @param totalBytes 总字节
     * @param percent 下载百分比
     */
    public void onDownload(float downloadedBytes, float totalBytes, float percent) {}

    /**
     * API调用遇到异常
     * @param e ApiException
     */
    public abstract void onException(ApiException e);

    /**
     * 发现需要重新登录则返回true
     * @return boolean
     */
    public boolean onNeedLogin() {
    	// By default a callback never asks for re-login.
    	return false;
    }
    public boolean isAccessLogin() {
    	return false;
    }
    public String getUserAgent() {
    	return "HIGO_Android/";
    }
    public void onSyncServerTime(long serverTime) {
    	
    }
}
