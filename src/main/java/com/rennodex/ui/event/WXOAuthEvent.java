package com.rennodex.ui.event;

/**
 * WeChat's answer to an auth request: errorCode 0 and a code to trade for the user's token.
 */
public class WXOAuthEvent {
    private int errorCode;
    private String code;

    public WXOAuthEvent(int errorCode, String code) {
        this.errorCode = errorCode;
        this.code = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCode() {
        return code;
    }
}
