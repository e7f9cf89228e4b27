/*
 * Compares two untyped objects and returns an int result.
 */
package unnamed;

interface Comparator
{
	int compare(Object a, Object b);
}
