/* Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates. */
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only Battery_Saving exists in this stub, while the SDK's LocationMode also offers other
     * modes.
     */
    public enum LocationMode { Battery_Saving }

    LocationMode mode;
    String coorType;
    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpanMillis) {
        this.scanSpan = scanSpanMillis;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
