/*
 * Stand-in for ZBar's net.sourceforge.zbar.Symbol, written from the app's calls: one decoded
 * symbol, of which the app reads only the text.
 */
package net.sourceforge.zbar;

public class Symbol {
	private String mData;

	Symbol(String data) {
		mData = data;
	}

	public String getData() {
		return mData;
	}
}
