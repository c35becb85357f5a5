/*
 * Checks that, with the grabber system property cleared, VideoInput finds no video devices and
 * leaves its private grabberMissing flag false; the test is skipped when a native Device can't be
 * created.
 */
package com.garvivia.jvideoinput;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Assume;
import org.junit.Test;

public class VideoInputTest {

	@Test
	public void nativeGrabberLoadsAndFindsNoCameraHere() throws Exception {
		try {
			new Device();
		} catch (Throwable e) {
			Assume.assumeNoException("BridJ has no native runtime on this machine", e);
		}
		System.clearProperty(VideoInput.GRABBER_PROPERTY);

		assertTrue(VideoInput.getVideoDevices().isEmpty());
		Field missing = VideoInput.class.getDeclaredField("grabberMissing");
		missing.setAccessible(true);
		assertFalse((Boolean) missing.get(null));
	}
}
