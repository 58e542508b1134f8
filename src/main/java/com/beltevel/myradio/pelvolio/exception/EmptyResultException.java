package com.beltevel.myradio.pelvolio.exception;

/**
 * An answer that came back without the data the caller needs.
 */
public class EmptyResultException extends Exception {

	public EmptyResultException(Throwable cause) {
		super(cause);
	}
}
