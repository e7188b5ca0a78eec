/*
 * Carries the server's error text both as the message and as desc.
 */
package com.ralsarex.mobile72.ah.hs.exceptions;

/**
 * 服务器返回的业务错误（result 不为 1），desc 为服务器给出的说明。
 */
public class SchoolException extends Exception {

    private static final long serialVersionUID = 4017460213518630473L;

    private String desc;

    public SchoolException(String desc) {
        // The text also becomes the exception message, so getMessage and getDesc return the same
        // string.
        super(desc);
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
