package onix.ep.inspection;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera preview. Once its surface exists it starts the preview with the frame callback
 * and the first autofocus; the owner stops, releases and detaches the camera (setCamera(null)).
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;
	private Camera.PreviewCallback mPreviewCallback;
	private Camera.AutoFocusCallback mAutoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
			Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		mPreviewCallback = previewCb;
		mAutoFocusCallback = autoFocusCb;
		getHolder().addCallback(this);
	}

	/**
	 * Null detaches the camera, so the view no longer touches it.
	 */
	public void setCamera(Camera camera) {
		mCamera = camera;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null || mCamera == null) {
			return;
		}
		try {
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			// not started yet
		}
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The owner stops and releases the camera.
	}

	private void startPreview(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			mCamera.autoFocus(mAutoFocusCallback);
		} catch (Exception e) {
			Log.d("CameraPreview", "Cannot start the preview: " + e.getMessage());
		}
	}
}
