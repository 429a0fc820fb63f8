/*
 * Manages the images attached to check point fields of the application's current full inspection.
 * Each image is written as a PNG file named by its local id in the temp FullInspection/Images
 * folder, which the constructor creates. Add, remove, change and rotate each update the field's
 * image list or that file, mark the inspection changed and notify the optional view. Fields are
 * found by job report field id across all check point groups.
 */
package onix.ep.inspection.businesses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.classes.CheckPointFieldItem;
import onix.ep.inspection.classes.CheckPointGroupItem;
import onix.ep.inspection.classes.CheckPointImage;
import onix.ep.inspection.classes.FullInspection;
import onix.ep.utils.IOHelper;
import onix.ep.utils.MethodResult;

public class CheckPointBusiness extends BaseBusiness
{
    public interface ICheckPointView
    {
        void onPostAddImage(CheckPointImage image);
        void onPostRemoveImage();
        void onPostChangeImage(CheckPointImage image);
    }

    private ICheckPointView mView;

    public CheckPointBusiness(ICheckPointView view)
    {
        mView = view;

        // The folder must exist before saveTempImage opens files in it, since FileOutputStream
        // does not create parent folders.
        IOHelper.createDirIfNotExists(BaseApplication.getTempDir("FullInspection/Images"));
    }

    /**
     * Linear search over every group's items that returns the first field whose jobReportFieldId
     * matches, or null when there is no inspection, no groups or no match.
     */
    public CheckPointFieldItem getCheckPointField(int jobReportFieldId)
    {
        FullInspection inspection = mApplication.getFullInspection();
        if (inspection != null &&
            inspection.getCheckPointGroups() != null &&
            inspection.getCheckPointGroups().size() > 0)
        {
            for (CheckPointGroupItem group : inspection.getCheckPointGroups())
            {
                for (CheckPointFieldItem field : group.getItems())
                {
                    if (field.jobReportFieldId == jobReportFieldId)
                        return field;
                }
            }
        }

        return null;
    }

    public void addImageToCheckPointField(CheckPointFieldItem field, Bitmap bitmap)
    {
        if (field != null && bitmap != null)
        {
            // A fresh UUID names both the image and its temp file, so each added image gets its
            // own file.
            String imageInfoLocalId = UUID.randomUUID().toString();

            MethodResult res = saveTempImage(imageInfoLocalId, bitmap);
            // If the save fails, nothing is added to the field and the view is not notified.
            if (res.success)
            {
                CheckPointImage image = new CheckPointImage();
                image.imageInfoLocalId = imageInfoLocalId;
                image.jobReportValueLocalId = field.jobReportValueLocalId;
                // Matches saveTempImage, which writes PNG data.
                image.contentType = "image/png";
                image.tempFilePath = (String)res.returnValue;

                field.getImages().add(image);
                
                mApplication.getFullInspection().setIsChanged(true);

                if (mView != null)
                    mView.onPostAddImage(image);
            }
        }
    }

    public void removeImageFromCheckPointField(CheckPointFieldItem field, int index)
    {
        // A null field or an index outside the image list makes this a no-op.
        if (field != null && index >= 0 && index < field.getImages().size())
        {
            CheckPointImage image = field.getImages().get(index);

            // The temp file is deleted first, while the image and its path are still at hand.
            IOHelper.deleteFile(image.tempFilePath);

            field.getImages().remove(image);

            mApplication.getFullInspection().setIsChanged(true);
            
            if (mView != null)
                mView.onPostRemoveImage();
        }
    }

    public void changeImageOfCheckPointField(CheckPointFieldItem field, int index, Bitmap bitmap)
    {
        if (field != null && bitmap != null && index >= 0 && index < field.getImages().size())
        {
            CheckPointImage image = field.getImages().get(index);

            // Reusing the image's local id writes to the same file name, so the new bitmap
            // replaces the old file in place.
            MethodResult res = saveTempImage(image.imageInfoLocalId, bitmap);
            if (res.success)
            {
                image.tempFilePath = (String)res.returnValue;

                mApplication.getFullInspection().setIsChanged(true);

                if (mView != null)
                    mView.onPostChangeImage(image);
            }
        }
    }

    public void rotateImageOfCheckPointField(CheckPointFieldItem field, int index, int angle)
    {
        if (field != null && index >= 0 && index < field.getImages().size())
        {
            CheckPointImage image = field.getImages().get(index);

            // Rotation starts from the saved file. If it cannot be decoded, nothing changes and
            // the view is not notified.
            Bitmap bitmap = BitmapFactory.decodeFile(image.tempFilePath);
            if (bitmap != null)
            {
                Matrix matrix = new Matrix();
                // For example, angle 90 on a 400x300 image gives a 300x400 result, since
                // createBitmap applies the matrix to the whole source rectangle.
                matrix.postRotate(angle);

                Bitmap bitmapRotated = Bitmap.createBitmap(bitmap,
                                                            0, 0, 
                                                            bitmap.getWidth(),
                                                            bitmap.getHeight(),
                                                            matrix,
                                                            true);

                // Saved under the same id, so the file is overwritten and image.tempFilePath keeps
                // its value.
                MethodResult res = saveTempImage(image.imageInfoLocalId, bitmapRotated);
                if (res.success)
                {
                    mApplication.getFullInspection().setIsChanged(true);

                    if (mView != null)
                        mView.onPostChangeImage(image);
                }
            }
        }
    }

    private MethodResult saveTempImage(String imageInfoLocalId, Bitmap bitmap)
    {
        MethodResult res = new MethodResult();

        // For id abc, this gives the temp images folder followed by /abc.png.
        String tempFilePath = String.format("%s/%s.png",
                                            BaseApplication.getTempDir("FullInspection/Images"),
                                            imageInfoLocalId);

        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(tempFilePath);

            // PNG is lossless, so Android ignores the quality value here.
            bitmap.compress(Bitmap.CompressFormat.PNG, BaseBusiness.DEFAULT_COMPRESS_QUALITY, out);
            out.flush();

            // Set only after the write and flush succeed. Callers cast it to String.
            res.returnValue = tempFilePath;
        }
        catch (Exception e)
        {
            // Any exception becomes an error result holding its message and hash code, instead of
            // propagating to the caller.
            res.setError(e.getMessage(), e.hashCode());
        }
        finally
        {
            // Close failures are ignored, so the result reflects only the write.
            try
            {
                if (out != null)
                    out.close();
            }
            catch (IOException e) { } 
        }

        return res;
    }
}
