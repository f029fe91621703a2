/*
 * Serializable adviser record with avatar, name, slogan, tel and an IMUserNet. Equality and hash
 * depend only on name and tel, so two records with the same pair count as one in hash-based sets.
 */
package com.tencent.qqhouse.model.pojo;

import android.text.TextUtils;

import com.tencent.qqhouse.im.model.net.IMUserNet;

import java.io.Serializable;

public class HouseAdviserData implements Serializable {

    private String avatar;
    private IMUserNet iMUserNet;
    private String name;
    private String slogan;
    private String tel;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public IMUserNet getIMUserNet() {
        return iMUserNet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /** An adviser is the same one when the name and the phone are, as a page's repeats are told. */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; TextUtils.equals below also
        // treats two null names or two null tels as equal.
        if (!(o instanceof HouseAdviserData)) {
            return false;
        }
        HouseAdviserData other = (HouseAdviserData) o;
        return TextUtils.equals(name, other.name) && TextUtils.equals(tel, other.tel);
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as name*31 + tel, with null counted as 0, which keeps it
        // consistent with equals; e.g. name "a" (hash 97) and a null tel give 3007.
        return (name == null ? 0 : name.hashCode()) * 31 + (tel == null ? 0 : tel.hashCode());
    }
}
