package unnamed;

// the screen the toolkit menu's left soft key opens
final class GameScene extends MenuPanel
{
}
