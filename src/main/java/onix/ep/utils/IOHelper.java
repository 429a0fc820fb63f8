package onix.ep.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * File helpers. Text is read and written as UTF-8.
 */
public class IOHelper {

	/**
	 * True when a file or a folder exists at path; false for null or "".
	 */
	public static boolean checkPathExist(String path) {
		return !StringHelper.isNullOrEmpty(path) && new File(path).exists();
	}

	/**
	 * Creates the folder and its missing parents. True when the folder exists afterwards.
	 */
	public static boolean createDirIfNotExists(String path) {
		if (StringHelper.isNullOrEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * Same as copyFile, but returns false instead of throwing, e.g. when src is missing.
	 */
	public static boolean copyFileSafe(File src, File dst) {
		try {
			copyFile(src, dst);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Copies one file, overwriting dst and creating its missing parent folders.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			File parent = dst.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
				throw new IOException("Cannot create folder " + parent.getPath());
			}
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies the contents of srcDir into destDir (created if needed), recursively, overwriting
	 * files that exist. False if anything fails.
	 */
	public static boolean copyFolder(File srcDir, File destDir) {
		File[] children = srcDir.listFiles();
		if (children == null || !createDirIfNotExists(destDir.getPath())) {
			return false;
		}
		boolean ok = true;
		for (File child : children) {
			File target = new File(destDir, child.getName());
			if (child.isDirectory()) {
				ok &= copyFolder(child, target);
			} else {
				ok &= copyFileSafe(child, target);
			}
		}
		return ok;
	}

	/**
	 * Deletes everything inside the folder but keeps the folder. A missing folder is ignored.
	 */
	public static void emptyFolder(String path) {
		if (StringHelper.isNullOrEmpty(path)) {
			return;
		}
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
	}

	/**
	 * Deletes the folder with its contents; a plain file is simply deleted.
	 */
	public static void deleteFolder(File folder) {
		if (folder == null) {
			return;
		}
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		folder.delete();
	}

	/**
	 * Deletes one file; a missing file, null or "" is ignored.
	 */
	public static void deleteFile(String path) {
		if (!StringHelper.isNullOrEmpty(path)) {
			new File(path).delete();
		}
	}

	/**
	 * The text after the last dot of the file name, without the dot and with its case kept;
	 * "" when there is none. "/a.b/file" gives "".
	 */
	public static String getExtension(String fileNameOrPath) {
		if (fileNameOrPath == null) {
			return "";
		}
		String name = new File(fileNameOrPath).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * The inverse of the content types built from extensions: "application/pdf" gives "pdf" and
	 * "image/jpeg" gives "jpeg". A text without "/" gives "".
	 */
	public static String getExtensionByContentType(String contentType) {
		if (contentType == null) {
			return "";
		}
		int slash = contentType.lastIndexOf('/');
		return slash < 0 ? "" : contentType.substring(slash + 1).trim();
	}

	/**
	 * The last path segment without its extension: "/x/valve.jpg" gives "valve".
	 */
	public static String getFileNameWithoutExtension(String path) {
		if (path == null) {
			return "";
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * The whole file as UTF-8 text; "" when it cannot be read.
	 */
	public static String readFile(String path) {
		MethodResult result = readBinaryFile(path);
		if (!result.success || result.returnValue == null) {
			return "";
		}
		try {
			return new String((byte[]) result.returnValue, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Reads a binary file. On success returnValue holds the byte[]; otherwise the error is set.
	 */
	public static MethodResult readBinaryFile(String path) {
		MethodResult result = new MethodResult();
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				result.setValue(out.toByteArray());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			result.setError(String.valueOf(e.getMessage()));
		}
		return result;
	}

	/**
	 * Writes the text as UTF-8, creating or overwriting the file. Returns "" on success, otherwise
	 * the error message.
	 */
	public static String writeFile(String path, String content) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			try {
				writer.write(content);
			} finally {
				writer.close();
			}
			return "";
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		}
	}

	/**
	 * The external storage root, followed by the existing folders listed in SECONDARY_STORAGE
	 * (removable cards on the devices that set it).
	 */
	public static ArrayList<String> getStorageDirectories() {
		ArrayList<String> dirs = new ArrayList<String>();
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null) {
			dirs.add(primary.getAbsolutePath());
		}
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (!StringHelper.isNullOrEmpty(secondary)) {
			for (String dir : secondary.split(File.pathSeparator)) {
				if (new File(dir).isDirectory() && !dirs.contains(dir)) {
					dirs.add(dir);
				}
			}
		}
		return dirs;
	}

	/** Closes the stream if there is one, ignoring errors on close. */
	public static void closeQuietly(Closeable stream) {
		if (stream == null) return;
		try {
			stream.close();
		} catch (IOException ex) {
			// nothing more to do
		}
	}
}
