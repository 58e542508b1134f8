package com.beltevel.myradio.pelvolio.dao;

/**
 * The {"code","message"} envelope of every server answer; BaseDao.verifyResponse reads it.
 */
public class BaseResponse<T> {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
