/*
 * Mutable bean the game fills through setters before passing it to GameUSDK.reportData, which
 * hands it on to GameUProxyUser.
 */
package com.game.usdk.model;

/**
 * Role data the game reports to the user plugin (dataType names the event).
 */
public class GameUGameData {

    /**
     * An int code for the event; it is 0 when never set.
     */
    private int dataType;
    private String zoneId;
    private String zoneName;
    private String roleId;
    private String roleName;
    /**
     * Numeric fields default to 0 and text fields to null when the game leaves them unset.
     */
    private int roleLevel;
    private float balance;
    /**
     * The VIP level is text, unlike roleLevel, which is an int.
     */
    private String vipLevel;
    private String partyName;
    /**
     * Creation and level-change times are kept as text, in whatever form the game supplies.
     */
    private String roleCTime;
    private String roleLevelMTime;
    /**
     * extData is stored as opaque text, and nothing here parses it.
     */
    private String extData;

    public int getDataType() {
        return dataType;
    }

    /**
     * Setters store values as given with no checks, so null or negative values pass through.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
