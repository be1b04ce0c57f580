package com.mellerel.formobpush;

/**
 * A push result as Gson writes it: {"code", "msg", "data"}.
 */
public class DataBean<T> {

    private int code;
    private String msg;
    private T data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }
}
