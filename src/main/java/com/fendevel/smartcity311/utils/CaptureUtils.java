/*
 * Wraps one open camera and reads its parameters afresh on each call. It tests for auto focus and
 * a torch-capable flash, switches the torch, and takes a picture, running an auto-focus pass first
 * when the camera supports one.
 */
package com.fendevel.smartcity311.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * Flash, focus and shutter helpers for the open camera of CamActivity.
 */
@SuppressWarnings("deprecation")
public class CaptureUtils {

    private final Camera camera;

    public CaptureUtils(Camera camera) {
        this.camera = camera;
    }

    public boolean hasAutofocus() {
        List<String> modes = camera.getParameters().getSupportedFocusModes();
        // A null mode list counts as no support.
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public boolean isCameraFlashAvailable() {
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void toggleFlash(boolean on) {
        // Does nothing when torch mode is unsupported; otherwise it writes TORCH for on or OFF for
        // off back to the camera.
        if (!isCameraFlashAvailable()) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * Focuses first when the camera can, then takes the picture.
     */
    public void takeShot(final Camera.PictureCallback callback) {
        if (hasAutofocus()) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    // The picture is taken whether or not focusing succeeded. Only the JPEG
                    // callback is passed, so no shutter or raw data is delivered.
                    cam.takePicture(null, null, callback);
                }
            });
        } else {
            camera.takePicture(null, null, callback);
        }
    }
}
