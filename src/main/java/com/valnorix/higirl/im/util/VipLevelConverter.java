/*
 * Reads vip_level text through TimeUtils.parseInt, so surrounding blanks are trimmed and
 * unreadable levels become 0.
 */
package com.valnorix.higirl.im.util;

import com.valnorix.higirl.im.convert.TimeUtils;

/**
 * The server sends vip_level as a string; 0 means no vip.
 */
public class VipLevelConverter {

    /**
     * "2" gives 2; null, empty or unreadable levels give 0.
     */
    public static int convert(String vipLevel) {
        return TimeUtils.parseInt(vipLevel);
    }
}
