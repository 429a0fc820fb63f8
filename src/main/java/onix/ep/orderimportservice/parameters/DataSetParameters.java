/*
 * Builds an AND clause that limits DataSet rows to those tied either to an article the supplier
 * can see or, when an owner is set, to that owner's equipment. The article arm is always present.
 * The equipment arm is ORed in only when companyOwner is positive.
 */
package onix.ep.orderimportservice.parameters;

public class DataSetParameters extends BaseCustomerParameters {
    public String buildSqlWhereCondition() {
        StringBuilder builder = new StringBuilder();

        builder.append("\n AND ( ");

        builder.append("\n    DataSet.Article IN ( ");
        builder.append("\n       SELECT Article.Article "); // here we select article ID only
        builder.append("\n       FROM Article ");
        // Article arm: status 3, portable, and either owned by companySupplier or globally
        // visible.
        builder.append("\n       WHERE ArticleStatusId = 3 AND IsPortable = 1 ");
        /////////////////////////////////// { supplierId  ///////////////////////////////////////////////
        builder.append(String.format(
                " AND (Article.CompanyId = %d OR IsArticleGlobalVisible = 1) ", companySupplier));
        ///////////////////////////////////// supplierId } ///////////////////////////////////////////////////////////////
        builder.append("\n    ) ");

        //////////////////////////// {locationId },companyOwner, companySupplier  ////////////////////////////////////////
        if (companyOwner > 0) {

            builder.append("\n    OR DataSet.Equipment IN ( ");
            builder.append("\n       SELECT Equipment.Equipment "); // here we select equipment ID only
            builder.append("\n       FROM Equipment ");
            // The LEFT JOIN keeps equipment with no confirmed supplier link; that link's columns
            // are then null and count as 0 through ISNULL.
            builder.append("\n         LEFT JOIN CompanyCompany ON CompanyCompany.CompanyCustomerId = Equipment.CompanyOwner AND CompanyCompany.CompanyId = "
                    + companySupplier + " AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
            builder.append("\n         WHERE Equipment.CompanyOwner = "+ companyOwner);
            // A locationId of 0 or less leaves the location unrestricted.
            if (locationId > 0)
                builder.append("\n         AND Equipment.LocationId = " + locationId + " ");
            /////////////////////////////////////  { supplierID  ///////////////////////////////////////////////////////////////
            if (companyOwner != companySupplier) {
                // When owner and supplier differ, the equipment must be supplied by
                // companySupplier or the owner must have granted confirmed read access; owner 5
                // with supplier 5 skips this block.
                builder.append("\n         AND ( ");
                builder.append("\n                     Equipment.CompanySupplier = " + companySupplier);
                builder.append("\n                     OR ( ");
                builder.append("\n                         ISNULL(CompanyCompany.AllowRead, 0) = 1 AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
                builder.append("\n                     ) ");
                builder.append("\n         ) ");
            }
            ///////////////////////////////////// supplierId } ////////////////////////////////////////////////////////////////
            builder.append("\n  ) ");
        }
        ///////////////////////// locationId }, companyOwner, companySupplier  ////////////////////////////////////////////

        builder.append("\n ) ");

        return builder.toString();
    }
}
