package com.beldevel.tools;

/**
 * The active connection as Utils.getCurrentNetworkType reads it.
 */
public enum NetworkType {
    NOT_CONNECTED("NONE"),
    WIFI("WIFI"),
    ETHERNET("ETHERNET"),
    /**
     * All mobile generations share one type string, so isMobile is true for each of them.
     */
    MOBILE_2G(Constants.MOBILE),
    MOBILE_3G(Constants.MOBILE),
    MOBILE_4G(Constants.MOBILE),
    MOBILE_UNKNOWN(Constants.MOBILE);

    private final String type;

    NetworkType(String type) {
        this.type = type;
    }

    public boolean isWifi() {
        return this == WIFI;
    }

    public boolean isMobile() {
        return Constants.MOBILE.equals(type);
    }

    /**
     * "WIFI", "ETHERNET", "MOBILE" (any mobile generation) or "NONE".
     */
    public String getType() {
        return type;
    }
}
