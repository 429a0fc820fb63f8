/*
 * Lists ImageEquipmentItem entries inside an ImageEquipments element, with one ImageEquipment tag
 * per item and each item built fresh by createItem.
 */
package onix.ep.orderimportservice.entities;

/**
 * ImageEquipment: 映像機材リスト
 *
 */
public class ImageEquipments extends XmlArrayListBase<ImageEquipmentItem>
{
	@Override
	protected String getTagName()
	{
		return "ImageEquipments";
	}
	
	@Override
	protected String getItemTagName()
	{
		return "ImageEquipment";
	}

	@Override
	protected ImageEquipmentItem createItem()
	{
		return new ImageEquipmentItem();
	}
}
