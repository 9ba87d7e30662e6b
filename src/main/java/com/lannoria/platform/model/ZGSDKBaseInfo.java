/*
 * A plain holder whose fields ZGBaseConfigHelper.load overwrites key by key.
 */
package com.lannoria.platform.model;

/**
 * The SDK config that the app ships in assets/zgsdk_config.json. The defaults stand until it is
 * loaded.
 */
public class ZGSDKBaseInfo {
    private boolean offline = false;
    private String sdkDefault = "";
    private int mLoadingSkin = 0;
    private String channel = "";
    /**
     * ZGSDKForLannoRia.getAppExtInfo reports this landscape default when the file sets no
     * orientation.
     */
    private String orientation = "landscape";
    /**
     * ZGBaseConfigHelper.getServerHost uses this only when the zgsdk.host property is null or
     * empty.
     */
    private String serverHost = "";

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getSdkDefault() {
        return sdkDefault;
    }

    public void setSdkDefault(String sdkDefault) {
        this.sdkDefault = sdkDefault;
    }

    /**
     * ZGBaseConfigHelper calls getmLoadingSkin and setmLoadingSkin under these exact names.
     */
    public int getmLoadingSkin() {
        return mLoadingSkin;
    }

    public void setmLoadingSkin(int loadingSkin) {
        mLoadingSkin = loadingSkin;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }
}
