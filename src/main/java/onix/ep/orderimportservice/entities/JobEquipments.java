/*
 * Lists JobEquipmentItem entries inside a JobEquipments element, with one JobEquipment tag per
 * item, each created by createItem.
 */
package onix.ep.orderimportservice.entities;

/**
 * JobEquipment: 作業要機材リスト
 *
 */
public class JobEquipments extends XmlArrayListBase<JobEquipmentItem>
{
	@Override
	protected String getTagName()
	{
		return "JobEquipments";
	}
	
	@Override
	protected String getItemTagName()
	{
		return "JobEquipment";
	}

	@Override
	protected JobEquipmentItem createItem()
	{
		return new JobEquipmentItem();
	}
}
