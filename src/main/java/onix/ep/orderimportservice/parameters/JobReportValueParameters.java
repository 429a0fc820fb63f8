package onix.ep.orderimportservice.parameters;

import onix.ep.orderimportservice.Enums;

/*
Partition By Group:

   Equipment | Job | JobDate
1.  Armatur    12     25/06/2020
2.  Armatur    13     27/06/2020
3.  Armatur    11     20/06/2020
4.  NewArmatur 23     09/06/2020
5.  NewArmatur 27     10/06/2020

    ROW_NUMBER() OVER (PARTITION BY JobEquipment.Equipment ORDER BY Job.JobDate DESC) AS RowNumber

           Job.Job RowNumber
           ------- ---------
            13       1
            12       2
            11       3
            27       1
            23       2


Filtering by RowNumber=1 keeps the latest Job per Equipment:

           Job.Job RowNumber
           ------- ---------
            13       1
            27       1
 */

public class JobReportValueParameters extends BaseCustomerParameters {
    /**
     * The fragment begins with AND for an existing WHERE. It ranks like the example above, but by
     * DateFiled and over report rows. All reports of the newest filed job per equipment share
     * rank 1 and are kept.
     */
    public String buildSqlWhereCondition(){
        var result = new StringBuilder();
        result.append("\n AND JobReportValue.JobReport IN ( ");

        // subselect for taking the latest JobReport related to an Equipment
        result.append("\n SELECT LatestJobReport.JobReport ");
        result.append("\n FROM ( ");

        result.append("\n         SELECT JobReport.JobReport, ");
        result.append("\n         DENSE_RANK() OVER (PARTITION BY JobEquipment.Equipment ORDER BY Job.DateFiled DESC, Job.Job DESC) AS NewJobId");
        result.append("\n         FROM Equipment ");
        result.append("\n         JOIN JobEquipment ON JobEquipment.Equipment=Equipment.Equipment ");
        result.append("\n         JOIN Job ON JobEquipment.Job=Job.Job ");
        // The Filed and JobForm conditions extend this ON clause, so they must stay before the
        // LEFT JOIN.
        result.append("\n         JOIN JobReport ON JobReport.Job=Job.Job ");
        result.append("\n         AND Job.Filed = 1 ");
        result.append(String.format("\n         AND Job.JobForm = %d ", Enums.JobForm.JOB_FROM_BRUKSATTEST.getValue()));

        // LEFT JOIN keeps equipment with no confirmed link, and the ISNULL checks below then treat
        // it as not readable.
        result.append("\n LEFT JOIN CompanyCompany ON CompanyCompany.CompanyCustomerId = Equipment.CompanyOwner AND CompanyCompany.CompanyId = " + companySupplier + " AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
        result.append(String.format("\n WHERE Equipment.CompanyOwner = %d ", companyOwner));

        if(locationId > 0) {
            result.append(String.format("\n AND Equipment.LocationId = %d ", locationId));
        }

        // When owner and supplier are equal, no supplier condition is added.
        if(companyOwner != companySupplier){
            result.append("\n  AND ( ");
            result.append("\n      Equipment.CompanySupplier = " + companySupplier);
            result.append("\n      OR ( ");
            result.append("\n          ISNULL(CompanyCompany.AllowRead, 0) = 1 AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
            result.append("\n      ) ");
            result.append("\n  ) ");
        }
        result.append("\n     ) LatestJobReport");
        result.append("\n WHERE LatestJobReport.NewJobId = 1");
        result.append("\n ) ");
        return result.toString();
    }
}
