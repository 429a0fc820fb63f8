/*
 * Builds an AND clause that keeps active DocumentEquipmentSearch rows whose equipment belongs to
 * companyOwner, optionally at locationId, and is visible to companySupplier.
 */
package onix.ep.orderimportservice.parameters;

public class DocumentEquipmentParameters extends BaseCustomerParameters {

    public String buildSqlWhereConditionV2() {
        StringBuilder builder = new StringBuilder();

        // Inactive = 0 is tested on the outer row, outside the equipment subquery.
        builder.append("\n AND DocumentEquipmentSearch.Inactive = 0 AND DocumentEquipmentSearch.EquipmentId IN ( ");
        builder.append("\n SELECT Equipment.Equipment "); // here we select the index only :)
        builder.append("\n FROM Equipment ");
        builder.append("\n LEFT JOIN CompanyCompany ON CompanyCompany.CompanyCustomerId = Equipment.CompanyOwner AND CompanyCompany.CompanyId = "
                + companySupplier + " AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
        // companyOwner is always applied, so 0 matches only equipment whose CompanyOwner is 0.
        builder.append(String.format("\n WHERE Equipment.CompanyOwner = %d ", companyOwner));
        if (locationId > 0)
            builder.append(String.format("\n AND Equipment.LocationId = %d ", locationId));
        /////////////////////////////////////// {  supplierID   ///////////////////////////////////
        if (companyOwner != companySupplier) {
            builder.append("\n  AND ( ");
            builder.append("\n      Equipment.CompanySupplier = " + companySupplier);
            builder.append("\n      OR ( ");
            builder.append("\n           ISNULL(CompanyCompany.AllowRead, 0) = 1 AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
            builder.append("\n      ) ");
            builder.append("\n  ) ");
        }
        /////////////////////////////////////// supplierId }  ////////////////////////////////////////////////////
        builder.append("\n ) ");


        return builder.toString();
    }
}
