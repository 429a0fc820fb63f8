package onix.ep.orderimportservice.parameters;

/**
 * Plain holder for a location lookup. Its fields are public and set directly.
 */
public class LocationsParameters {
    /*
     * ID of the company whose locations are looked up.
     */
    public int companyId;
    /*
    * WHERE statement for the query that finds the relevant location id(s).
    */
    public String whereStm;
}
