/*
 * Serializable description of one recommended app: text, icon, name, package name and link, plus
 * an installed flag that the caller can set.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class App implements Serializable {

    // 与 assets/config 中序列化的数据一致
    private static final long serialVersionUID = -5571310585085069663L;

    private String desc;
    private String icon;
    private String name;
    /**
     * packageName has a getter but no setter, so this class never assigns it.
     */
    private String packageName;
    private String url;
    /**
     * installed defaults to false and is set through setInstalled.
     */
    private boolean installed;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
