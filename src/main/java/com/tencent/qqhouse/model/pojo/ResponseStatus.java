/*
 * Plain holder for a response status as three strings (code, message and detail), each with an
 * unchecked getter and setter; any field never set reads back as null.
 */
package com.tencent.qqhouse.model.pojo;

public class ResponseStatus {
    private String code;
    private String message;
    private String detail;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
