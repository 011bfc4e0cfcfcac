/*
 * Plain getter and setter holder for one game role, filled in by the game. Every field starts null
 * except role_level and role_money, which start at 0, so a level or money of 0 cannot be told
 * apart from an unset one. Values are stored as given, with no validation.
 */
package com.bp.sdkplatform.util;

/**
 * 游戏角色信息，由游戏填写后交给 BPCreateRole / BPRoleLogin / BPRoleLoginOut。
 */
public class BPRoleInfo {

	private String roleId;
	private String serverId;
	private String roleName;
	private String roleIcon;
	private String gameVersion;
	private String roleSex;
	private String careerId;
	private String vipValue;
	private String experience;
	/**
	 * The only numeric fields. Because role_money is an int, amounts above Integer.MAX_VALUE
	 * cannot be held, whereas coin and payment are free-form strings.
	 */
	private int role_level;
	private int role_money;
	private String coin;
	private String payment;
	private String isChangeIcon;
	/**
	 * Stored as an arbitrary string; this class imposes no time format.
	 */
	private String lastPlayTime;

	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }

	public String getServerId() { return serverId; }
	public void setServerId(String serverId) { this.serverId = serverId; }

	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }

	public String getRoleIcon() { return roleIcon; }
	public void setRoleIcon(String roleIcon) { this.roleIcon = roleIcon; }

	public String getGameVersion() { return gameVersion; }
	public void setGameVersion(String gameVersion) { this.gameVersion = gameVersion; }

	public String getRoleSex() { return roleSex; }
	public void setRoleSex(String roleSex) { this.roleSex = roleSex; }

	public String getCareerId() { return careerId; }
	public void setCareerId(String careerId) { this.careerId = careerId; }

	public String getVipValue() { return vipValue; }
	public void setVipValue(String vipValue) { this.vipValue = vipValue; }

	public String getExperience() { return experience; }
	public void setExperience(String experience) { this.experience = experience; }

	public int getRole_level() { return role_level; }
	public void setRole_level(int role_level) { this.role_level = role_level; }

	public int getRole_money() { return role_money; }
	public void setRole_money(int role_money) { this.role_money = role_money; }

	public String getCoin() { return coin; }
	public void setCoin(String coin) { this.coin = coin; }

	public String getPayment() { return payment; }
	public void setPayment(String payment) { this.payment = payment; }

	public String getIsChangeIcon() { return isChangeIcon; }
	public void setIsChangeIcon(String isChangeIcon) { this.isChangeIcon = isChangeIcon; }

	public String getLastPlayTime() { return lastPlayTime; }
	public void setLastPlayTime(String lastPlayTime) { this.lastPlayTime = lastPlayTime; }
}
