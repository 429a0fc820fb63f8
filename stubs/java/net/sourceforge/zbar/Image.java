/*
 * Stand-in for ZBar's net.sourceforge.zbar.Image, written from the app's calls: it holds only the size
 * and the bytes of a camera frame whose first width*height bytes are the luminance plane. The app
 * passes only the format "Y800", so the format is not kept.
 */
package net.sourceforge.zbar;

public class Image {
	private int mWidth;
	private int mHeight;
	private byte[] mData;

	public Image(int width, int height, String format) {
		mWidth = width;
		mHeight = height;
	}

	public void setData(byte[] data) {
		mData = data;
	}

	int getWidth() {
		return mWidth;
	}

	int getHeight() {
		return mHeight;
	}

	byte[] getData() {
		return mData;
	}
}
