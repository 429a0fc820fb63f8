/*
 * Builds an AND clause that keeps DocumentArticle rows whose article has status 3, is portable,
 * and is either owned by companySupplier or globally visible.
 */
package onix.ep.orderimportservice.parameters;

public class DocumentArticleParameters extends BaseCustomerParameters {
    public String buildSqlWhereCondition() {
        StringBuilder builder = new StringBuilder();

        // Must follow an existing WHERE clause, since it starts with AND.
        builder.append("\n AND DocumentArticle.Article IN ( ");
        builder.append("\n SELECT Article.Article ");
        builder.append("\n FROM Article ");
        /////////////////////////////////////////// { supplierID  //////////////////////////////////////////////////
        builder.append(String.format("\n WHERE (Article.CompanyId = %d OR IsArticleGlobalVisible = 1) ", companySupplier));
        /////////////////////////////////////////// supplierId } ////////////////////////////////////////////////////////
        builder.append(" AND ArticleStatusId = 3 AND IsPortable = 1  ");
        builder.append("\n ) ");

        return builder.toString();
    }
}
