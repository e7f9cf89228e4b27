/*
 * Point-in-rectangle test: the left and top edges count as inside, the right and bottom edges do
 * not.
 */
package unnamed;

final class TouchUtil
{
	static boolean contains(int px, int py, int x, int y, int width, int height)
	{
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
