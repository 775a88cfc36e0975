package br.com.calveria.util;

import org.json.JSONObject;

/**
 * One iToken device of the tokenList returned by getITokenInformation.
 */
public class ItauTokenDevice {

	private String deviceType;
	private String serialNumber;

	public ItauTokenDevice(JSONObject json) {
		this.deviceType = json.optString("deviceType");
		this.serialNumber = json.optString("serialNumber");
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
