/*
 * Defaults are range 0, store -1 and doLock true; company starts at 0.
 */
package onix.ep.orderimportservice.parameters;

public class EpcParameters {
    public int range = 0;
    public int store = -1;
    public int company;

    public boolean doLock = true;
}
