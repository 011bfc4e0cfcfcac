/*
 * Carries the user details of a login response as plain fields, with no parsing or validation.
 * Every field except the int result is a string kept exactly as set, so createTime or birthday
 * keep whatever format they arrived in. Unset fields stay null.
 */
package com.bp.sdkplatform.login;

/**
 * 登录返回的用户信息（userInfo 中的字段，均为字符串）
 */
public class BPLoginResultInfo {

    /**
     * The only non-string field; it is separate from the result code held in BPLoginResult.
     */
    private int result;
    private String uid;
    private String username;
    private String nickname;
    private String image;
    private String sex;
    private String birthday;
    private String token;
    /**
     * Kept as a string here, whereas BPUserInfo stores its registerType and status as int, so
     * copying between the two needs a conversion.
     */
    private String registerType;
    private String status;
    private String phone;
    private String constellation;
    private String email;
    private String password;
    private String createTime;

    public void setResult(int result) {
        this.result = result;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRegisterType() {
        return registerType;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
