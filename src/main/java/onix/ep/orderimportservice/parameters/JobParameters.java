package onix.ep.orderimportservice.parameters;

import onix.ep.orderimportservice.Enums;

public class JobParameters extends BaseCustomerParameters {
    /**
     * The fragment begins with AND for an existing WHERE. It keeps one job per equipment, the
     * newest by DateFiled, as the report filters rank.
     */
    public String buildSqlWhereCondition(){
        var result = new StringBuilder();
        result.append("\n AND Job.Job IN ( ");

        // subselect for taking only the latest Job that are related to an Equipment
        result.append("\n SELECT LatestJob.Job ");
        result.append("\n FROM ( ");
        result.append("\n         SELECT Job.Job, ");
        // ROW_NUMBER gives tied DateFiled values distinct numbers, so which tied job is kept is
        // unspecified.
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

        // The supplier must supply the equipment or hold a confirmed read link. ISNULL makes a
        // missing link count as 0.
        if(companyOwner != companySupplier){
            result.append("\n  AND ( ");
            result.append("\n      Equipment.CompanySupplier = " + companySupplier);
            result.append("\n      OR ( ");
            result.append("\n          ISNULL(CompanyCompany.AllowRead, 0) = 1 AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
            result.append("\n      ) ");
            result.append("\n  ) ");
        }
        result.append("\n     ) LatestJob");
        result.append("\n WHERE LatestJob.NewJobId = 1");
        result.append("\n ) ");
        return result.toString();
    }
}
