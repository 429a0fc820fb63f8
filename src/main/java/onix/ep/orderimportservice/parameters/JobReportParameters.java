/*
 * Builds an SQL fragment that keeps JobReport rows belonging to the newest filed job of the
 * configured form on each owned equipment. An inner query numbers each equipment's jobs by
 * DateFiled, and the outer IN compares JobReport.Job with the rank-1 jobs, so every report of a
 * chosen job stays.
 */
package onix.ep.orderimportservice.parameters;

import onix.ep.orderimportservice.Enums;

public class JobReportParameters extends BaseCustomerParameters {
    public String buildSqlWhereCondition(){
        var result = new StringBuilder();
        result.append("\n AND JobReport.Job IN ( ");

        // subselect for taking only the JobReports of the latest Job related to an Equipment
        result.append("\n SELECT LatestJob.Job ");
        result.append("\n FROM ( ");
        result.append("\n         SELECT Job.Job, ");
        // Example: job 13, filed after job 12 on one equipment, gets 1 and job 12 gets 2, so only
        // reports of job 13 pass. With a tie in DateFiled, the database picks which job is
        // numbered 1.
        result.append("\n         ROW_NUMBER() OVER (PARTITION BY JobEquipment.Equipment ORDER BY Job.DateFiled DESC) AS NewJobId");
        result.append("\n         FROM Equipment ");
        result.append("\n         JOIN JobEquipment ON JobEquipment.Equipment=Equipment.Equipment ");
        result.append("\n         JOIN Job ON JobEquipment.Job=Job.Job ");
        result.append("\n         AND Job.Filed = 1 ");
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
        // A job that is newest for any one of its equipment is kept, even when a second equipment
        // it shares has a newer job.
        result.append("\n     ) LatestJob");
        result.append("\n WHERE LatestJob.NewJobId = 1");
        result.append("\n ) ");
        return result.toString();
    }
}
