package unnamed;

import java.lang.reflect.Field;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import game.*;

@RunWith(MidletRunner.class)
public class ScratchB7 {
	static Object get(Object o, String name) throws Exception {
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass()) {
			try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f.get(o instanceof Class ? null : o); } catch (NoSuchFieldException e) { }
		}
		throw new NoSuchFieldException(name);
	}
	static void force(final int v) throws Exception {
		Field f = Draw.class.getDeclaredField("random"); f.setAccessible(true);
		f.set(null, new Random() { public int nextInt() { return v; } });
	}
	/** The battle method the game thread waits in (its own frame loop), or null. */
	static String waiting() {
		for (java.util.Iterator it = Thread.getAllStackTraces().entrySet().iterator(); it.hasNext();) {
			java.util.Map.Entry e = (java.util.Map.Entry) it.next();
			if (((Thread) e.getKey()).getName().startsWith("MIDletThread")) {
				StackTraceElement[] s = (StackTraceElement[]) e.getValue();
				for (int i = 0; i + 1 < s.length; i++) {
					if (s[i].getMethodName().equals("sleep") && s[i].getClassName().equals("unnamed.Draw")) {
						return s[i + 1].getMethodName();
					}
				}
			}
		}
		return null;
	}
	static void waitIn(String m) throws Exception {
		for (int i = 0; i < 400; i++) { if (m.equals(waiting())) { Thread.sleep(100); if (m.equals(waiting())) return; } Thread.sleep(50); }
		throw new AssertionError("not in " + m + " but " + waiting() + " " + Component.getCurrent());
	}
	static void newGame() throws Exception {
		Play.toTitle();
		Play.press(Play.RIGHT);
		for (int i = 0; i < 12 && !(Component.getCurrent() instanceof GameWorld); i++) {
			Play.press(Play.FIRE);
			Thread.sleep(300);
		}
		waitIn("show");
	}
	static BattleScreen fight(int actor) throws Exception {
		GameWorld w = GameWorld.instance;
		Enemy[] es = w.map.enemies;
		for (int i = 0; i < es.length; i++) {
			if (es[i].id == actor) {
				es[i].visible = true; es[i].friendly = false;
				w.activeUnits[0].x = es[i].x; w.activeUnits[0].y = es[i].y - 32;
				w.activeUnits[0].setDirection(2);
			}
		}
		Play.press(Play.DOWN);
		return (BattleScreen) Play.waitFor(BattleScreen.class, 5000);
	}
	static String last = "";
	static void monitor(final BattleScreen b) {
		Thread t = new Thread() { public void run() { try { while (true) { String s = state(b); if (!s.equals(last)) { last = s; System.out.println("MON " + s + " wait=" + waiting() + " cur=" + Component.getCurrent()); } Thread.sleep(20); } } catch (Exception e) { } } };
		t.setDaemon(true); t.start();
	}
	static String state(BattleScreen b) throws Exception {
		Character[] h = (Character[]) get(b, "heroes");
		UnitData[] e = (UnitData[]) get(b, "enemies");
		if (h == null) return "none";
		String s = "";
		for (int i = 0; i < h.length; i++) s += " H" + i + " " + h[i].getHp() + " mp" + h[i].getMp() + " st" + h[i].statusType + "/" + h[i].statusTurns;
		for (int i = 0; i < e.length; i++) s += " E" + i + " " + e[i].getHp() + " st" + e[i].statusType + "/" + e[i].statusTurns + " sk" + e[i].skillCounts;
		return s + " banner=" + get(b, "banner") + " act=" + get(b, "activeIndex");
	}
	static void dump(BattleScreen b) throws Exception {
		Character[] h = (Character[]) get(b, "heroes");
		UnitData[] e = (UnitData[]) get(b, "enemies");
		String s = "";
		for (int i = 0; i < h.length; i++) s += " H" + i + " " + h[i].getHp() + "/" + h[i].getMaxHp() + " mp" + h[i].getMp() + " st" + h[i].statusType + "/" + h[i].statusTurns;
		for (int i = 0; i < e.length; i++) s += " E" + i + " " + e[i].getHp() + "/" + e[i].getMaxHp() + " st" + e[i].statusType + "/" + e[i].statusTurns + " sk" + e[i].skillCounts;
		System.out.println("STATE" + s + " banner=" + get(b, "banner") + " wait=" + waiting() + " cur=" + Component.getCurrent());
	}

	static void msgs(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Component c = Play.waitFor(MessageBox.class, 20000);
			System.out.println("MSG " + get(c, "message"));
			Play.press(Play.FIRE);
			for (int k = 0; k < 50 && Component.getCurrent() == c; k++) Thread.sleep(20);
		}
	}
	@Test
	public void explore() throws Exception {
		newGame();
		force(50);
		BattleScreen b = fight(12);
		monitor(b);
		waitIn("playTurn");
		Play.press(Play.UP, 2); Play.press(Play.FIRE); Thread.sleep(300); dump(b);
		Play.press(Play.UP, 3); Play.press(Play.FIRE);
		msgs(1);
		System.out.println("PHASE " + b.phase);
		Play.waitFor(GameWorld.class, 10000); waitIn("show");
		System.out.println("WORLD " + GameWorld.instance.activeUnits[0].getTileX() + "," + GameWorld.instance.activeUnits[0].getTileY() + " hp " + GameWorld.instance.activeUnits[0].getHp());
		b = fight(13);
		monitor(b);
		waitIn("playTurn");
		Play.press(Play.UP, 3); Play.press(Play.FIRE);
		msgs(1);
		waitIn("playTurn");
		UnitData[] e = (UnitData[]) get(b, "enemies");
		e[0].setHp(1); e[1].setHp(1);
		Play.press(Play.FIRE); Play.press(Play.FIRE);
		waitIn("playTurn");
		Play.press(Play.FIRE); Play.press(Play.FIRE);
		msgs(5);
		System.out.println("PHASE " + b.phase + " gold " + GameWorld.instance.gold);
		Play.waitFor(GameWorld.class, 10000); waitIn("show");
		b = fight(14);
		monitor(b);
		waitIn("playTurn");
		Character[] h = (Character[]) get(b, "heroes");
		h[0].setHp(1); h[1].setHp(1);
		for (int i = 0; i < 2; i++) { Play.press(Play.UP, 2); Play.press(Play.FIRE); waitIn("playTurn"); Play.press(Play.UP, 2); Play.press(Play.FIRE); Thread.sleep(3000); if (!"playTurn".equals(waiting())) break; }
		msgs(1);
		Play.waitFor(GameWorld.class, 10000); waitIn("show");
		System.out.println("PHASE " + b.phase + " halted " + GameWorld.instance.halted + " hp " + GameWorld.instance.activeUnits[0].getHp());
		b = fight(12);
		monitor(b);
		waitIn("playTurn");
		h = (Character[]) get(b, "heroes");
		h[0].setHp(1); h[1].setHp(1);
		for (int i = 0; i < 2; i++) { Play.press(Play.UP, 2); Play.press(Play.FIRE); waitIn("playTurn"); Play.press(Play.UP, 2); Play.press(Play.FIRE); Thread.sleep(3000); if (!"playTurn".equals(waiting())) break; }
		Play.waitFor(TitleScreen.class, 20000);
		System.out.println("PHASE " + b.phase + " title");
	}
}
