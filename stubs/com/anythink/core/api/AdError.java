// Stand-in for the TopOn/AnyThink ad SDK (an ad network, not served): only what the plugin calls; not the vendor's code.
package com.anythink.core.api;

public class AdError {
    private final String mDesc;

    public AdError(String desc) {
        mDesc = desc;
    }

    /** The error as text (the plugin logs it). */
    public String printStackTrace() {
        return mDesc;
    }
}
