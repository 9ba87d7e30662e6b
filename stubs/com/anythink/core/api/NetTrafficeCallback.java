// Stand-in for the TopOn/AnyThink ad SDK (an ad network, not served): only what the plugin calls; not the vendor's code.
package com.anythink.core.api;

public interface NetTrafficeCallback {
    void onResultCallback(boolean isEu);

    void onErrorCallback(String errorMsg);
}
