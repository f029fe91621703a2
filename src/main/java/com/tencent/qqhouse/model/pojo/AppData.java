/*
 * Serializable list of App entries with a version string. apps has only a getter, which returns
 * the field as is, so it is null when never filled.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.List;

public class AppData implements Serializable {

    // 与 assets/config 中序列化的数据一致
    private static final long serialVersionUID = 169817882459930784L;

    private List<App> apps;
    private String version;

    public List<App> getApps() {
        return apps;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
