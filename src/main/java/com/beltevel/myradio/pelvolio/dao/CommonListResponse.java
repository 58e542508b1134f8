package com.beltevel.myradio.pelvolio.dao;

import java.util.ArrayList;

/**
 * An envelope whose "result" is a list.
 */
public class CommonListResponse<T> extends BaseResponse<T> {

	private ArrayList<T> result;

	public ArrayList<T> getResult() {
		return result;
	}

	public void setResult(ArrayList<T> result) {
		this.result = result;
	}
}
