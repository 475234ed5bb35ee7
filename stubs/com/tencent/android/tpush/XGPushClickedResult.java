// Plain stand-in for host SDK XG push (Tencent): a clicked notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
