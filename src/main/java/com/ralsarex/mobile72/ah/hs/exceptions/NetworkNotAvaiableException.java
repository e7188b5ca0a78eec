/*
 * Raised before sending a request when no network is available.
 */
package com.ralsarex.mobile72.ah.hs.exceptions;

/**
 * 网络不可用，请求没有发出。
 */
public class NetworkNotAvaiableException extends Exception {

    private static final long serialVersionUID = -1183740255836924409L;

    public NetworkNotAvaiableException() {
        super("network not available");
    }
}
