/*
 * Carries one user's session and role data between the server, the SDK and the game. Server
 * replies fill it by parsing, setters add local values such as role and zone, and objToStr writes
 * the whole object back out as JSON with a new Gson. SdkActivity builds one from its userInfo
 * extra, and SdkConfigManager's reports take the user id from it.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 用户信息
 */
public class UserBean {

    /**
     * SdkConfigManager sends this value under the name sid; the sid field below is not used there.
     */
    private String userId;
    private String sid;
    private String token;
    private String game;
    private String channelNo;
    private String showProtocol;
    private String adult;
    private String cid;
    /**
     * An int, so it reads as 0 whenever the parsed data does not set it.
     */
    private int channelType;
    private String status;
    private String cookie;
    private String key;
    private String username;
    private String userpwd;
    private String url;
    private String timestamp;
    private String bind;
    private String message;
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    private String notifyUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getShowProtocol() {
        return showProtocol;
    }

    public void setShowProtocol(String showProtocol) {
        this.showProtocol = showProtocol;
    }

    /**
     * adult has a setter but no getter, so it leaves the object only through objToStr.
     */
    public void setAdult(String adult) {
        this.adult = adult;
    }

    public String getCid() {
        return cid;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * userpwd, cid, channelType, bind and message have getters only, so only parsing sets them.
     */
    public String getUserpwd() {
        return userpwd;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBind() {
        return bind;
    }

    public String getMessage() {
        return message;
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

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * All non-null fields, including those without getters, end up in the JSON.
     */
    public String objToStr() {
        return new Gson().toJson(this);
    }
}
