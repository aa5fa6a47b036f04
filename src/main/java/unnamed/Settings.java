package unnamed;

/**
 * Answers from the purchase state that LevelMenu saves. One mapping: fullExp = LevelMenu.level3Done,
 * fullGold = LevelMenu.level9Done, doubleDrops = LevelMenu.level10Done, isEnabled(n) =
 * LevelMenu.isCompleted(n).
 */
public final class Settings {

	public static boolean fullExp = false;
	public static boolean fullGold = false;
	public static boolean doubleDrops = false;

	public static void load() {
		LevelMenu.loadState();
		fullExp = LevelMenu.level3Done;
		fullGold = LevelMenu.level9Done;
		doubleDrops = LevelMenu.level10Done;
	}

	public static boolean isEnabled(int n) {
		return LevelMenu.isCompleted(n);
	}
}
