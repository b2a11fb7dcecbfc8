/*
 * A SurfaceView that shows a Camera preview and sizes itself to match it. setCamera stores the
 * camera and registers this view as the holder callback, and surfaceCreated then attaches the
 * camera to the surface and starts the preview. setCameraParams supplies the preview size and mode
 * that onMeasure uses. In SHOW_ALL the view fits the whole preview, and in SQUARE it covers a
 * square. Static helpers turn the screen rotation and the camera's mount angle into a display
 * orientation and apply it.
 */
package com.lanvenor.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreView extends SurfaceView implements SurfaceHolder.Callback {

    public static enum PreviewMode {
        SHOW_ALL,
        SQUARE
    }

    private SurfaceHolder holder;

    private Camera camera;

    /**
     * These stay 0 until setCameraParams is called, and onMeasure divides by them.
     */
    private int previewWidth;
    private int previewHeight;
    private PreviewMode previewMode = PreviewMode.SHOW_ALL;

    public CameraPreView(Context context) {
        super(context);
    }

    public CameraPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

   /**
    * Example: a back camera at 90 with screen ROTATION_90 gives (90 - 90 + 360) % 360 = 0. A front
    * camera at 270 with ROTATION_0 gives 270, then (360 - 270) % 360 = 90.
    */
   private static int computeDisplayOrientation(Camera camera, Camera.CameraInfo info, int screenRotation) {

       int degrees = convertScreenRotationToDegree(screenRotation);
       int result;
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
             result = (info.orientation + degrees) % 360;
             result = (360 - result) % 360;  // compensate the mirror
     } else {  // back-facing
             result = (info.orientation - degrees + 360) % 360;
     }
      // The given camera's preview is stopped and started again around the orientation change, and
      // the computed degrees are returned.
      camera.stopPreview();
      camera.setDisplayOrientation(result);
      camera.startPreview();
      
      return result;
 }

    public static int applyDefaultCameraSettings(Camera camera, Camera.CameraInfo info, int screenRotation) {
        return computeDisplayOrientation(camera, info, screenRotation);
    }
    
    public static int convertScreenRotationToDegree(int screenRotation) {
    	int degrees = 0;
    	
    	// Any value other than the four Surface rotations leaves degrees at 0.
    	switch (screenRotation) {
        case Surface.ROTATION_0: degrees = 0; break;
        case Surface.ROTATION_90: degrees = 90; break;
        case Surface.ROTATION_180: degrees = 180; break;
        case Surface.ROTATION_270: degrees = 270; break;
    }
    	return degrees;
    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a 1080x1920 spec with a 1920x1080 preview in SHOW_ALL gives scales 0.5625 and
        // about 1.78. The smaller scale wins, giving 1080x607. In SQUARE the side is 1080, the
        // scales are 0.5625 and 1, and the larger one wins, giving 1920x1080, which covers the
        // 1080 square.
        final int minSize = Math.min(width, height);
        float scale_width = 0;
        float scale_height = 0;

        if (previewMode == PreviewMode.SHOW_ALL) {
            // show full preview of camera
            scale_width = (float) width / previewWidth;
            scale_height = (float) height / previewHeight;
        } else if (previewMode == PreviewMode.SQUARE) {
            // show cropped square preview of camera
            scale_width = (float) minSize / previewWidth;
            scale_height = (float) minSize / previewHeight;
        }

        int new_width = width;
        int new_height = height;

        // Without a camera the view simply takes the full sizes from the measure specs.
        if (camera != null && previewMode == PreviewMode.SHOW_ALL) {
            // show full preview of camera
            if (scale_width < scale_height) {
                new_width = (int) (previewWidth * scale_width);
                new_height = (int) (previewHeight * scale_width);
            } else {
                new_width = (int) (previewWidth * scale_height);
                new_height = (int) (previewHeight * scale_height);
            }
        } else if (camera != null && previewMode == PreviewMode.SQUARE) {
            // show cropped square preview of camera
            if (scale_width < scale_height) {
                new_width = (int) (previewWidth * scale_height);
                new_height = (int) (previewHeight * scale_height);
            } else {
                new_width = (int) (previewWidth * scale_width);
                new_height = (int) (previewHeight * scale_width);
            }
        }

        setMeasuredDimension(new_width, new_height);
    }

    public void removeCallback() {
        // holder is assigned only in setCamera, so setCamera must be called first.
        holder.removeCallback(this);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;

        holder = getHolder();
        // After registering, surfaceCreated starts the preview once the surface exists.
        holder.addCallback(this);
        // deprecated setting, but required on Android versions prior to 3.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    public void setCameraParams(int previewWidth, int previewHeight, PreviewMode previewMode) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.previewMode = previewMode;

        // requestLayout makes onMeasure run again with the new preview size and mode.
        invalidate();
        requestLayout();
    }

    public void setMode(PreviewMode previewMode) {
        this.previewMode = previewMode;

        invalidate();
        requestLayout();
    }

    public void startPreview() {
        try {
            if (camera != null) {
                // If setPreviewDisplay throws an IOException, the exception is swallowed and the
                // preview is not started.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException ignore) {
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            // The camera reference is dropped without release. Later startPreview calls and
            // onMeasure resizing do nothing until setCamera is called again.
            camera = null;
        }


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The view draws nothing itself, since the camera preview fills the surface.
        setWillNotDraw(true);
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	
    }
    
}
