package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.List;

public class AppData implements Serializable {

    private List<App> apps;
    private String version;

    public List<App> getApps() {
        return apps;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
