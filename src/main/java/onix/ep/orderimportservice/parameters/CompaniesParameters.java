/*
 * Builds an optional name filter that matches description as a substring of Description or
 * ShortDescription.
 */
package onix.ep.orderimportservice.parameters;

import onix.ep.utils.StringHelper;

public class CompaniesParameters {
    public String description;

    public int companyOwner;

    public int companySupplier;

    public String buildSqlWhereCondition() {

        StringBuilder builder = new StringBuilder();

        if (!StringHelper.isNullOrWhiteSpaces(description)) {

            // Single quotes are doubled so the text stays inside the literal, e.g. O'Neil becomes
            // '%O''Neil%'; blank input yields an empty string.
            String companyDescription = description.replace("'", "''");

            builder.append(" AND (Description LIKE '%");
            builder.append(companyDescription);
            builder.append("%' OR ShortDescription LIKE '%");
            builder.append(companyDescription);
            builder.append("%') ");
        }

        return builder.toString();


    }
}
