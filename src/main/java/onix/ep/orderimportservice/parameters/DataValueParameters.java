/*
 * Builds an AND clause that restricts DataValue rows to an id set. The set comes from one
 * subquery, or from a UNION of two when companyOwner is positive. The first arm collects values of
 * data sets on visible portable articles whose data sheet item is linked to companySupplier. The
 * second collects values of data sets on the owner's equipment, under the same location and
 * supplier-access rules as the other equipment filters. UNION drops ids that both arms find.
 */
package onix.ep.orderimportservice.parameters;

public class DataValueParameters extends BaseCustomerParameters {
    public String buildSqlWhereCondition() {
        StringBuilder builder = new StringBuilder();

        // Opened here and closed by the last append; the IN list opened next is closed by the
        // append just before that.
        builder.append("\n AND (");
        /////////////////////////////////////////////////// { supplierID  //////////////////////////////////////////////////////

        builder.append("\n DataValue.DataValue IN ( ");
        builder.append("\n SELECT DataValue.DataValue ");
        // The article filters sit in the JOIN conditions because this arm has no WHERE clause.
        builder.append("\n FROM Article ");
        builder.append("\n JOIN DataSet ON DataSet.Article = Article.Article ");
        builder.append("\n     AND ArticleStatusId = 3 AND IsPortable = 1 "); // here we want to take only the data for portable articles with status 3
        builder.append(String.format(
                "\n     AND (Article.CompanyId= %d  OR IsArticleGlobalVisible = 1) ", companySupplier));
        builder.append("\n JOIN DataValue ON DataSet.DataSet = DataValue.DataSet ");
        builder.append("\n JOIN DataSheetItem ON DataSheetItem.DataSheetItem = DataValue.DataSheetItem ");
        // The inner join on DataSheetItemCompany drops values whose data sheet item is not linked
        // to companySupplier.
        builder.append("\n JOIN DataSheetItemCompany ON DataSheetItem.DataSheetItem = DataSheetItemCompany.DataSheetItem ");
        builder.append(String.format(
                "\n     AND DataSheetItemCompany.Company = %d", companySupplier));
        /////////////////////////////////////////////// supplierId }  //////////////////////////////////////////////////////////////////
        builder.append("\n  ");

        ///////////////////////////////////////////////{ locationId, companyOwner, companySupplier  ///////////////////////////////////////////////
        if (companyOwner > 0) {
            // NB: here we select DataValueID!
            builder.append("\n UNION ");
            builder.append("\n SELECT DataValue.DataValue ");
            builder.append("\n FROM Equipment ");
            builder.append("\n JOIN DataSet ON DataSet.Equipment = Equipment.Equipment ");
            builder.append("\n JOIN DataValue ON DataSet.DataSet = DataValue.DataSet ");
            // The LEFT JOIN keeps equipment without a confirmed link; the null link columns then
            // count as 0.
            builder.append("\n         LEFT JOIN CompanyCompany ON CompanyCompany.CompanyCustomerId = Equipment.CompanyOwner AND CompanyCompany.CompanyId = "
                    + companySupplier + " AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
            builder.append("\n         WHERE Equipment.CompanyOwner = "+ companyOwner);
            // Only a positive locationId narrows the equipment.
            if (locationId > 0) {
                builder.append(String.format("\n AND Equipment.LocationId = %d ", locationId));
            }
            ///////////////////////////////////// { supplierID   /////////////////////////////////////////////////////////////////
            if (companyOwner != companySupplier) {
                builder.append("\n          AND ( ");
                builder.append("\n                      Equipment.CompanySupplier = " + companySupplier);
                builder.append("\n                      OR ( ");
                builder.append("\n                          ISNULL(CompanyCompany.AllowRead, 0) = 1 AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
                builder.append("\n                      ) ");
                builder.append("\n          ) ");
            }
            //////////////////////////////////// supplierId } ////////////////////////////////////////////////////////////////////

        }
        //////////////////////////////////////////////// locationId }, companyOwner, companySupplier  //////////////////////////////////////////////
        builder.append("\n ) ");
        /////////////////////////////////////////////// supplierId }   //////////////////////////////////////////////////////////////////
        builder.append("\n ) ");

        return builder.toString();
    }
}
