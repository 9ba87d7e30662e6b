/*
 * Wraps one ZGPayInfo, fixed at construction, for IPlugin.pay.
 */
package com.lannoria.platform.pay;

import com.lannoria.zgsdk.ZGPayInfo;

public class ZGPayObject {
    private final ZGPayInfo mPayInfo;

    public ZGPayObject(ZGPayInfo payInfo) {
        mPayInfo = payInfo;
    }

    public ZGPayInfo getPayInfo() {
        return mPayInfo;
    }
}
