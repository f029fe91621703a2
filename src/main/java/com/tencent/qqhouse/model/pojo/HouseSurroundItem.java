/*
 * Describes one nearby facility with three text fields, section, type_name and type_content, each
 * read back through StringUtils.nullToEmpty; setters store the raw value, including null.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class HouseSurroundItem implements Serializable {
    private static final long serialVersionUID = -76619508717590333L;
    
    /**
     * Plain text, not a link to the SurroundSecition objects that HouseSurroundList keys by
     * string.
     */
    private String section;//周边配套类别
    private String type_name;//周边配套描述大类
    private String type_content;//周边配套名字

    public String getSection() {
        return StringUtils.nullToEmpty(section);
    }

    public void setSection(String section) {
        this.section = section;
    }
    
    public String getType_name() {
        return StringUtils.nullToEmpty(type_name);
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getType_content() {
        return StringUtils.nullToEmpty(type_content);
    }

    public void setType_content(String type_content) {
        this.type_content = type_content;
    }
    
}
