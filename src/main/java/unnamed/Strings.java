package unnamed;

/**
 * The game's indexed string table, read from /strings.dat (Draw.readStrings format); entry n is
 * get(n).
 */
public final class Strings {

	private static String[] table = null;

	public static void load() {
		table = Draw.readStrings("/strings.dat");
	}

	public static String get(int index) {
		if (table == null || index < 0 || index >= table.length) {
			return "";
		}
		return table[index];
	}
}
