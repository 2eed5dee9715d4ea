// Stand-in for the OneSDK channel SDK (sign-in and billing), which is not available here: an
// order, kept for the log.
package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * Stores order fields given through setters and prints them as one space-separated name=value
 * line; only the order number can be read back.
 */
public class OneSDKOrderParams {
    private String orderNum;
    private int price;
    private String productId;
    private int serverId;
    private String productName;
    private String productDesc;
    private String roleId;
    private String ext;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "orderNum=" + orderNum + " price=" + price + " productId=" + productId + " serverId=" + serverId
                + " productName=" + productName + " productDesc=" + productDesc + " roleId=" + roleId + " ext=" + ext;
    }
}
