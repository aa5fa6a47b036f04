/*
 * Loads a packed resource file from the classpath into memory and serves its entries by name as
 * bytes or images. The file starts with a short entry count, then a UTF name and an int size for
 * each entry, then the entry bodies in the same order. open returns null unless the name, size and
 * body tables were all created.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourcePack {

	private String[] names = null;

	private int[] sizes = null;

	private byte[][] blobs = null;

	/**
	 * open looks up a pack by its name here, and a hit returns the shared instance.
	 */
	private static Hashtable cache = new Hashtable();

	public static ResourcePack open(String pakName) {
		if (pakName == null)
			return null;
		ResourcePack pack = (ResourcePack) cache.get(pakName);
		if (pack != null)
			return pack;
		pack = new ResourcePack(pakName);
		if (pack.names == null || pack.sizes == null || pack.blobs == null) {
			return null;
		}
		return pack;
	}

	private ResourcePack(String name) {
		load(name);
	}

	private void load(String pakName) {
		if (pakName == null)
			return;
		InputStream inStream = null;
		DataInputStream dis = null;
		try {
			inStream = this.getClass().getResourceAsStream(pakName);
			if (inStream == null)
				return;
			dis = new DataInputStream(inStream);
			short count = dis.readShort();
			if (count <= 0)
				return;
			names = new String[count];
			sizes = new int[count];
			for (int i = 0; i < count; i++) {
				names[i] = dis.readUTF();
				sizes[i] = dis.readInt();
			}
			blobs = new byte[count][];
			for (int i = 0; i < count; i++) {
				blobs[i] = new byte[sizes[i]];
				dis.readFully(blobs[i]);
			}
			// Flips the lowest bit of every body byte after reading, so getBytes and getImage hand
			// out the flipped bytes, not the raw file bytes.
			for (int i = 0; i < blobs.length; i++) {
				for (int j = 0; j < blobs[i].length; j++) {
					blobs[i][j] = (byte) (blobs[i][j] ^ 0x1);
				}
			}
		} catch (Exception e) {
			// A read failure is only printed, and any arrays already built stay in place for open
			// to check.
			e.printStackTrace();
		} finally {
			Draw.close(inStream);
			Draw.close(dis);
		}
	}

	/**
	 * Searches entries in order by exact name, so with duplicate names the first one wins; the
	 * pack's own array is returned.
	 */
	public final byte[] getBytes(String name) {
		if (names == null || blobs == null || name == null || sizes == null)
			return null;
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name))
				return blobs[i];
		}
		return null;
	}

	// 获取图片
	public final Image getImage(String name) {
		byte[] data;
		if ((data = this.getBytes(name)) == null)
			return null;
		return Image.createImage(data, 0, data.length);
	}

	/**
	 * Lists entry names one per line, and returns null rather than an empty string when there are
	 * no names.
	 */
	public final String toString() {
		String file = null;
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				file = (file == null ? "" : file) + names[i] + "\n";
			}
		}
		return file;
	}
}
