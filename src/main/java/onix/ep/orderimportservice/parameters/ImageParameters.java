/*
 * Builds an SQL fragment that limits ImageInfo rows to images attached, through ImageEquipment, to
 * equipment of the configured owner, optionally at one location. It begins with AND, so it must
 * follow an existing WHERE over ImageInfo.
 */
package onix.ep.orderimportservice.parameters;

public class ImageParameters extends BaseCustomerParameters {
    public String buildSqlWhereCondition(){
        var result = new StringBuilder();
        result.append("\n AND ImageInfo.ImageInfo IN ( ");
        result.append("\n SELECT ImageInfo.ImageInfo ");
        result.append("\n FROM Equipment ");
        result.append("\n JOIN ImageEquipment ON ImageEquipment.Equipment=Equipment.Equipment ");
        result.append("\n JOIN ImageInfo ON ImageInfo.ImageInfo=ImageEquipment.ImageInfo ");
        result.append("\n LEFT JOIN CompanyCompany ON CompanyCompany.CompanyCustomerId = Equipment.CompanyOwner AND CompanyCompany.CompanyId = " + companySupplier + " AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
        result.append(String.format("\n WHERE Equipment.CompanyOwner = %d ", companyOwner));

        if(locationId > 0) {
            result.append(String.format("\n AND Equipment.LocationId = %d ", locationId));
        }

        // When owner and supplier are the same company, no extra check applies; otherwise the
        // equipment must be supplied by that company, or its confirmed link must allow reading.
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
