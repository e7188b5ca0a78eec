/*
 * Marks a rejected token; the message is whatever the caller passes in.
 */
package com.ralsarex.mobile72.ah.hs.exceptions;

/**
 * 用户 token 失效（服务器返回 error 为 expired_token 或 access_denied），需要重新登录。
 */
public class TokenExpiresException extends Exception {

    private static final long serialVersionUID = 2630254733128095727L;

    public TokenExpiresException(String message) {
        super(message);
    }
}
