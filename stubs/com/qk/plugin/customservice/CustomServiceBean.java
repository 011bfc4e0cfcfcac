// Stand-in for the customer-service plug-in's user/role data (com.qk.plugin.customservice.CustomServiceBean,
// vendor jar, on no registry).
package com.qk.plugin.customservice;

public class CustomServiceBean {
    private String uid, username, roleId, roleName, rolePartyName, roleServerName, productCode, iconUrl, vipLevel;
    private int mainColor;

    public void setUid(String uid) { this.uid = uid; }
    public void setUsername(String username) { this.username = username; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRolePartyName(String rolePartyName) { this.rolePartyName = rolePartyName; }
    public void setRoleServerName(String roleServerName) { this.roleServerName = roleServerName; }
    public void setProductCode(String productCode) { this.productCode = productCode; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public void setMainColor(int mainColor) { this.mainColor = mainColor; }

    public String getUid() { return uid; }
    public String getUsername() { return username; }
    public String getRoleId() { return roleId; }
    public String getRoleServerName() { return roleServerName; }
    public String getIconUrl() { return iconUrl; }
    public String getVipLevel() { return vipLevel; }
}
