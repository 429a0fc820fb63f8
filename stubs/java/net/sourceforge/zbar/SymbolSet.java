/*
 * Stand-in for ZBar's net.sourceforge.zbar.SymbolSet, written from the app's calls: it holds only
 * the symbols decoded by the last ImageScanner.scanImage, which the app iterates.
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

public class SymbolSet extends AbstractCollection<Symbol> {
	private List<Symbol> mSymbols;

	SymbolSet(List<Symbol> symbols) {
		mSymbols = symbols;
	}

	@Override
	public Iterator<Symbol> iterator() {
		return mSymbols.iterator();
	}

	@Override
	public int size() {
		return mSymbols.size();
	}
}
