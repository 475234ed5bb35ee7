// Plain stand-in for host SDK WeChat (com.tencent.mm.sdk): the sign-in (auth) response.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
