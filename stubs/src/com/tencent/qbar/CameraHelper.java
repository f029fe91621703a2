// Stand-in for the QBar scanner's CameraHelper (com.tencent.qbar): picks the camera and works out
// the preview's rotation from the platform's camera information.
package com.tencent.qbar;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

@SuppressWarnings("deprecation")
public class CameraHelper {

    /**
     * The id of the first camera facing the given way (Camera.CameraInfo.CAMERA_FACING_*); when
     * none does, the first back camera, else camera 0.
     */
    public static int getCameraId(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        int back = -1;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
            if (back < 0 && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                back = i;
            }
        }
        return back >= 0 ? back : 0;
    }

    /** Degrees to pass to Camera.setDisplayOrientation so the preview stands upright. */
    public static int getDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public static boolean isAutoFocusSupported(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }
}
