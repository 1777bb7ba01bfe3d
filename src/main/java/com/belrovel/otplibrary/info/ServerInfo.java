package com.belrovel.otplibrary.info;

/**
 * One OTP server a site is registered at: its domain, address and port, and the key data and
 * serial number issued there.
 */
public class ServerInfo {

	String domain;
	String addr;
	int port;
	String keyData;
	String serialNumber;

	public ServerInfo(String domain, String addr, int port, String keyData, String serialNumber) {
		this.domain = domain;
		this.addr = addr;
		this.port = port;
		this.keyData = keyData;
		this.serialNumber = serialNumber;
	}

	public String getDomain() {
		return domain;
	}

	public String getAddr() {
		return addr;
	}

	public int getPort() {
		return port;
	}
}
