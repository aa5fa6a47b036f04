/*
 * Plays one animation sequence from a SpriteAnimation resource as a sprite and keeps a queue of
 * follow-up sequences. The set and force methods all pass through applySequence, which asks the
 * resource for a new Animation only when the id, the mirroring or the force flag calls for it.
 * advance steps the current Animation each tick. Once that Animation reports finished, advance
 * pops the next id/loop pair that queueSequence stored. A resource must come from the constructor,
 * setResource or loadResourceByName before any sequence can play, and unload drops both the
 * resource and the sequence.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class AnimationPlayer extends Sprite2 {

	public boolean frozen = false;

	private String name = "";

	private SpriteAnimation resource = null;

	public int sequenceId = -1;

	protected Animation sequence = null;

	public int offset = 0;

	public int loops = 0;

	public int pendingId = -1;

	public boolean paused = false;

	/**
	 * Each element is an int[2] of {sequence id, loop count}, and advance takes them from the
	 * front.
	 */
	public Vector queue = new Vector();

	private boolean dirty = false;

	protected AnimationPlayer(byte type) {
		super((byte) 2);
	}

	public AnimationPlayer(SpriteAnimation res) {
		super((byte) 6);
		AnimationPlayer self = this;
		self.setResource(res);
	}

	public AnimationPlayer(String name) {
		super((byte) 6);
		AnimationPlayer self = this;
		self.name = name;
	}

	/**
	 * Plays id from frame 0, unmirrored, with loop count -1; asking again for the id already
	 * playing leaves it running as it is.
	 */
	public final void setSequence(int id) {
		AnimationPlayer self = this;
		self.applySequence(id, 0, -1, false, false);
	}

	public final void setSequenceAt(int id, int loop) {
		AnimationPlayer self = this;
		self.applySequence(id, 0, loop, false, false);
	}

	/**
	 * The force flag makes applySequence reload sequence id at frame 0, unmirrored, with loop
	 * count 0, even when that id is already playing.
	 */
	public final void forceSequence(int id, int offset, boolean mirrored) {
		AnimationPlayer self = this;
		self.applySequence(id, 0, 0, false, true);
	}

	public final void setSequenceParams(int id, int offset, int loops, boolean mirrored) {
		AnimationPlayer self = this;
		self.applySequence(id, offset, loops, mirrored, false);
	}

	/**
	 * Without a resource nothing changes. Otherwise the Animation is replaced only if there is
	 * none, or the id or mirroring differs, or force is set, so a repeat call with the same id and
	 * mirror does not rewind. If playAction returns null, sequence becomes null while sequenceId
	 * still records id.
	 */
	public final void applySequence(int id, int offset, int loop, boolean mirror, boolean force) {
		AnimationPlayer self = this;
		if (self.resource == null)
			return;
		if (self.sequence == null || self.sequenceId != id || self.sequence.isMirrored() != mirror || force) {
			self.sequenceId = id;
			self.sequence = self.resource.playAction(id, mirror);
			if (self.sequence != null) {
				self.sequence.setMirrored(mirror);
				self.sequence.setFrameIndex(offset);
				self.sequence.setLoopCount(loop);
			}
		}
	}

	/**
	 * A queued sequence starts only after the current one finishes, and each call takes at most
	 * one queue entry; with an empty queue the finished sequence stays in place.
	 */
	public final void advance() {
		int[] next;
		AnimationPlayer self = this;
		if (self.sequence == null)
			return;
		self.sequence.advance();
		if (self.isSequenceFinished()) {
			if (self.queue.size() <= 0)
				return;
			next = (int[]) self.queue.elementAt(0);
			self.queue.removeElementAt(0);
			self.setSequenceAt(next[0], next[1]);
		}
	}

	public void paint(Graphics g, int offX, int offY) {
		AnimationPlayer self = this;
		if (self.sequence != null) {
			self.sequence.draw(g, offX, offY);
		}
	}

	public final void loadResourceByName() {
		AnimationPlayer self = this;
		self.resource = SpriteAnimation.load(self.name);
	}

	/**
	 * A missing sequence counts as finished, so callers waiting for an end are not held up when
	 * nothing is playing.
	 */
	public final boolean isSequenceFinished() {
		AnimationPlayer self = this;
		if (self.sequence == null || self.sequence.isFinished())
			return true;
		return false;
	}

	/**
	 * Maps direction to a base sequence and mirroring: 0 gives 4 mirrored, 1 gives 4 plain, 2
	 * gives 5, 3 gives 3, and any other direction gives 0. With checkFlip the index stays as it
	 * is; otherwise 3 is subtracted, so direction 2 gives 2. While frozen is set nothing changes.
	 */
	public final void selectSequenceForFacing(boolean checkFlip) {
		AnimationPlayer self = this;
		if (self.frozen)
			return;
		int i = 0;
		boolean flip = false;
		switch (self.direction) {
		case 0:
			i = 4;
			flip = true;
			break;

		case 1:
			i = 4;
			flip = false;
			break;

		case 2:
			i = 5;
			flip = false;
			break;

		case 3:
			i = 3;
			flip = false;
			break;
		}
		if (checkFlip)
			i += -3 + 3;
		else {
			i += -3;
		}
		// Skips the reload when the right sequence is already playing, so the animation keeps its
		// frame instead of restarting on each call.
		if (self.sequence == null || self.sequenceId != i || flip != self.sequence.isMirrored()) {
			self.applySequence(i, 0, -1, flip, false);
		}
	}

	public final void unload() {
		AnimationPlayer self = this;
		self.resource = null;
		self.sequence = null;
	}

	public final void queueSequence(int id, int loop) {
		AnimationPlayer self = this;
		self.queue.addElement(new int[] { id, loop });
	}

	public final boolean isOnKeyFrame() {
		AnimationPlayer self = this;
		if (self.sequence != null && self.sequence.hasKeyFrame())
			return true;
		return false;
	}

	public final int getFrameIndex() {
		AnimationPlayer self = this;
		if (self.sequence == null)
			return -1;
		return self.sequence.getFrameIndex();
	}

	public final boolean isFlipped() {
		AnimationPlayer self = this;
		if (self.sequence == null)
			return false;
		return self.sequence.isMirrored();
	}

	public final Animation getSequence() {
		AnimationPlayer self = this;
		return self.sequence;
	}

	public final int getFrameCount() {
		AnimationPlayer self = this;
		if (self.sequence == null)
			return -1;
		return self.sequence.getLoopCount();
	}

	public final String getName() {
		AnimationPlayer self = this;
		return self.name;
	}

	public final void setName(String name) {
		AnimationPlayer self = this;
		self.name = name;
	}

	/**
	 * The name follows the resource and becomes empty when res is null, so loadResourceByName can
	 * load it again by that name later.
	 */
	public final void setResource(SpriteAnimation res) {
		AnimationPlayer self = this;
		self.resource = res;
		self.name = (self.resource == null ? "" : res.getName());
	}

	public final SpriteAnimation getResource() {
		AnimationPlayer self = this;
		return self.resource;
	}

	/**
	 * Asks the resource with playAction, unmirrored, and discards the returned Animation; the
	 * current sequence is left untouched.
	 */
	public final boolean hasSequence(int id) {
		AnimationPlayer self = this;
		if (self.resource != null && self.resource.playAction(id, false) != null)
			return true;
		return false;
	}
}
