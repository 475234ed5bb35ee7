package com.valnorix.higirl.life.model;

/**
 * banner广告位实体。你需要提供广告的图片和点击回调
 */
public abstract class BannerAd {

    /** get imageurl*/
    public abstract String getImageUrl();

    /** 广告点击事件*/
    public abstract void onAdClick();
}
