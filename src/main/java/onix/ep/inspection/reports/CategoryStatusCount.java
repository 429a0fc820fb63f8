/*
 * Plain holder of three ints: a category, a status and their count.
 */
package onix.ep.inspection.reports;

public class CategoryStatusCount
{
	public int category;
	public int status;
	public int count;
}
