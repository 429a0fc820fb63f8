/*
 * Public filter fields shared by the customer-scoped SQL condition builders.
 */
package onix.ep.orderimportservice.parameters;

public class BaseCustomerParameters {
    public int locationId;
    public int companyOwner;
    public int companySupplier;
    public int from;
    public int to;
}
