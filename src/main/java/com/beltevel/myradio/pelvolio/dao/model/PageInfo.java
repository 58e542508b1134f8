/*
 * Public paging fields haveNext and nextPage, with flag constants 1 and 0 and a constant page size
 * of 15.
 */
package com.beltevel.myradio.pelvolio.dao.model;

public class PageInfo {

	public static final int HAVE_NEXT = 1;
	public static final int NOT_HAVE_NEXT = 0;
	public static final int PAGE_SIZE = 15;

	public int haveNext;
	public int nextPage;

	/**
	 * No parameter constructor
	 */
	public PageInfo() {
	}
}
