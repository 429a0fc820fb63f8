/*
 * Plays the device's media content provider for camera and gallery flows. Test code writes PNG
 * files with png and registers them with uri to get content URIs. The app's queries and calls
 * against those URIs are then answered from the one static map. file turns either a file: URI or a
 * registered content URI back into a File.
 */
package onix.ep.inspection.gst10;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The device's media store ("media"): the camera intent's file output is scanned into it, and
 * the gallery answers with its content URIs; both map to files.
 */
public class MediaStoreProvider extends ContentProvider {
	/**
	 * The next URI's number comes from this map's size, so every registration in the JVM shares
	 * one numbering.
	 */
	static final Map<Uri, File> FILES = new HashMap<>();

	/** A picture file as the camera or gallery app would leave it. */
	static void png(File file, int width, int height) throws IOException {
		// Missing parent folders are made first, because the image writer does not create them.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	static Uri uri(File file) {
		// The number is the size plus one: with two files registered, the next URI ends in /3.
		// Registering the same file twice gives two URIs.
		Uri uri = Uri.parse("content://media/external/images/media/" + (FILES.size() + 1));
		FILES.put(uri, file);
		return uri;
	}

	static File file(Uri uri) {
		// A file: URI resolves straight from its path without registration; a content URI that was
		// never registered gives null.
		return "file".equals(uri.getScheme()) ? new File(uri.getPath()) : FILES.get(uri);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// The argument is taken as a file path and registered, and its new content URI comes back
		// under EXTRA_STREAM.
		out.putParcelable(Intent.EXTRA_STREAM, uri(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// A single row whose DATA column holds the file's path, which is how a caller turns the
		// URI into a path.
		cursor.addRow(new Object[] { FILES.get(uri).getPath() });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports PNG, matching what png writes.
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
