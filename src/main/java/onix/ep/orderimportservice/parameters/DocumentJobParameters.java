/*
 * Builds an AND clause that keeps DocumentJobSearch rows whose job uses at least one equipment
 * item of companyOwner that companySupplier may see.
 */
package onix.ep.orderimportservice.parameters;

public class DocumentJobParameters extends BaseCustomerParameters {

    public String buildSqlWhereConditionV2() {
        StringBuilder builder = new StringBuilder();

        builder.append("\n AND DocumentJobSearch.JobId IN ( ");
        // DISTINCT collapses a job reached through several equipment rows of the same owner into
        // one id.
        builder.append("\n SELECT DISTINCT JobEquipment.Job "); // here we select the index only :)
        builder.append("\n FROM Equipment ");
        builder.append("\n JOIN JobEquipment ON JobEquipment.Equipment=Equipment.Equipment ");
        builder.append("\n LEFT JOIN CompanyCompany ON CompanyCompany.CompanyCustomerId = Equipment.CompanyOwner AND CompanyCompany.CompanyId = "
                + companySupplier + " AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
        // The owner filter is unconditional; locationId applies only when positive.
        builder.append(String.format("\n WHERE Equipment.CompanyOwner = %d ", companyOwner));
        if (locationId > 0)
            builder.append(String.format("\n AND Equipment.LocationId = %d ", locationId));
        /////////////////////////////////////// {  supplierID   ///////////////////////////////////
        if (companyOwner != companySupplier) {
            builder.append("\n  AND ( ");
            builder.append("\n      Equipment.CompanySupplier = " + companySupplier);
            builder.append("\n      OR ( ");
            builder.append("\n          ISNULL(CompanyCompany.AllowRead, 0) = 1 AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
            builder.append("\n      ) ");
            builder.append("\n  ) ");
        }
        /////////////////////////////////////// supplierId }  ////////////////////////////////////////////////////
        builder.append("\n ) ");


        return builder.toString();
    }
}
