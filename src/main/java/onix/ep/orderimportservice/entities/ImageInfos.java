/*
 * Lists ImageInfoItem entries inside an ImageInfos element, with one ImageInfo tag per item, each
 * created by createItem.
 */
package onix.ep.orderimportservice.entities;

/**
 * ImageInfo: 映像情報リスト
 *
 */
public class ImageInfos extends XmlArrayListBase<ImageInfoItem>
{
	@Override
	protected String getTagName()
	{
		return "ImageInfos";
	}
	
	@Override
	protected String getItemTagName()
	{
		return "ImageInfo";
	}

	@Override
	protected ImageInfoItem createItem()
	{
		return new ImageInfoItem();
	}
}
