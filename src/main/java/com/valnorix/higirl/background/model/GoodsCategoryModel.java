package com.valnorix.higirl.background.model;

/** 商品品类 model */
public class GoodsCategoryModel {
}
