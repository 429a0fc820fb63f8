/*
 * Describes one image attached to a check point value through jobReportValueLocalId. Ids and text
 * start as the ignore markers, while both paths start as empty strings.
 */
package onix.ep.inspection.classes;

import onix.ep.utils.Constants;

public class CheckPointImage {
	public String jobReportValueLocalId;
	public String imageInfoLocalId;
	public String description;
	public String contentType;
	public String filePath;
	public String tempFilePath;
	
	public CheckPointImage() {
		jobReportValueLocalId = Constants.IGNORE_VALUE_STRING;
		imageInfoLocalId = Constants.IGNORE_VALUE_STRING;
		description = Constants.IGNORE_VALUE_STRING;
		contentType = Constants.IGNORE_VALUE_STRING;
		filePath = "";
		tempFilePath = "";
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
