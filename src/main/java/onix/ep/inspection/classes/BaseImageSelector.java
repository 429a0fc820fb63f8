/*
 * Lets an Activity pick an image from the gallery or take one with the camera, then loads it as a
 * Bitmap shrunk to fit 1000 pixels. startActivityGallery and startActivityCamera launch the picker
 * with fixed request codes. The Activity's result handler passes the returned Intent and that code
 * to getBitmapFromIntent. The camera path reads the file named in mImagePath before launch, so the
 * same instance must handle the result. Failures are caught and kept in mErrorMessage rather than
 * thrown, and mDescription receives the picked file's name without extension.
 */
package onix.ep.inspection.classes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import onix.ep.inspection.R;
import onix.ep.utils.IOHelper;
import onix.ep.utils.UIHelper;

public class BaseImageSelector {

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	/**
	 * These request codes go to startActivityForResult; the resultCode argument of
	 * getBitmapFromIntent expects one of them to choose its branch.
	 */
	public static final int PICK_IMAGE_FROM_FILE_RESULT_CODE = 101;
	public static final int PICK_IMAGE_FROM_CAMERA_RESULT_CODE = 102;

	private Activity mActivity;
	/**
	 * Path of the camera output file, set before the camera starts and read when its result
	 * arrives.
	 */
	private String mImagePath;
	
	private String mErrorMessage;
	private String mDescription;

	public BaseImageSelector(Activity activity) {
		mActivity = activity;
	}
	
	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void startActivityGallery() {
		// Both are cleared on each launch so messages from an earlier pick do not linger.
		mDescription = "";
		mErrorMessage = "";
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			String title = UIHelper.getResourceString(mActivity, R.string._browse);
			mActivity.startActivityForResult(Intent.createChooser(intent, title), BaseImageSelector.PICK_IMAGE_FROM_FILE_RESULT_CODE);
		} catch(Throwable ex ) {
			mErrorMessage = ex.getMessage();
		}
	}
	
	public void startActivityCamera() {
		mDescription = "";
		mErrorMessage = "";
		try {
	        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f;
			try {
				// setUpPhotoFile already stores the same path in mImagePath.
				f = setUpPhotoFile();
	            mImagePath = f.getAbsolutePath();
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			}  catch (IOException e) {
	            e.printStackTrace();
	            mImagePath = null;
			}
			mActivity.startActivityForResult(takePictureIntent, BaseImageSelector.PICK_IMAGE_FROM_CAMERA_RESULT_CODE);
		} catch(Throwable ex ) {
			mErrorMessage = ex.getMessage();
		}
	}

	public Bitmap getBitmapFromIntent(Intent data, int resultCode) {
		Bitmap bmp = null;
		try {
			if(resultCode == BaseImageSelector.PICK_IMAGE_FROM_FILE_RESULT_CODE) {
				if (data != null && data.getData() != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA};
					// Get the cursor
					Cursor cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					// Move to first row
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String imgDecodableString = cursor.getString(columnIndex);
					cursor.close();
					mDescription = IOHelper.getFileNameWithoutExtension(imgDecodableString);
				    bmp = BitmapFactory.decodeFile(imgDecodableString);
				    bmp = scaleBitmap(bmp);
				}
			} else if(resultCode == BaseImageSelector.PICK_IMAGE_FROM_CAMERA_RESULT_CODE) {
				// The camera branch ignores the Intent and reads the file written to mImagePath.
				bmp = BitmapFactory.decodeFile(mImagePath);
				bmp = scaleBitmap(bmp);
			}
		} catch(Throwable ex ) {
			mErrorMessage = ex.getMessage();
			bmp = null;
		}
		return bmp;
	}
	
	public Bitmap getBitmapFromUrlChooseFile(String filename, int resultCode) {
		Bitmap bmp = null;
		try {
			// A null or empty name returns null and leaves mDescription unchanged.
			if(TextUtils.isEmpty(filename)) {
				bmp = null;
			} else {
				String imgDecodableString = filename;
				mDescription = IOHelper.getFileNameWithoutExtension(imgDecodableString);
			    bmp = BitmapFactory.decodeFile(imgDecodableString);
			    bmp = scaleBitmap(bmp);
			}
		} catch(Throwable ex ) {
			mErrorMessage = ex.getMessage();
			bmp = null;
		}
		return bmp;
	}
	
	/**
	 * Only images wider or taller than 1000 pixels are shrunk, keeping the aspect ratio by the
	 * longer side. For example, 4000x3000 gives scale 0.25 and a result of 1000x750.
	 */
	private Bitmap scaleBitmap(Bitmap bmp) {
		if(bmp != null && (bmp.getWidth() > 1000 || bmp.getHeight() > 1000)) {
			double scale;
			if(bmp.getWidth() > bmp.getHeight()) {
				scale = (double)1000 / (double)bmp.getWidth();
			} else {
				scale = (double)1000 / (double)bmp.getHeight();
			}
			int  newWidth = (int)(bmp.getWidth() * scale);
			int  newHeight = (int)(bmp.getHeight() * scale);
			bmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
		}
		
		return bmp;
	}
	
	private Uri generateTimeStampPhotoFileUri() {
		Uri photoFileUri = null;
		File outputDir = getPhotoDirectory();
		if (outputDir != null) {
			Time t = new Time();
			t.setToNow();
			File photoFile = new File(outputDir, System.currentTimeMillis() + ".png");
			photoFileUri = Uri.fromFile(photoFile);
		}
		return photoFileUri;
	}
	
	/**
	 * Returns null when external storage is not mounted. If creating the folder fails, a toast is
	 * shown but the path is still returned.
	 */
	private File getPhotoDirectory() {
		File outputDir = null;
		String externalStorageState = Environment.getExternalStorageState();
		if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
			File photoDir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES);
			outputDir = new File(photoDir, mActivity.getString(R.string.app_name));
			if (!outputDir.exists())
				if (!outputDir.mkdirs()) {
					UIHelper.showToast(mActivity, "Failed to create directory " + outputDir.getAbsolutePath());
				}
		}
		
		return outputDir;
	}
	
	private File createImageFile() throws IOException {
		// Produces a name such as IMG_yyyyMMdd_HHmmss_ plus a random part and .jpg. With a null
		// directory, File.createTempFile uses the default temp directory.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getPhotoDirectory();
		return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
	}
	
	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mImagePath = f.getAbsolutePath();
		return f;
	}
}
