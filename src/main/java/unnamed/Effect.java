/*
 * Holds an effect record read from a data stream and turns it into CharacterUnit instances that
 * point back to it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Effect extends Element {

	public int kind = 0;

	public int value = 0;

	public int minValue = 0;

	public int maxValue = 0;

	public int interval = 0;

	public int[] extras = null;

	private byte id = -1;

	public Effect(byte id) {
		super((byte) 11);
		this.id = id;
	}

	/**
	 * Reads the shared Element fields first, then kind as a byte, then four shorts, then exactly
	 * five more shorts into extras; the stream must follow this order.
	 */
	public final void readBody(DataInputStream dis) throws IOException {
		Effect self = this;
		super.readFields(dis);
		self.kind = dis.readByte();
		self.value = dis.readShort();
		self.minValue = dis.readShort();
		self.maxValue = dis.readShort();
		self.interval = dis.readShort();
		self.extras = new int[5];
		for (int i = 0; i < self.extras.length; i++) {
			self.extras[i] = dis.readShort();
		}
	}

	public final void writeBody(DataOutputStream dos) {
	}

	/**
	 * The new unit takes this record's id, a template link to this record and its price, and gets
	 * n slots; an n of zero or less adds no slots.
	 */
	public final CharacterUnit createEffect(int n) {
		Effect self = this;
		CharacterUnit e = new CharacterUnit(self.id);
		e.template = self;
		e.price = self.price;
		for (int i = 0; i < n; i++) {
			e.addSlot();
		}
		return e;
	}
}
