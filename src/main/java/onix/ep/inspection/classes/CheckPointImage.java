package onix.ep.inspection.classes;

public class CheckPointImage {
	public String jobReportValueLocalId;
	public String imageInfoLocalId;
	public String description;
	public String contentType;
	public String filePath;
	public String tempFilePath;
	
	public CheckPointImage() {
		jobReportValueLocalId = "-1.7972E+308";
		imageInfoLocalId = "-1.7972E+308";
		description = "-1.7972E+308";
		contentType = "-1.7972E+308";
		// File paths start empty, unlike the other string fields.
		filePath = "";
		tempFilePath = "";
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
