/*
 * Builds an SQL fragment that limits ImageEquipment rows to those linked to equipment held by the
 * configured owner company, optionally at one location. The fragment begins with AND, so it must
 * follow an existing WHERE that already references the ImageEquipment table.
 */
package onix.ep.orderimportservice.parameters;

public class ImageEquipmentParameters extends BaseCustomerParameters {
    public String buildSqlWhereCondition(){
        var result = new StringBuilder();
        result.append("\n AND ImageEquipment.ImageEquipment IN ( ");
        result.append("\n SELECT ImageEquipment.ImageEquipment ");
        result.append("\n FROM Equipment ");
        result.append("\n JOIN ImageEquipment ON ImageEquipment.Equipment=Equipment.Equipment ");
        // The LEFT JOIN keeps equipment that has no confirmed link to the supplier; such rows can
        // then pass the access check below only through Equipment.CompanySupplier.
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
        result.append("\n ) ");
        return result.toString();
    }
}
