/*
 * Lists ImageJobReportValueItem entries inside an ImageJobReportValues element, one
 * ImageJobReportValue tag per item, with each new item made by createItem.
 */
package onix.ep.orderimportservice.entities;

/**
 * ImageJobReportValue: 映像作業報告項目所見リスト
 *
 */
public class ImageJobReportValues extends XmlArrayListBase<ImageJobReportValueItem>
{
	@Override
	protected String getTagName()
	{
		return "ImageJobReportValues";
	}
	
	@Override
	protected String getItemTagName()
	{
		return "ImageJobReportValue";
	}

	@Override
	protected ImageJobReportValueItem createItem()
	{
		return new ImageJobReportValueItem();
	}
}
