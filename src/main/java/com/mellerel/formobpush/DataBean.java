/*
 * Setters only: the fields are never read here, so they exist to be serialized; an unset code
 * stays 0.
 */
package com.mellerel.formobpush;

/**
 * A push result as Gson writes it: {"code", "msg", "data"}.
 */
public class DataBean {

    private int code;
    private String msg;
    private Object data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
