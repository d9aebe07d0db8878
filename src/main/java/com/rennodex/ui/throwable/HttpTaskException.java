/*
 * Carries a numeric error code and a message for failed HTTP work; callers either pass both
 * directly or pick a preset from the nested enum, whose code and text are copied into the
 * exception.
 */
package com.rennodex.ui.throwable;

public class HttpTaskException extends InnerException {

	public HttpTaskException(DefaultExceptionInfo info) {
		super(info.getErrorCode() , info.getMessage());
	}

	public HttpTaskException(int errorCode, String msg) {
		super(errorCode, msg);
	}
	
	
	public static enum DefaultExceptionInfo{
		URL_ERROR(100,"URL 错误"),CONNECTION_ERROR(101,"网络连接异常"),ENCODE_ERROR(102,"不识别的编码格式"),IOERROR(103,"网络连接异常"),UNKNOWN(104,"未知错误"), SERVER_RESPONSE_ERROR (110,"服务器响应失败");
		private int errorCode;
		private String message;
		
		private DefaultExceptionInfo(int errorCode, String message) {
			this.errorCode = errorCode;
			this.message = message;
		}
		
		public int getErrorCode() {
			return errorCode;
		}
		
		public String getMessage() {
			return message;
		}
		
	}

}
