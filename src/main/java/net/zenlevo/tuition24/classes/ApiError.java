package net.zenlevo.tuition24.classes;

/**
 * Error reply of the server, {"message": ..., "code": ...}, as ErrorParser reads it from a failed
 * response. Without a readable body the message stays null and the code 0.
 */
public class ApiError {

	private String message;

	private int code;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
