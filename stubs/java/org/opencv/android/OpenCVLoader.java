/* Stand-in for the OpenCV Android SDK's OpenCVLoader: loads the bundled native library opencv_java3. */
package org.opencv.android;

public class OpenCVLoader {

    /** Loads the native library; false when it cannot be loaded. */
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java3");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
