/*
 * Builds an AND clause that keeps non-temporary equipment passing an inner subquery with optional
 * owner, location, global id and supplier-access filters.
 */
package onix.ep.orderimportservice.parameters;

import java.util.ArrayList;

public class EquipmentParameters extends BaseCustomerParameters {
    public ArrayList<String> globalIds;

    public String buildSqlWhereCondition() {
        StringBuilder builder = new StringBuilder();
        builder.append(" AND Equipment.IsTemporaryCreated = 0 ");


        builder.append(" AND Equipment.Equipment IN ( ");
        builder.append(" SELECT Equipment.Equipment ");
        builder.append(" FROM Equipment ");
        builder.append(" LEFT JOIN CompanyCompany ON CompanyCompany.CompanyCustomerId = Equipment.CompanyOwner AND CompanyCompany.CompanyId = "
                + companySupplier + " AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
        // WHERE 1 = 1 lets each optional filter below begin with AND, whether or not an earlier
        // one was added.
        builder.append(" WHERE 1 = 1 ");

        // Owner and location filters apply only for positive values, so 0 leaves them open.
        if (companyOwner > 0)
            builder.append(String.format(
                    " AND Equipment.CompanyOwner = %d", companyOwner));
        if (locationId > 0)
            builder.append(String.format(
                    " AND Equipment.LocationId = %d", locationId));
        ///////////////////////////////////{ globalIds ///////////////////////////////////////
        if (globalIds != null && globalIds.size() > 0) {
            // quotes are doubled so the ids stay inside the SQL string literals
            String idList = String.format("'%s'", String.valueOf(globalIds.get(0)).replace("'", "''"));
            // Builds a comma-separated list, e.g. [A1, O'B] gives 'A1','O''B'; a null entry
            // becomes the literal 'null' through String.valueOf.
            for (int i = 1; i < globalIds.size(); i++) {
                idList = String.format("%s,'%s'", idList, String.valueOf(globalIds.get(i)).replace("'", "''"));
            }
            builder.append(String.format(
                    " AND Equipment.GlobalID IN (%s)", idList));
        }
        /////////////////////////////// globalIds }////////////////////////////////////////////////
        if (companySupplier > 0 && companySupplier != companyOwner) {
            builder.append(" AND ( ");
            builder.append(String.format(" Equipment.CompanySupplier = %d", companySupplier));
            builder.append("   OR ( ");
            builder.append("         ISNULL(CompanyCompany.AllowRead, 0) = 1 AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
            builder.append("      ) ");
            builder.append("    ) ");
        }

        builder.append(")");
        return builder.toString();
    }
}
