// Stand-in for the OneSDK channel SDK (sign-in and billing), which is not available here: a role,
// kept for the log.
package com.brimemex.onesdk.onesdkcore.openonesdk;

public class OneSDKUserInfo {
    private String roleId;
    private String roleName;
    private int zoneId;
    private String zoneName;
    private String lv;
    private String vip;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        return "roleId=" + roleId + " roleName=" + roleName + " zoneId=" + zoneId + " zoneName=" + zoneName + " lv=" + lv + " vip=" + vip;
    }
}
