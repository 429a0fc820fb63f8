/*
 * Builds an SQL fragment that keeps JobEquipment rows whose job is filed and whose equipment
 * belongs to the configured owner, optionally at one location. No ranking is done, so every filed
 * job of each matching equipment stays, whatever its form. It starts with AND for an existing
 * WHERE.
 */
package onix.ep.orderimportservice.parameters;

public class JobEquipmentParameters extends BaseCustomerParameters {
    public String buildSqlWhereCondition(){
        var result = new StringBuilder();
        result.append("\n AND JobEquipment.JobEquipment IN ( ");
        result.append("\n SELECT JobEquipment.JobEquipment ");

        result.append("\n FROM Equipment ");
        result.append("\n      JOIN JobEquipment ON JobEquipment.Equipment=Equipment.Equipment ");
        result.append("\n      JOIN Job ON JobEquipment.Job=Job.Job ");
        result.append("\n         AND Job.Filed = 1 ");


        result.append("\n LEFT JOIN CompanyCompany ON CompanyCompany.CompanyCustomerId = Equipment.CompanyOwner AND CompanyCompany.CompanyId = " + companySupplier + " AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
        result.append(String.format("\n WHERE Equipment.CompanyOwner = %d ", companyOwner));

        // A locationId of zero or less adds no location filter, so equipment at every location is
        // included.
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
        result.append("\n ) ");
        return result.toString();
    }
}
