/*
 * Shared plain system fonts, made once at class load: a medium one, and a small one that Widget
 * items and ScrollBar use.
 */
package unnamed;

import javax.microedition.lcdui.Font;

final class Fonts
{
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
