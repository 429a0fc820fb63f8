/*
 * Builds two AND conditions for Document rows. Expert-only documents pass only when restricted to
 * companySupplier. The document must also be linked either to the owner's equipment or to a
 * visible portable article. The second condition is an IN over a UNION, so a document reached by
 * both routes appears once.
 */
package onix.ep.orderimportservice.parameters;

public class DocumentParameters extends BaseCustomerParameters {
    public String buildSqlWhereConditionV2() {
        StringBuilder builder = new StringBuilder();

        // Non-expert documents always pass; an expert-only document needs CompanyRestricted equal
        // to companySupplier.
        builder.append(String.format("\n AND (Document.ExpertOnly = 0 OR Document.CompanyRestricted = %d)",
                companySupplier));

        builder.append("\n AND Document.Document IN ( ");

        //////////////////////////////////////////////////// { DocumentEquipment  //////////////////////////////////////////////////
        builder.append("\n SELECT DISTINCT DocumentEquipmentSearch.DocumentId "); // here we select the index only :)
        // Equipment arm: active DocumentEquipmentSearch links on equipment of companyOwner, under
        // the usual LEFT JOIN on a confirmed CompanyCompany link.
        builder.append("\n FROM Equipment ");
        builder.append("\n JOIN DocumentEquipmentSearch ON DocumentEquipmentSearch.EquipmentId=Equipment.Equipment");
        builder.append("\n LEFT JOIN CompanyCompany ON CompanyCompany.CompanyCustomerId = Equipment.CompanyOwner AND CompanyCompany.CompanyId = "
                + companySupplier + " AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
        builder.append("\n WHERE DocumentEquipmentSearch.Inactive = 0 ");
        builder.append(String.format("\n AND Equipment.CompanyOwner = %d ", companyOwner));
        // locationId narrows the equipment only when positive.
        if (locationId > 0)
            builder.append(String.format("\n AND Equipment.LocationId = %d ", locationId));
        /////////////////////////////////////// { supplierID  ///////////////////////////////////////////////
        if (companyOwner != companySupplier) {
            builder.append("\n AND ( ");
            builder.append("\n     Equipment.CompanySupplier = " + companySupplier);
            builder.append("\n     OR ( ");
            builder.append("\n         ISNULL(CompanyCompany.AllowRead, 0) = 1 AND ISNULL(CompanyCompany.Confirmed, 0) = 1 ");
            builder.append("\n     ) ");
            builder.append("\n ) ");
        }
        /////////////////////////////////////// supplierId } ////////////////////////////////////////////////////

        //////////////////////////////////////// }DocumentEquipment /////////////////////////////////////////////
        builder.append("\n UNION ");
        //////////////////////////////////////// {DocumentArticle  //////////////////////////////
        builder.append("\n SELECT DocumentArticle.Document ");
        // Article arm: its filters sit in the JOIN because this arm has no WHERE; articles must be
        // status 3, portable, and owned by companySupplier or globally visible.
        builder.append("\n FROM DocumentArticle ");
        builder.append("\n JOIN Article ON Article.Article = DocumentArticle.Article");
        builder.append("\n AND ArticleStatusId = 3 AND IsPortable = 1 "); // here we want to take only the data for portable articles with status 3
        ////////////////////////////////////////////// {supplierID   /////////////////////////////////////////////
        builder.append(String.format("\n AND (Article.CompanyId = %d OR IsArticleGlobalVisible = 1) ", companySupplier));
        ////////////////////////////////////////////// supplierId }  /////////////////////////////////////////////
        builder.append("\n AND ArticleStatusId = 3 AND IsPortable = 1 ");

        ///////////////////////////////////////// }DocumentArticle /////////////////////////////////////////////////////
        builder.append(" ) ");

        return builder.toString();
    }
}
