package com.beltevel.myradio.pelvolio.dao.model;

/**
 * The push broker address answer.
 */
public class PushAddress {
}
