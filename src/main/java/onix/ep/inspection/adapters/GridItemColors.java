/*
 * Holds ARGB color ints for a row: white background, gray image background and black text by
 * default.
 */
package onix.ep.inspection.adapters;

public class GridItemColors {
	public int backColor;
	public int imageBackColor;
	public int textColor;
	public GridItemColors() {
		
		this.backColor = 0xFFFFFFFF;
		
		this.imageBackColor = 0xFF888888;
		this.textColor = 0xFF000000;
	}
}
