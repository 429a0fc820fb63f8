/*
 * Declares a class with no fields or methods.
 */
package onix.ep.inspection.importexport;

public class Importer
{

}
