/*
 * Group row entity: it holds an id, a group id, a title, a count stored as text and a silent flag,
 * each with plain accessors. setDaoSession stores the session and its GroupDao (null when given
 * null), but no method here reads them.
 */
package com.tencent.qqhouse.im.database;

public class Group2 {

    private Long id;
    private String groupId;
    private String title;
    private String count;

    /**
     * Boxed, so it can be null, and a caller that unboxes it directly would throw.
     */
    private Boolean isSilent;

    private transient DaoSession daoSession;

    private transient GroupDao groupDao;

    public Group2() {

    }

    public Group2(Long id, String groupId, String title, String count, Boolean isSilent) {
        this.id = id;
        this.groupId = groupId;
        this.title = title;
        this.count = count;
        this.isSilent = isSilent;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        groupDao = daoSession != null ? daoSession.getGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public Boolean getIsSilent() {
        return isSilent;
    }

    public void setIsSilent(Boolean isSilent) {
        this.isSilent = isSilent;
    }

    @Override
    public String toString() {
        // String fields are printed in quotes, so a null title shows as 'null'.
        return "Group{" +
                "id=" + id +
                ", groupId='" + groupId + '\'' +
                ", title='" + title + '\'' +
                ", count='" + count + '\'' +
                ", isSilent=" + isSilent +
                '}';
    }
}
