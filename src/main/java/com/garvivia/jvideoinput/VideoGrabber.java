package com.garvivia.jvideoinput;

import org.bridj.Pointer;

/**
 * A native frame grabber: lists the capture devices, opens a session on one and hands out its
 * frames as RGB bytes, 3 per pixel.
 */
public interface VideoGrabber {

	Pointer<DeviceList> getVideoDevices();

	Pointer<Byte> getImage();

	boolean startSession(int frameWidth, int frameHeight, double frameRate);

	boolean startSession(int frameWidth, int frameHeight, double frameRate, Pointer<Device> device);

	void stopSession();

	int getWidth();

	int getHeight();

	/**
	 * Waits for the next frame; a negative result means none came.
	 */
	int loadNextFrame();
}
