/*
 * Binds the VideoGrabber interface to a native C++ grabber class through BridJ. Each native method
 * has no Java body and runs in the library named in @Library. The BridJ field accessors work on
 * this object's native memory. loadNextFrame is the only interface method written in Java, and it
 * forwards to nextFrame.
 */
package com.garvivia.jvideoinput.win;

import com.garvivia.jvideoinput.Device;
import com.garvivia.jvideoinput.DeviceList;
import com.garvivia.jvideoinput.VideoGrabber;

import org.bridj.BridJ;
import org.bridj.Platform;
import org.bridj.Pointer;
import org.bridj.ann.Field;
import org.bridj.ann.Library;
import org.bridj.cpp.CPPObject;
import org.bridj.cpp.CPPRuntime;

@Library("OpenIMAJGrabber")
@org.bridj.ann.Runtime(CPPRuntime.class)
public class OpenIMAJGrabber extends CPPObject implements VideoGrabber {

	static {
		// The resource root must be added before BridJ.register, because registration resolves and
		// binds this class's native methods from the library.
		Platform.addEmbeddedLibraryResourceRoot("com/garvivia/jvideoinput/nativelib/");
		BridJ.register();
	}

	public OpenIMAJGrabber() {
		super();
	}

	/**
	 * Wraps an existing native object at the given pointer instead of allocating a new one.
	 */
	public OpenIMAJGrabber(Pointer pointer) {
		super(pointer);
	}

	@Override
	public native Pointer<DeviceList> getVideoDevices();

	@Override
	public native Pointer<Byte> getImage();

	public native int nextFrame();

	@Override
	public native boolean startSession(int frameWidth, int frameHeight, double frameRate);

	@Override
	public native boolean startSession(int frameWidth, int frameHeight, double frameRate, Pointer<Device> device);

	@Override
	public native void stopSession();

	@Override
	public native int getWidth();

	@Override
	public native int getHeight();

	/**
	 * Reads the pointer kept in the native object's first field, index 0. The setter below writes
	 * the same slot and returns this for chaining.
	 */
	@Field(0)
	protected Pointer<?> data() {
		return this.io.getPointerField(this, 0);
	}

	@Field(0)
	protected OpenIMAJGrabber data(Pointer<?> data) {
		this.io.setPointerField(this, 0, data);
		return this;
	}

	@Override
	public int loadNextFrame() {
		return nextFrame();
	}
}
