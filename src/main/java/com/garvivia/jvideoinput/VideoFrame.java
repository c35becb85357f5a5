package com.garvivia.jvideoinput;

/**
 * One grabbed frame: row-major RGB bytes, 3 per pixel.
 */
public class VideoFrame {

	byte[] rawData;

	public byte[] getRawData() {
		return rawData;
	}
}
