/*
 * Holds a device record of five strings, filled from a JSON object, copied from another Device, or
 * set one field at a time. The JSON keys are id, platform, device, name and device_id, and
 * device_id fills deviceId.
 */
package com.ixsavel.radio.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {
	private String id;
	private String device;
	private String platform;
	private String name;
    private String deviceId;

	public Device() {

	}

	public Device(JSONObject device) {
		buildFromJSON(device);
	}

	
	/**
	 * A key that is missing or JSON null leaves its field null. A JSONException is printed, and
	 * fields read before it keep their values.
	 */
	private void buildFromJSON(JSONObject device) {
		try {
			if (!device.isNull("id"))
			this.id = device.getString("id");

			if (!device.isNull("platform"))
			this.platform = device.getString("platform");

			if (!device.isNull("device"))
			this.device = device.getString("device");

			if (!device.isNull("name"))
			this.name = device.getString("name");

            if (!device.isNull("device_id"))
                this.deviceId = device.getString("device_id");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies each field; the strings are immutable, so later setter calls on either object do not
	 * affect the other. A null argument throws NullPointerException.
	 */
	public Device(Device device) {
		setId(device.getId());
		setPlatform(device.getPlatform());
		setDevice(device.getDevice());
		setName(device.getName());
        setDeviceId(device.getDeviceId());
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setName(String name) {
		this.name = name;
	}

    public void setDeviceId(String deviceId){this.deviceId = deviceId;}

	public String getId() {
		return id;
	}

	public String getDevice() {
		return device;
	}

	public String getPlatform() {
		return platform;
	}

	public String getName() {
		return name;
	}

    public String getDeviceId(){return deviceId;}
}
