/*
 * Plain data holder for one job row of a report: its category, equipment details, job text, status
 * and report id.
 */
package onix.ep.inspection.reports;

public class CategoryJobItem
{
	public int controlCategoryId;
	public String categoryTitle;
	public String equipmentModel;
	public String equipmentType;
	public String equipmentTitle;
	public String jobTitle;
	public String jobComment;
	public String jobLocalId;
	public int jobStatus;
	public String jobReportLocalId;
}
