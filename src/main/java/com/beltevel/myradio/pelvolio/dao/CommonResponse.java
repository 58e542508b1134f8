package com.beltevel.myradio.pelvolio.dao;

/**
 * An envelope whose "result" is one object.
 */
public class CommonResponse<T> extends BaseResponse<T> {

	private T result;

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}
}
