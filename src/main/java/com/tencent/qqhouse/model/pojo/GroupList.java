/*
 * Adds an array of Group entries to the BaseResponse fields; the array is returned as stored and
 * may be null.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class GroupList extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 2360934589056497429L;

    private Group[] routes;

    public Group[] getRoutes() {
        return routes;
    }

    public void setRoutes(Group[] routes) {
        this.routes = routes;
    }
    
    
}
