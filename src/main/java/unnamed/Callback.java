/*
 * A callback that takes no arguments and returns nothing, run through invoke.
 */
package unnamed;

interface Callback
{
	void invoke();
}
