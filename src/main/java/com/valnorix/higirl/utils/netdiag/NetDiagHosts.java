package com.valnorix.higirl.utils.netdiag;

import java.util.Arrays;
import java.util.List;

/**
 * 网络检测域名
 */
public class NetDiagHosts {

    /**
     * 域名列表
     */
    public static final List<String> hosts = Arrays.asList(
            "pic.src.mall.example",
            "pic.mall.example",
            "im.mall.example",
            "v.mall.example",
            "bizapp.api.mall.example");
}
