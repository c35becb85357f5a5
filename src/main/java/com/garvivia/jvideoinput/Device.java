/*
 * Maps a native capture device record for BridJ: a name string pointer in field 0 and an
 * identifier string pointer in field 1, both read and written through the struct's io. The setters
 * return this, so calls can be chained.
 */
package com.garvivia.jvideoinput;

import org.bridj.Pointer;
import org.bridj.StructObject;
import org.bridj.ann.Field;

/**
 * A capture device as the native grabber describes it: { const char* name; const char* identifier; }.
 */
public class Device extends StructObject {

	public Device() {
		super();
	}

	public Device(Pointer<? extends Device> pointer) {
		super(pointer);
	}

	@Field(0)
	public Pointer<Byte> name() {
		return this.io.getPointerField(this, 0);
	}

	@Field(0)
	public Device name(Pointer<Byte> name) {
		this.io.setPointerField(this, 0, name);
		return this;
	}

	@Field(1)
	public Pointer<Byte> identifier() {
		return this.io.getPointerField(this, 1);
	}

	@Field(1)
	public Device identifier(Pointer<Byte> identifier) {
		this.io.setPointerField(this, 1, identifier);
		return this;
	}

	/**
	 * Decodes the bytes at the name pointer as a NUL-terminated C string.
	 */
	public String getNameStr() {
		return name().getCString();
	}
}
