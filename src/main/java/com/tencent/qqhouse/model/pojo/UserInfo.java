/*
 * Holds a login identity (account, nick, headurl, and the uin/skey and luin/lskey pairs) and turns
 * those pairs into cookies. getUserCookie builds a fresh map on each call. creatCookieStr joins
 * that map into a single string. toString writes every field out as JSON through Gson.
 */
package com.tencent.qqhouse.model.pojo;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserInfo implements Serializable {

    private String account;
    private String headurl;
    private String lskey;
    private String luin;
    private String nick;
    private String skey;
    private String uin;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getLskey() {
        return lskey;
    }

    public void setLskey(String lskey) {
        this.lskey = lskey;
    }

    public String getLuin() {
        return luin;
    }

    public void setLuin(String luin) {
        this.luin = luin;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    /**
     * 登录态 Cookie：uin、skey、luin、lskey
     */
    public HashMap<String, String> getUserCookie() {
        HashMap<String, String> cookies = new HashMap<String, String>();
        // uin and luin get an "o" prefix. A null uin becomes the text "onull" rather than null. A
        // null skey or lskey is put into the map as null.
        cookies.put("uin", "o" + uin);
        cookies.put("skey", skey);
        cookies.put("luin", "o" + luin);
        cookies.put("lskey", lskey);
        return cookies;
    }

    /**
     * Cookie 串，形如 "uin=o123;skey=..."
     */
    public String creatCookieStr() {
        StringBuilder builder = new StringBuilder();
        // HashMap does not fix an order, so the four pairs may come out in any order. Each pair
        // ends with ";", including the last one, giving for example
        // "uin=o1;skey=a;luin=o1;lskey=b;" in some order.
        for (Map.Entry<String, String> entry : getUserCookie().entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        // Each call creates a new Gson and writes out every non-transient field, skey and lskey
        // included.
        return new Gson().toJson(this);
    }
}
