/*
 * Scans a QR code or other barcode with the device camera through the ZBar scanner and returns the
 * last 24 characters of its text to the caller. onResume opens the camera, builds the scanner and
 * attaches a CameraPreview; onPause and onDestroy release it, so the camera is held only while the
 * screen is in front. Each preview frame is scanned in mPreviewCB; the first hit stops the
 * preview, and a long enough text is shown and returned at once. A one-second auto-focus loop runs
 * while mPreviewing is true. The Start Scan button restarts the preview after a scan that did not
 * finish the activity.
 */
package onix.ep.inspection.gst10.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import onix.ep.inspection.CameraPreview;
import onix.ep.inspection.gst10.R;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public class SelectQrCodeActivity extends BaseAppActivity {

    FrameLayout mLayoutPreview;
    ImageScanner mScanner;

    private Camera mCamera = null;
    private CameraPreview mPreview;
    private Handler mAutoFocusHandler;

    /**
     * Set after a hit stops the preview; Start Scan restarts the camera only while this is true.
     */
    private boolean mBarcodeScanned = false;
    /**
     * Gates the auto-focus loop: doAutoFocus requests focus again only while this is true.
     */
    private boolean mPreviewing = true;
    /**
     * Code returned to the caller; it stays empty until a text of at least 24 characters is read.
     */
    private String mCode;
    private String mText;

    static {
        // Native library loaded once with the class, before any ZBar scanner is created.
        System.loadLibrary("iconv");
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.activity_select_qrcode;
    }

    @Override
    protected void onInitControls() {
        mCode = "";
        mText = "";

        // container for the camera preview
        mLayoutPreview = (FrameLayout) findViewById(R.id.cameraPreview);
        UIHelper.createEventClick(this, R.id.btnBack, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectQrCodeActivity.this.finish();
            }
        });

        // on clicked apply
        UIHelper.createEventClick(this, R.id.btnApply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // An empty code still returns RESULT_OK, just without the SelectQrCodeText extra.
                if (!StringHelper.isNullOrEmpty(mCode)) {
                    returnIntent.putExtra("SelectQrCodeText", mCode);
                }
                SelectQrCodeActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        // on clicked start scan
        UIHelper.createEventClick(this, R.id.btnStartScan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a short read the preview is stopped; this restarts frame callbacks,
                // preview and the focus loop, in that order.
                if (mBarcodeScanned) {
                    mBarcodeScanned = false;
                    UIHelper.setTextForTextView(SelectQrCodeActivity.this, R.id.tvScanText, getResources().getString(R.string._scanning));
                    mCamera.setPreviewCallback(mPreviewCB);
                    mCamera.startPreview();
                    mPreviewing = true;
                    mCamera.autoFocus(mAutoFocusCB);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A failed first open is logged and tried once more; an exception from the second
            // attempt propagates.
            initCameraPreview();
        } catch (Exception ex) {
            Log.i("selecte qr code", ex.getMessage());
            initCameraPreview();
        }

        // initial display
        UIHelper.setTextForTextView(this, R.id.tvScanCode, String.format("%s: %s", getResources().getString(R.string._code), mCode));
        UIHelper.setTextForTextView(this, R.id.tvScanText, mText);
    }

    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    private Camera.PreviewCallback mPreviewCB = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The preview size is read for each frame so the image dimensions match the buffer the
            // camera delivered.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // The frame is wrapped as an 8-bit grayscale Y800 image, so ZBar reads the leading
            // width × height luminance bytes of the buffer.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // Number of symbols found; 0 means nothing is done and the next frame is scanned.
            int result = mScanner.scanImage(barcode);

            if (result != 0) {
                // Further frames are stopped first so the same code is not handled again while the
                // results are processed.
                mPreviewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mBarcodeScanned = true;

                SymbolSet syms = mScanner.getResults();
                // Every symbol overwrites mText; each one of 24 or more characters also sets the
                // result, so the last such symbol wins.
                for (Symbol sym : syms) {
                    mText = sym.getData();

                    // the code is the last 24 characters of the scanned text
                    if (mText != null && mText.length() >= 24) {
                        // Example: a 30-character text gives substring(6, 30). Shorter texts leave
                        // mCode unchanged and the activity open with the preview stopped until
                        // Start Scan is pressed.
                        mCode = mText.substring(mText.length() - 24, mText.length());

                        UIHelper.setTextForTextView(SelectQrCodeActivity.this, R.id.tvScanCode, String.format("%s: %s", getResources().getString(R.string._code), mCode));
                        UIHelper.setTextForTextView(SelectQrCodeActivity.this, R.id.tvScanText, mText);
                        // send data back to caller
                        Intent returnIntent = new Intent();
                        if (!StringHelper.isNullOrEmpty(mCode)) {
                            returnIntent.putExtra("SelectQrCodeText", mCode);
                        }
                        SelectQrCodeActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    private Camera.AutoFocusCallback mAutoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules the next focus attempt one second after each one completes, on the handler
            // created in initCameraPreview.
            mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (mPreviewing) {
                mCamera.autoFocus(mAutoFocusCB);
            }
        }
    };

    private void initCameraPreview() {
        // The handler is recreated on every open, so releaseCamera removes pending focus runs from
        // the current one.
        mAutoFocusHandler = new Handler();
        try {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (RuntimeException ex) {
            // Open another camera
            try {
                // Fallback when the back camera cannot be opened: the front camera is opened and
                // released, then the back one is tried again; any failure there shows a toast and
                // leaves no camera.
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                releaseCamera();

                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (Exception innerEx) {
                UIHelper.showToast(this, innerEx.getMessage());
                mCamera = null;
            }
        }

        if (mCamera != null) {
            mPreviewing = true;
            setupScanner();

            // create camera preview
            mPreview = new CameraPreview(this, mCamera, mPreviewCB, mAutoFocusCB);
            mLayoutPreview.addView(mPreview);
        }
    }

    private void releaseCamera() {
        // Detaches the camera from the preview view before it is released.
        if (mPreview != null) {
            mPreview.setCamera(null);
        }

        // Guarded by mCamera, so onPause followed by onDestroy releases only once; focus and frame
        // callbacks are stopped before the camera is released and nulled.
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
            mAutoFocusHandler.removeCallbacks(doAutoFocus);
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mLayoutPreview.removeAllViews();

            mPreviewing = false;
            mCamera = null;
        }
    }

    public void setupScanner() {
        mScanner = new ImageScanner();
        // Density 3 in both directions makes ZBar scan every third pixel row and column, trading
        // accuracy for speed.
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);
    }
}
