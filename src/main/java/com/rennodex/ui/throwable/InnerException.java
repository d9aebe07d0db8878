package com.rennodex.ui.throwable;

/**
 * A task failure with its error code; tasks send it through a Message to TaskCallback.onError.
 */
public class InnerException extends Exception {

	private int errorCode;

	public InnerException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public InnerException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
