package unnamed;

// screen geometry and tables shared by the menus, the sprites and the scripts
interface Layout
{
	int CONFIRM_Y = 130;
	int CONFIRM_HEIGHT = 60;
	int PAUSE_Y = 100;
	int PAUSE_HEIGHT = 120;
	int INFO_Y = 184;
	int INFO_HEIGHT = 76;
	int DETAIL_HEIGHT = 120;
	int LINE_HEIGHT = 16;
	// the command rows of screen 6, one action of each hero a row
	int[] COMMANDS = {0, 1, 2, 3};
	// x offset in the piece art of each skin
	int[] skinTable = {0, 16, 32, 48};
}
