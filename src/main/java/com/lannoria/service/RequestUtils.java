/*
 * Joins the configured server host and a path with one slash, so host with ad/report gives
 * host/ad/report; neither side is checked for slashes already there.
 */
package com.lannoria.service;

import com.lannoria.platform.ZGBaseConfigHelper;

public class RequestUtils {

    /**
     * The server's web address for that path.
     */
    public static String getZGSDKWebViewHostUrl(String path) {
        return ZGBaseConfigHelper.getInstance().getServerHost() + "/" + path;
    }
}
