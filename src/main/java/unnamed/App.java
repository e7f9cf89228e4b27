package unnamed;

// the input state the toolkit screens read
final class App
{
	static final App state = new App();

	// game action of the key pressed this tick: 2 left, 5 right, 98 right soft, 99 left soft
	int keyCode;
	int heldKey;
	int pointerX;
	int pointerY;
	int screenWidth = 240;
	int screenHeight = 320;
}
