package com.beltevel.myradio.pelvolio.dao.model;

/**
 * The push broker address answer: the MQTT broker's host and port.
 */
public class PushAddress {
	private String host;
	private int port;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
