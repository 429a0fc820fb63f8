/*
 * Stand-in for ZBar's net.sourceforge.zbar.Config, written from the app's calls: only the two
 * settings the app passes to ImageScanner.setConfig, which the ZXing-backed scanner ignores.
 */
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 256;
	public static final int Y_DENSITY = 257;
}
