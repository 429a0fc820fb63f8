/*
 * Always returns an empty string, so appending it leaves a query's conditions unchanged.
 */
package onix.ep.orderimportservice.parameters;

public class DataSheetItemParameters extends BaseCustomerParameters {

    public String buildSqlWhereCondition() {

        StringBuilder builder = new StringBuilder();

        return builder.toString();
    }
}
