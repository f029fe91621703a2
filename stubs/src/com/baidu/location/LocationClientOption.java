// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): keeps the
// settings; LocationClient gives the city and address only when setIsNeedAddress(true) asked.
package com.baidu.location;

/**
 * Only the address setting is read back; GPS, coordinate type, mode and timeout are kept but
 * ignored, whereas the SDK acts on them.
 */
public final class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private boolean openGps;
    private String coorType = "gcj02";
    private boolean needAddress;
    private String prodName;
    private String addrType;
    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private int timeOut = 12000;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
        if ("all".equals(addrType)) {
            needAddress = true;
        }
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    boolean isNeedAddress() {
        return needAddress;
    }
}
