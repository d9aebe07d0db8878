package com.rennodex.ui.http.json;

import java.io.Serializable;

/**
 * Base of every server answer: resultCode 0 is success, anything else a failure described by
 * resultMessage.
 */
public class JSONObject implements Serializable {

	public static final int SUCCESS = 0;

	private int resultCode;
	private String resultMessage;

	public boolean isSuccess() {
		return resultCode == SUCCESS;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

}
