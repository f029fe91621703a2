/*
 * Serializable holder of a name, a mobile string and a verification flag, all through plain
 * accessors.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class NameAndMobile implements Serializable {

    private String mobile;
    private String name;
    /**
     * Primitive boolean, so it reads false until setVerification(true) is called.
     */
    private boolean verification;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVerification() {
        return verification;
    }

    public void setVerification(boolean verification) {
        this.verification = verification;
    }
}
