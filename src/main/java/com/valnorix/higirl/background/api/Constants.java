/*
 * Shared numeric codes and string keys, kept as mutable public static fields with no logic of
 * their own.
 */
package com.valnorix.higirl.background.api;

public class Constants {
    public static int typeDefault = 10;
    public static int typeAlt = 7;
    public static int codeBase = 100;
    public static int codeAlt = 102;
    public static int codeEdit = 103;

    public static String goodsModelKey = "goodsmodel";
    public static String editGoodsAction = "EDITGOODS";
}
