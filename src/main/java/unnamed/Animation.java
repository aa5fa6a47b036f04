/*
 * Plays a frame-sequenced animation whose frames each name a sprite part, a duration and a
 * per-tick x/y drift. readFrom builds the per-frame tables from a stream, looking up parts in a
 * SpriteAnimation. advance steps one tick and handles looping, and draw renders the current part
 * at the accumulated offset. copy gives a second playback cursor over the same frame data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Animation {
	private int frameSet = -1;
	private int loopCount = 0;
	private byte[] frameDx = null, frameDy = null, frameDuration = null;

	private short[] keyFrames = null;
	/**
	 * Drift accumulated by advance, added to the draw position. Nothing shown here resets it when
	 * the animation loops.
	 */
	private int offsetX = 0, offsetY = 0;
	private IconStrip[] parts = null;
	private int frameIndex = 0, tick = 0;
	/**
	 * Restarts taken so far, compared with loopCount once the last frame ends.
	 */
	private int loopsDone = 0;
	private boolean mirrored = false;

	public final void advance() {
		//条件
		if (parts == null) {
			return;
		}
		// frameIndex -1 marks a finished animation, and advance then does nothing.
		if (frameIndex < 0 || frameIndex >= parts.length) {
			return;
		}

		offsetX += frameDx[frameIndex];
		offsetY += frameDy[frameIndex];
		tick++;
		// A frame stays until tick exceeds its duration. With duration 3, tick runs 1, 2, 3, 4, so
		// the frame changes on the fourth call.
		if (tick > Draw.toUnsigned((int) frameDuration[frameIndex])) {
			tick = 0;
			frameIndex++;
		}
		if (frameIndex >= parts.length) {
			// loopCount -1 loops forever. With loopCount 2 the restarts raise loopsDone to 1 and
			// then 2, and the third pass ends with frameIndex -1, so the sequence plays three
			// times.
			if (loopCount != -1 && loopsDone >= loopCount) {
				frameIndex = -1;
			} else {
				frameIndex = 0;
				loopsDone++;
			}
		}
	}

	public final void draw(Graphics g, int x, int y) {
		//条件
		if (parts == null) {
			return;
		}

		// Mirroring flips the horizontal drift as well as the part, so the motion stays on the
		// facing side.
		int dx = mirrored ? -offsetX : offsetX;
		int dy = offsetY;
		if (frameIndex < 0 || frameIndex >= parts.length) {
			// Once finished or out of range, the last part stays on screen instead of drawing
			// nothing.
			parts[parts.length - 1].draw(g, x + dx, y + dy, mirrored);
		} else {
			parts[frameIndex].draw(g, x + dx, y + dy, mirrored);
		}
	}

	//读取
	public final void readFrom(DataInputStream dis, SpriteAnimation res) {
		try {
			frameSet = Draw.toUnsigned((int) dis.readByte());
			short frames = dis.readShort();
			// A freshly read animation loops forever until setLoopCount changes it.
			loopCount = -1;
			frameDuration = new byte[frames];
			frameDx = new byte[frames];
			frameDy = new byte[frames];
			parts = new IconStrip[frames];
			//关键帧
			byte keyFrameCount = dis.readByte();
			// With a count of 0 or less, keyFrames stays null and hasKeyFrame reports false.
			if (keyFrameCount > 0) {
				keyFrames = new short[keyFrameCount];
				for (int i = 0; i < keyFrameCount; i++) {
					keyFrames[i] = Draw.toUnsigned(dis.readByte());
				}
			}
			for (int i = 0; i < frames; i++) {
				int sequenceId = Draw.toUnsigned((int) dis.readByte());
				parts[i] = res.getSequence(sequenceId);
				frameDuration[i] = dis.readByte();
				frameDx[i] = dis.readByte();
				frameDy[i] = dis.readByte();
			}
		} catch (IOException e) {
			// On a read failure the arrays stay only partly filled, and unfilled parts entries are
			// null.
			e.printStackTrace();
		}
	}

	//Getter/Setter
	public final int getFrameIndex() {
		return frameIndex;
	}

	public final void setFrameIndex(int index) {
		frameIndex = index;
	}

	public final void setLoopCount(int count) {
		loopCount = count;
	}

	public final int getLoopCount() {
		return loopCount;
	}

	public final int getType() {
		return frameSet;
	}

	public final Animation copy() {
		// The frame tables and parts are shared by reference, but the counters, offsets and
		// mirroring are copied, so advancing the copy leaves the original's playback unchanged.
		Animation animation = new Animation();
		animation.frameSet = frameSet;
		animation.loopCount = loopCount;
		animation.frameDx = frameDx;
		animation.frameDy = frameDy;
		animation.frameDuration = frameDuration;
		animation.offsetX = offsetX;
		animation.offsetY = offsetY;
		animation.frameIndex = frameIndex;
		animation.tick = tick;
		animation.loopsDone = loopsDone;
		animation.parts = parts;
		animation.mirrored = mirrored;
		animation.keyFrames = keyFrames;
		return animation;
	}

	public final boolean isFinished() {
		// Any negative loopCount counts as finished, including the endless -1 that readFrom sets,
		// as does a frameIndex of -1.
		return (loopCount < 0 || frameIndex == -1);
	}

	public final boolean isMirrored() {
		return mirrored;
	}

	public final void setMirrored(boolean b) {
		mirrored = b;
	}

	public final boolean hasKeyFrame() {
		if (keyFrames == null || keyFrames.length == 0) {
			return false;
		}
		//帧
		for (int i = 0; i < keyFrames.length; i++) {
			if (keyFrames[i] == frameIndex) {
				return true;
			}
		}
		return false;
	}
}
