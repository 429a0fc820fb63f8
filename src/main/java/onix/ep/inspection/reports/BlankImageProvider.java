/*
 * iText HTML image provider that supplies and caches nothing: retrieve returns null, store and
 * reset do nothing, and the root path is a fixed asset folder.
 */
package onix.ep.inspection.reports;

import com.itextpdf.text.Image;
import com.itextpdf.tool.xml.pipeline.html.ImageProvider;

public class BlankImageProvider implements ImageProvider
{

	@Override
	public Image retrieve(String src)
	{
		return null;
	}

	@Override
	public void store(String src, Image img)
	{
	}

	@Override
	public void reset()
	{
	}

	@Override
	public String getImageRootPath()
	{
		return "assets/onix_ep_inspection_content/";
	}

}
