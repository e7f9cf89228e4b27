/*
 * Declares focusFirst and dispatchClick, which Component also defines as empty methods.
 */
package unnamed;

interface Focusable
{
	void focusFirst();

	void dispatchClick();
}
