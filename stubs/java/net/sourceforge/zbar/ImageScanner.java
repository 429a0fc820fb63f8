/*
 * Stand-in for ZBar's net.sourceforge.zbar.ImageScanner, written from the app's calls; it holds only
 * the members the app calls. ZBar's decoding is handed on to ZXing (com.google.zxing:core): the
 * frame's luminance plane is decoded with PlanarYUVLuminanceSource, HybridBinarizer and
 * MultiFormatReader (TRY_HARDER). ZXing finds at most one symbol per frame. setConfig accepts
 * ZBar's settings and ignores them.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageScanner {
	private MultiFormatReader mReader = new MultiFormatReader();
	private List<Symbol> mResults = new ArrayList<Symbol>();

	public ImageScanner() {
		mReader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
	}

	public void setConfig(int symbology, int config, int value) {
	}

	/** Returns the number of symbols decoded, 0 when none. */
	public int scanImage(Image image) {
		mResults = new ArrayList<Symbol>();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
		try {
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			mResults.add(new Symbol(result.getText()));
		} catch (ReaderException e) {
			// no symbol in this frame
		}
		return mResults.size();
	}

	public SymbolSet getResults() {
		return new SymbolSet(mResults);
	}
}
