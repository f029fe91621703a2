/*
 * Serializable picture entry with int id and idInType, two picture strings pic and origin_pic, a
 * picDesc, and type, typeName and typeNum for the group it belongs to.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HousePicture implements Serializable {

    /**
     * id, idInType and typeNum are primitive ints, so each reads 0 until set.
     */
    private int id;
    private int idInType;
    /**
     * origin_pic and picDesc have only getters, so this class's methods cannot change them.
     */
    private String origin_pic;
    private String pic;
    private String picDesc;
    private String type;
    private String typeName;
    private int typeNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdInType() {
        return idInType;
    }

    public void setIdInType(int idInType) {
        this.idInType = idInType;
    }

    public String getOrigin_pic() {
        return origin_pic;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPicDesc() {
        return picDesc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTypeNum() {
        return typeNum;
    }

    public void setTypeNum(int typeNum) {
        this.typeNum = typeNum;
    }
}
