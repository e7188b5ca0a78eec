/*
 * Error data that carries either an integer error type, such as ERROR_NETWORK, or an exception
 * handed to ErrorData.
 */
package com.ralsarex.mobile72.ah.hs.data;

/**
 * 自定义错误的DATA
 * 
 * 
 */
public class RemoteErrorData extends ErrorData {
	private static final long serialVersionUID = 8210549516392211676L;

	public static final int ERROR_NETWORK = 1;

	private int mErrorType = 0;

	public RemoteErrorData(int errorType) {
		super(null);
		mErrorType = errorType;
	}

	/**
	 * This constructor leaves the error type at its initial 0.
	 */
	public RemoteErrorData(Exception e) {
		super(e);
	}

	public int getErrorType() {
		return mErrorType;
	}

	public void setErrorType(int errorType) {
		this.mErrorType = errorType;
	}
}
