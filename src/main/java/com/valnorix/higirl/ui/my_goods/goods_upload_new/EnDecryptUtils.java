/*
 * Runs the value part of colon-separated key:value pieces through Base64Util and leaves keys and
 * separators unchanged. skuBase64 splits on commas and then on semicolons, while
 * goodsPropersBase64 splits on semicolons only. The encoder flag chooses encodeBase64 or
 * decodeBase64, and both methods log the result under the devlog tag.
 */
package com.valnorix.higirl.ui.my_goods.goods_upload_new;

import android.text.TextUtils;

import com.valnorix.higirl.utils.Base64Util;
import com.valnorix.util.Logger;

public class EnDecryptUtils {

    /**
    * Base64 编码或解码 sku 的值  pid:pvid;pid:pvid,pid:pvid;pid:pvid
     */
    public static String skuBase64(String skuStr, boolean encoder) {
        // Null or empty input skips all work and returns an empty string.
        String skuFina = "";
        if (!TextUtils.isEmpty(skuStr)) {
            String[] skus = skuStr.split(",");
            for (String sku : skus) {
                String[] skuPvs = sku.split(";");
                for (int i = 0; i < skuPvs.length; i++) {
                    String[] pvs = skuPvs[i].split(":");
                    for (int j = 0; j < pvs.length; j++) {
                        if (encoder) {//加密
                            // Only the last colon-separated part is transformed, so in "1:a" only
                            // "a" changes. A piece with no colon is transformed whole.
                            if (j == pvs.length - 1) {
                                skuFina += Base64Util.encodeBase64(pvs[j]);
                            } else {
                                skuFina += pvs[j] + ":";
                            }
                        } else {//解密
                            if (j == pvs.length - 1) {
                                skuFina += Base64Util.decodeBase64(pvs[j]);
                            } else {
                                skuFina += pvs[j] + ":";
                            }
                        }
                    }
                    // Each pair is followed by ";" inside a group and by "," after the group's
                    // last pair, so the built string ends in one extra comma. Example:
                    // "1:a;2:b,3:c" with encoder true builds "1:E(a);2:E(b),3:E(c)," where E(x) is
                    // the encoded x.
                    if (i != skuPvs.length - 1) {
                        skuFina += ";";
                    } else {
                        skuFina += ",";
                    }
                }
            }
            // Removes that trailing comma. Input made only of commas splits into no groups, so the
            // string stays empty and nothing is cut.
            if(!TextUtils.isEmpty(skuFina)&&skuFina.length()>0){
                skuFina=skuFina.substring(0,skuFina.length()-1);
            }
        }
        Logger.logInfoTagged("devlog", "skuBase64--:" + skuFina);
        return skuFina;
    }

    /**
     * Base64 编码或解码属性值       22:234;23:01
     */
    public static String goodsPropersBase64(String goodsPropersStr, boolean encoder) {
        String goodsPropersFina = "";
        if(!TextUtils.isEmpty(goodsPropersStr)){
            String[]  goodsProperStrs=goodsPropersStr.split(";");
            for (int i = 0; i <goodsProperStrs.length ; i++) {
                  String[] goodsProperss=goodsProperStrs[i].split(":");
                for (int j = 0; j <goodsProperss.length; j++) {
                    if(encoder){//加密
                        // A separator is added only after a group that is not the last, so nothing
                        // needs stripping. Example: "22:234;23:01" becomes "22:" + encoded "234" +
                        // ";23:" + encoded "01".
                        if(j==goodsProperss.length-1){
                            goodsPropersFina+=Base64Util.encodeBase64(goodsProperss[j]);
                            if(i<goodsProperStrs.length-1){
                                goodsPropersFina+=";";
                            }
                        }else {
                            goodsPropersFina+=goodsProperss[j]+":";
                        }
                    }else {//解密
                        if(j==goodsProperss.length-1){
                            goodsPropersFina+=Base64Util.decodeBase64(goodsProperss[j]);
                            if(i<goodsProperStrs.length-1){
                                goodsPropersFina+=";";
                            }
                        }else {
                            goodsPropersFina+=goodsProperss[j]+":";
                        }
                    }
                }
            }
        }
        Logger.logInfoTagged("devlog", "goodsPropersBase64--:" + goodsPropersFina);
        return goodsPropersFina;
    }

}
