/*
 * With the defaults it yields " AND ArticleStatusId = 3 AND IsPortable = 1 ", which is meant to
 * follow an existing WHERE clause.
 */
package onix.ep.orderimportservice.parameters;

public class ArticlesParameters {
    public boolean isPortable = true;
    public int statusId = 3;

    public String buildSqlWhereCondition() {
        return String.format(
                " AND ArticleStatusId = %d AND IsPortable = %d ",
                statusId, isPortable ? 1 : 0);
    }
}
