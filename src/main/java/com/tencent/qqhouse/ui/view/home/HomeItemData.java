/*
 * Plain data holder for one home-screen entry: title, type, icon URL, route, count, selection flag
 * and description, each with a getter and a setter.
 */
package com.tencent.qqhouse.ui.view.home;

import com.tencent.qqhouse.utils.StringUtils;

public class HomeItemData {
    private String title;
    
    private int type;
    
    private String iconUrl;
    
    private String route;
    
    private int count;
    
    private boolean selected;
    
    private String description;

    /**
     * String getters return StringUtils.nullToEmpty of the field instead of the field itself,
     * while the setters store whatever they receive, including null.
     */
    public String getTitle() {
        return StringUtils.nullToEmpty(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIconUrl() {
        return StringUtils.nullToEmpty(iconUrl);
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getRoute() {
        return StringUtils.nullToEmpty(route);
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDescription() {
        return StringUtils.nullToEmpty(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
