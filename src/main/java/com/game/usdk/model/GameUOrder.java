/*
 * Mutable bean for one purchase that the game fills through setters and hands to GameUSDK.pay,
 * which forwards it with a listener to GameUProxyUser; nothing here validates or computes the
 * fields.
 */
package com.game.usdk.model;

/**
 * An order the game asks the user plugin to charge.
 */
public class GameUOrder {

    private String cpOrderId;
    private String productId;
    private String productName;
    /**
     * realPayMoney stays 0 until set, as do the other numeric fields; text fields default to null.
     */
    private float realPayMoney;
    /**
     * gameCoin and radio are set separately, and the class derives neither from realPayMoney nor
     * from each other.
     */
    private int gameCoin;
    private int radio;
    /**
     * serverId is an int, while serverName and the role fields are text.
     */
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The order time is text, in whatever form the game sets.
     */
    private String orderTime;
    /**
     * sign is stored as given; the class never computes or checks it.
     */
    private String sign;
    /**
     * ext and appExt are two separate text fields, and this class neither reads nor parses them.
     */
    private String ext;
    private String appExt;
    /**
     * Set per order, separate from the child_game_id that GameUSDK reads from its settings file.
     */
    private String childGameId;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getRealPayMoney() {
        return realPayMoney;
    }

    public void setRealPayMoney(float realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public int getGameCoin() {
        return gameCoin;
    }

    public void setGameCoin(int gameCoin) {
        this.gameCoin = gameCoin;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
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

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getAppExt() {
        return appExt;
    }

    public void setAppExt(String appExt) {
        this.appExt = appExt;
    }

    public String getChildGameId() {
        return childGameId;
    }

    public void setChildGameId(String childGameId) {
        this.childGameId = childGameId;
    }
}
