// Stand-in for OpenCV's Java loader (package named as the app imports it): it tries to load
// OpenCV's native library and answers false when it can't.
package com.wisesharksoftware.core.opnecv;

public class OpenCVLoader {

	public static boolean initDebug() {
		try {
			System.loadLibrary("opencv_java");
			return true;
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}
}
