package com.fendevel.smartcity311.view;

import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fendevel.smartcity311.utils.LogTag;

import java.io.IOException;

/**
 * The camera preview: opens the camera it is given, shows its preview turned to the display's
 * rotation, and zooms with the zoom bar or a pinch (a pinch reports the new zoom to the
 * ZoomCallback so the bar follows).
 */
public class CamPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * How the preview fills its view: NoBlank fills it entirely (cropping), FitToParent shows the
     * whole frame.
     */
    public enum LayoutMode {
        FitToParent, NoBlank
    }

    public interface ZoomCallback {
        void onZoomChanged(int zoom);
    }

    private Activity mActivity;
    private Camera mCamera;
    private int mCameraId;
    private LayoutMode mLayoutMode;
    private int mCenterPosX = -1;
    private int mCenterPosY = -1;
    private ZoomCallback mZoomCallback;
    private ScaleGestureDetector mScaleDetector;

    public CamPreview(Activity activity, int cameraId, LayoutMode mode) {
        super(activity);
        mActivity = activity;
        mCameraId = cameraId;
        mLayoutMode = mode;
        mCamera = Camera.open(cameraId);
        getHolder().addCallback(this);
        mScaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mCamera == null || !mCamera.getParameters().isZoomSupported())
                    return false;
                int zoom = mCamera.getParameters().getZoom();
                zoom += detector.getScaleFactor() > 1f ? 1 : -1;
                setZoom(zoom);
                if (mZoomCallback != null)
                    mZoomCallback.onZoomChanged(mCamera.getParameters().getZoom());
                return true;
            }
        });
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void setCenterPosition(int x, int y) {
        mCenterPosX = x;
        mCenterPosY = y;
    }

    public void setOnZoomCallback(ZoomCallback callback) {
        mZoomCallback = callback;
    }

    public void onProgressChanged(int progress) {
        setZoom(progress);
    }

    public void onStopTrackingTouch(int progress) {
        setZoom(progress);
    }

    private void setZoom(int zoom) {
        if (mCamera == null)
            return;
        Camera.Parameters params = mCamera.getParameters();
        if (!params.isZoomSupported())
            return;
        params.setZoom(Math.max(0, Math.min(zoom, params.getMaxZoom())));
        mCamera.setParameters(params);
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        return true;
    }

    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = 0;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null)
            return;
        try {
            mCamera.setDisplayOrientation(getDisplayOrientation());
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LogTag.e("camera preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null)
            return;
        mCamera.stopPreview();
        mCamera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }
}
