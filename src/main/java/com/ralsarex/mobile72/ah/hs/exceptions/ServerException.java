/*
 * Its message combines the HTTP status and reason, for example "HTTP 500 Internal Server Error".
 */
package com.ralsarex.mobile72.ah.hs.exceptions;

/**
 * 服务器错误：HTTP 状态码不是 200。
 */
public class ServerException extends Exception {

    private static final long serialVersionUID = -6527030761574219348L;

    public ServerException(int statusCode, String reason) {
        super("HTTP " + statusCode + " " + reason);
    }
}
