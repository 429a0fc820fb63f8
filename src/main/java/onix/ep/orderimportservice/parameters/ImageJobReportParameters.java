/*
 * Builds an SQL fragment that keeps only the report values of the newest filed job of the
 * configured job form on each owned equipment. An inner query ranks report rows per equipment, and
 * an outer join to JobReportValue turns the rank-1 reports into the value ids for the IN list.
 */
package onix.ep.orderimportservice.parameters;

import onix.ep.orderimportservice.Enums;

public class ImageJobReportParameters extends BaseCustomerParameters {
    /**
     * The fragment begins with AND, so it goes after an existing WHERE. Report rows are ranked per
     * equipment, and all reports of the newest filed job share rank 1 and are kept.
     */
    public String buildSqlWhereCondition(){
        var result = new StringBuilder();
        result.append("\n AND ImageJobReportValue.JobReportValue IN ( ");

        // subselect for taking the latest JobReport related to an Equipment
        result.append("\n SELECT JobReportValue.JobReportValue ");
        result.append("\n FROM ( ");

        result.append("\n         SELECT JobReport.JobReport, ");
        // Job.Job DESC breaks DateFiled ties, so one job wins per equipment, and every report of
        // that job shares its date and id and gets rank 1. Example: job 13 with reports 101 and
        // 102, beside an older job 12, gives 101 and 102 rank 1 and job 12's reports rank 2.
        result.append("\n         DENSE_RANK() OVER (PARTITION BY JobEquipment.Equipment ORDER BY Job.DateFiled DESC, Job.Job DESC) AS NewJobId");
        result.append("\n         FROM Equipment ");
        result.append("\n         JOIN JobEquipment ON JobEquipment.Equipment=Equipment.Equipment ");
        result.append("\n         JOIN Job ON JobEquipment.Job=Job.Job ");
        result.append("\n         JOIN JobReport ON JobReport.Job=Job.Job ");
        // Filed and JobForm sit in this join's ON clause, so reports of unfiled jobs or other
        // forms drop out before ranking.
        result.append("\n         AND Job.Filed=1 ");
        result.append(String.format("\n         AND Job.JobForm = %d ", Enums.JobForm.JOB_FROM_BRUKSATTEST.getValue()));

        result.append("\n LEFT JOIN CompanyCompany ON CompanyCompany.CompanyCustomerId = Equipment.CompanyOwner AND CompanyCompany.CompanyId = " + companySupplier + " AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
        result.append(String.format("\n WHERE Equipment.CompanyOwner = %d ", companyOwner));

        if(locationId > 0) {
            result.append(String.format("\n AND Equipment.LocationId = %d ", locationId));
        }

        if(companyOwner != companySupplier){
            result.append("\n  AND ( ");
            result.append("\n      Equipment.CompanySupplier = " + companySupplier);
            result.append("\n      OR ( ");
            result.append("\n          ISNULL(CompanyCompany.AllowRead, 0) = 1 AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
            result.append("\n      ) ");
            result.append("\n  ) ");
        }
        result.append("\n     ) LatestJobReport JOIN JobReportValue ON JobReportValue.JobReport=LatestJobReport.JobReport ");
        result.append("\n WHERE LatestJobReport.NewJobId=1");

        result.append("\n ) ");

        return result.toString();
    }
}
