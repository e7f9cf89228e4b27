/*
 * A Component that carries only a selected flag; ListItem and ScrollBar each own one.
 */
package unnamed;

class Selectable extends Component
{
	boolean selected;
}
