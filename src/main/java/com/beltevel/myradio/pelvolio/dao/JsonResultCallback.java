/*
 * Receives request outcomes from BaseDao: onResult gets the unwrapped payload, onError a server
 * status code or a negative local code.
 */
package com.beltevel.myradio.pelvolio.dao;

public interface JsonResultCallback {
	
	public void onResult(Object response);
	public void onError(int errorType);

}
