/*
 * Carries an Exception as a BaseData value, so an error can be passed where data results are
 * expected; the exception is set once in the constructor.
 */
package com.ralsarex.mobile72.ah.hs.data;

/**
 * 包装异常的错误信息
 */
public class ErrorData extends BaseData {

    private static final long serialVersionUID = 3926401401041911327L;
    private Exception mException;

    public ErrorData(Exception e) {
        mException = e;
    }

    public Exception getException() {
        return mException;
    }
}
