/*
 * Shows the images of one checkpoint field one at a time, with mPosition as the zero-based index
 * into its image list. Buttons step, rotate, replace, add or remove images through
 * CheckPointBusiness. That class reports added, changed and removed images back through the
 * ICheckPointView callbacks, which redraw the picture and the navigation bar. Before the gallery
 * or camera opens, mIsAddImage is set, and onActivityResult reads it to choose between appending
 * and replacing. Display prefers each image's temp file and creates it from the original path when
 * it is missing.
 */
package onix.ep.inspection.gst10.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import onix.ep.inspection.businesses.CheckPointBusiness;
import onix.ep.inspection.classes.BaseImageSelector;
import onix.ep.inspection.classes.CheckPointFieldItem;
import onix.ep.inspection.classes.CheckPointImage;
import onix.ep.inspection.gst10.R;
import onix.ep.utils.IOHelper;
import onix.ep.utils.UIHelper;

/**
 * Activity display image list of checkpointfield
 */
public class CheckPointImagesActivity extends BaseAppActivity implements CheckPointBusiness.ICheckPointView
{
	private CheckPointBusiness mBusiness;
	private BaseImageSelector mImageSelector;
	private CheckPointFieldItem mCheckPointField;
	/**
	 * Zero-based index of the shown image; kept in range by gotoImage and onPostRemoveImage.
	 */
	private int mPosition;
	/**
	 * Set just before the picker starts and read in onActivityResult: true appends the picked
	 * bitmap, false replaces the image at mPosition.
	 */
	private boolean mIsAddImage;

	@Override
	protected int getResourceLayout()
	{
		return R.layout.activity_checkpoint_images;
	}

	@Override
	protected void onInitControls()
	{
		mBusiness = new CheckPointBusiness(this);
		mImageSelector = new BaseImageSelector(this);

		mCheckPointField = null;
		mPosition = 0;
		mIsAddImage = false;

		// Only a positive id loads a field; otherwise the field stays null, the placeholder is
		// shown and the navigation buttons are disabled.
		int objectId = UIHelper.getIntentExtraInt(getIntent(), "CheckPointImagesObjectId");
		if (objectId > 0)
			mCheckPointField = mBusiness.getCheckPointField(objectId);

		UIHelper.createEventClick(this, R.id.btnImageBack, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// gotoImage ignores out-of-range indexes, so Back at position 0 and Next on the
				// last image do nothing.
				gotoImage(mPosition - 1);
			}
		});

		UIHelper.createEventClick(this, R.id.btnImageNext, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoImage(mPosition + 1);
			}
		});

		UIHelper.createEventClick(this, R.id.btnImageRotation, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mBusiness.rotateImageOfCheckPointField(mCheckPointField, mPosition, 90);
			}
		});

		UIHelper.createEventClick(this, R.id.btnChangeImage, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Select image from exist gallery image for CheckPoint
				if (mCheckPointField == null)
					return;
				// A field with no images has nothing at index 0 to replace, so the picked image is
				// appended instead.
				mIsAddImage = mCheckPointField.getImages().size() == 0;
				mImageSelector.startActivityGallery();
			}
		});

		UIHelper.createEventClick(this, R.id.btnChangeImage2, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Get image from camera for checkpoint
				if (mCheckPointField == null)
					return;
				mIsAddImage = mCheckPointField.getImages().size() == 0;
				mImageSelector.startActivityCamera();
			}
		});

		UIHelper.createEventClick(this, R.id.btnAddImage, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Select image from exist gallery image for CheckPoint
				mIsAddImage = true;
				mImageSelector.startActivityGallery();
			}
		});

		UIHelper.createEventClick(this, R.id.btnAddImage2, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Get image from camera for checkpoint
				mIsAddImage = true;
				mImageSelector.startActivityCamera();
			}
		});

		UIHelper.createEventClick(this, R.id.btnRemoveImage, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Remove images
				mBusiness.removeImageFromCheckPointField(mCheckPointField, mPosition);
			}
		});

		ImageView imgSample = (ImageView) findViewById(R.id.imgSample);

		if (mCheckPointField != null)
		{
			//Set data for checkpoint field
			UIHelper.setTextForTextView(this, R.id.tvCheckPoint, String.format("%s  -  %s", mCheckPointField.sort, mCheckPointField.description));
			// Shows the first image; for a field with no images gotoImage returns without drawing.
			gotoImage(mPosition);
		}
		else
		{
			imgSample.setImageResource(R.drawable.photo_not_available);
		}

		// Refresh navigation bar
		refreshNavigationBar();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops the helper references when the screen is destroyed.
		mBusiness = null;
		mImageSelector = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick, or one that yields no bitmap, changes nothing.
		if (resultCode == RESULT_OK)
		{
			Bitmap bitmap = mImageSelector.getBitmapFromIntent(data, requestCode);
			if (bitmap != null)
			{
				if (mIsAddImage)
					mBusiness.addImageToCheckPointField(mCheckPointField, bitmap);
				else
					mBusiness.changeImageOfCheckPointField(mCheckPointField, mPosition, bitmap);
			}
		}
	}

	@Override
	public void onPostAddImage(CheckPointImage image)
	{
		showImage(image);
		// A new image goes to the end of the list, so the position moves to the last index: with 3
		// images it becomes 2 and the label reads "3 / 3".
		mPosition = mCheckPointField.getImages().size() - 1;
		refreshNavigationBar();
	}

	@Override
	public void onPostChangeImage(CheckPointImage image)
	{
		showImage(image);
	}

	@Override
	public void onPostRemoveImage()
	{
		// Clamps the position after a removal. Removing the last of 3 at position 2 leaves count 2
		// and position 1. Removing the only image gives -1, which is raised to 0, shows the
		// placeholder and the label "0 / 0".
		int count = mCheckPointField.getImages().size();
		if (mPosition >= count)
			mPosition = count - 1;
		if (mPosition < 0)
			mPosition = 0;

		CheckPointImage image = null;
		if (count > 0)
			image = mCheckPointField.getImages().get(mPosition);
		showImage(image);
		refreshNavigationBar();
	}

	private void showImage(CheckPointImage image)
	{
		ImageView imgSample = (ImageView) findViewById(R.id.imgSample);
		if (imgSample != null)
		{
			Bitmap bitmap = null;
			if (image != null)
			{
				// If the temp copy is missing but the original exists, the original is copied to
				// the temp path and decoded. If neither file exists the bitmap stays null and the
				// placeholder is shown.
				if (!IOHelper.checkPathExist(image.tempFilePath))
				{
					if (IOHelper.checkPathExist(image.filePath))
					{
						IOHelper.copyFileSafe(new File(image.filePath), new File(image.tempFilePath));
						try
						{
							bitmap = BitmapFactory.decodeFile(image.filePath);
						}
						catch (OutOfMemoryError oom)
						{
							bitmap = null;
							showDialogOutMemory();
						}
					}
				}
				else
				{
					try
					{
						bitmap = BitmapFactory.decodeFile(image.tempFilePath);
					}
					catch (OutOfMemoryError oom)
					{
						bitmap = null;
						showDialogOutMemory();
					}
				}
			}

			if (bitmap != null)
			{
				imgSample.setImageBitmap(bitmap);
			}
			else
			{
				imgSample.setImageResource(R.drawable.photo_not_available);
			}
		}
	}

	/**
	 * Informational dialog whose OK button only dismisses it.
	 */
	private void showDialogOutMemory()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string._error_outofmemory);
		builder.setPositiveButton(R.string._ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void refreshNavigationBar()
	{
		if (mCheckPointField == null)
		{
			setEnableImageButton(R.id.btnImageBack, false);
			setEnableImageButton(R.id.btnImageNext, false);
			setEnableImageButton(R.id.btnRemoveImage, false);
			setEnableImageButton(R.id.btnImageRotation, false);

			UIHelper.setTextForTextView(this, R.id.tvImageNumber, "0 / 0");
		}
		else
		{
			int count = mCheckPointField.getImages().size();
			// With 3 images at position 0, Back is off, Next is on and the label reads "1 / 3".
			// With no images both stay off, since 0 < -1 is false.
			setEnableImageButton(R.id.btnImageBack, mPosition > 0);
			setEnableImageButton(R.id.btnImageNext, mPosition < count - 1);
			if (count == 0)
			{
				UIHelper.setTextForTextView(this, R.id.tvImageNumber, "0 / 0");

				setEnableImageButton(R.id.btnRemoveImage, false);
				setEnableImageButton(R.id.btnImageRotation, false);
			}
			else
			{
				UIHelper.setTextForTextView(this, R.id.tvImageNumber, String.format("%d / %d", mPosition + 1, count));
				setEnableImageButton(R.id.btnRemoveImage, true);
				setEnableImageButton(R.id.btnImageRotation, true);
			}
		}
	}

	private void gotoImage(int position)
	{
		// Leaves the position unchanged for a missing field, an empty list or an index outside 0
		// to size-1.
		if (mCheckPointField == null || mCheckPointField.getImages().size() == 0)
			return;

		if (position < 0 || position >= mCheckPointField.getImages().size())
			return;

		mPosition = position;
		CheckPointImage image = mCheckPointField.getImages().get(mPosition);
		showImage(image);
		refreshNavigationBar();
	}
}
