/*
 * Maps the native device list for BridJ: an int count in field 0 and, in field 1, a pointer to an
 * array of device pointers. VideoInput reads nDevices, then dereferences devices() once for each
 * index below it.
 */
package com.garvivia.jvideoinput;

import org.bridj.Pointer;
import org.bridj.StructObject;
import org.bridj.ann.Field;

/**
 * The devices the native grabber found: { int nDevices; Device** devices; }.
 */
public class DeviceList extends StructObject {

	public DeviceList() {
		super();
	}

	public DeviceList(Pointer<? extends DeviceList> pointer) {
		super(pointer);
	}

	@Field(0)
	public int nDevices() {
		return this.io.getIntField(this, 0);
	}

	@Field(0)
	public DeviceList nDevices(int nDevices) {
		this.io.setIntField(this, 0, nDevices);
		return this;
	}

	@Field(1)
	public Pointer<Pointer<Device>> devices() {
		return this.io.getPointerField(this, 1);
	}

	@Field(1)
	public DeviceList devices(Pointer<Pointer<Device>> devices) {
		this.io.setPointerField(this, 1, devices);
		return this;
	}
}
