/*
 * Sprite holds the collision outline of one course obstacle and tests a ball against it. setShape
 * picks an outline by type: chains of Collider segments where each segment starts at the previous
 * one's end, sometimes turned into a Polygon, moved by GameScreen.transformShapes. For types that
 * carry icon ids, setShape also builds an AnimatedSprite body, reusing parts and banks already
 * loaded by other entries of the shared static instances array. tryMove first checks whether the
 * ball lies inside a polygon, then intersects the ball's path with the segments; on a hit it
 * either moves and redirects the ball or, while simulating, rewrites the aim and ball colliders.
 * Each tryMove call resets the static lastType and lastKind, which then report its result.
 */
package unnamed;

public final class Sprite {

	/**
	 * Shared table of sprites. findIcons and findBank scan it for loaded resources, and
	 * nextInChain indexes it; setInstances ignores null, so once set it can only be replaced, not
	 * cleared.
	 */
	public static Sprite[] instances;

	/**
	 * World position saved by setShape for animated types; the body is drawn at this point minus
	 * the tile offset, and view is built around it.
	 */
	public int originX;

	public int originY;

	/**
	 * Outline as line segments. For types 7 and 8, entries 16 to 25 are the same objects as
	 * entries 4 to 9 and 0 to 3, not copies.
	 */
	public Collider[] segments;

	/**
	 * Filled outline used only for types 15 to 19. Those types leave segments null, so tryMove
	 * tests them by containment alone.
	 */
	public Polygon shape;

	/**
	 * Animation created at most once by setShape. Its current frame selects which outline part
	 * tryMove tests for several types.
	 */
	public AnimatedSprite body;

	/**
	 * Byte.MAX_VALUE means no usable shape; tryMove skips the whole test for it.
	 */
	public byte type;

	/**
	 * Body frame bounds widened by 3 pixels on every side; updateInRange tests the ball position
	 * against it.
	 */
	public Rect view;

	/**
	 * Copied into lastKind on every hit; release sets it to -1.
	 */
	private byte kind;

	/**
	 * Slot read by nextInChain; -1 means no successor.
	 */
	byte index;

	/**
	 * Latest contact point: the ball position for containment hits, or the segment crossing for
	 * path hits. The ball is placed relative to it.
	 */
	private Point hitPoint;

	/**
	 * Ids of the parts and the bank this body was built from. findIcons and findBank match other
	 * sprites on them so that loaded resources are shared.
	 */
	private int iconId;

	private int iconAltId;

	/**
	 * Result of the most recent tryMove across all sprites. Byte.MAX_VALUE and -1 mean nothing was
	 * hit.
	 */
	public static byte lastType;

	public static byte lastKind;

	/**
	 * Set by setShape for the animated types only. When true, every outline is shifted by the body
	 * position plus the tile offset before testing, so the body must be non-null.
	 */
	public boolean ready;

	/**
	 * Whether tryMove should test this sprite at all; set by updateInRange and forced in some
	 * cases inside tryMove.
	 */
	private boolean inRange;

	/**
	 * Starts with type Byte.MAX_VALUE, so the sprite never collides until setShape gives it an
	 * outline. The constructor also resets the static hit result, which every sprite shares.
	 */
	public Sprite( byte kind ) {
		this.segments = null;
		this.shape = null;
		this.body = null;
		this.view = new Rect();
		this.hitPoint = new Point();
		Sprite.lastType = Byte.MAX_VALUE;
		Sprite.lastKind = -1;
		this.type = Byte.MAX_VALUE;
		this.inRange = false;
		this.ready = false;
		this.iconId = -1;
		this.iconAltId = -1;
		this.kind = kind;
	}

	/**
	 * Clears every collider and the polygon and drops all references. view and hitPoint become
	 * null, so updateInRange and tryMove can't be used afterwards.
	 */
	public final void release() {
		if ( this.segments != null ) {
			final int length = this.segments.length;
			for ( int n = 0; n < length; ++n ) {
				this.segments[n].clear();
				this.segments[n] = null;
			}
			this.segments = null;
		}
		if ( this.shape != null ) {
			this.shape.release();
			this.shape = null;
		}
		this.view = null;
		this.hitPoint = null;
		this.body = null;
		this.kind = -1;
		this.iconId = -1;
		this.iconAltId = -1;
	}

	/**
	 * Returns the instances entry at index when the table exists, index is below its length and
	 * not -1, and the slot is filled; otherwise null.
	 */
	public final Sprite nextInChain() {
		if ( Sprite.instances != null && this.index < Sprite.instances.length && this.index != -1 ) {
			if ( Sprite.instances[this.index] != null ) {
				return Sprite.instances[this.index];
			}
		}
		return null;
	}

	public static void setInstances( final Sprite[] instances ) {
		if ( instances != null ) {
			Sprite.instances = instances;
		}
	}

	/**
	 * n is the type, and n2 and n3 are the position. Animated types store the position in
	 * originX/originY and build their outline at local 0,0. Static types add the position directly
	 * to every point. n4 and n5 collect the icon ids, and n6 and n7 are the fourth and fifth
	 * arguments of the final transformShapes call. n8 set to 1 means the case already transformed
	 * its own segments, and n10 counts the segments the final call must transform.
	 */
	public final void setShape( final int n, int n2, int n3 ) {
		int n4 = -1;
		int n5 = -1;
		int n6 = -50;
		int n7 = -50;
		int n8 = 0;
		int n9 = 0;
		int n10 = 0;
		// The type is stored before the switch; the default branch puts it back to Byte.MAX_VALUE
		// for unknown types.
		this.type = (byte)n;
		// Old geometry is dropped first, so a case that builds nothing (type 22) leaves the sprite
		// with no outline.
		this.segments = null;
		this.shape = null;
		switch ( n ) {
			case 6:
			case 13: {
				this.originX = n2;
				this.originY = n3;
				n2 = 0;
				n3 = 0;
				n10 = 0;
				final Collider[] value;
				( value = new Collider[6] )[ n10 ] = new Collider();
				++n10;
				// setPoints fixes both ends of the first segment. Each following segment copies
				// its start from the previous end, sets its end and calls update. The last end
				// (0,10) equals the first start, so the six segments form a closed loop.
				value[0].setPoints(0, 10, 19, 19);
				value[1] = new Collider();
				value[1].start.copyFrom(value[0].end);
				value[1].end.set(28, 14);
				++n10;
				value[1].update();
				value[2] = new Collider();
				value[2].start.copyFrom(value[1].end);
				value[2].end.set(28, 9);
				++n10;
				value[2].update();
				value[3] = new Collider();
				value[3].start.copyFrom(value[2].end);
				value[3].end.set(10, 0);
				++n10;
				value[3].update();
				value[4] = new Collider();
				value[4].start.copyFrom(value[3].end);
				value[4].end.set(0, 4);
				++n10;
				value[4].update();
				value[5] = new Collider();
				value[5].start.copyFrom(value[4].end);
				value[5].end.set(0, 10);
				++n10;
				value[5].update();
				this.segments = value;
				this.ready = true;
				// Types 6 and 13 share the first id and differ only in the second.
				n4 = 19466;
				if ( this.type == 6 ) {
					n5 = 19456;
					break;
				}
				if ( this.type == 13 ) {
					n5 = 19463;
					break;
				}
				else {
					break;
				}
			}
			case 7: {
				this.originX = n2;
				this.originY = n3;
				n2 = 0;
				n3 = 0;
				// Holds five animation frames of outline: 4 segments at 0, 6 at 4 and 6 at 10,
				// plus two reused frames starting at 16 and 22. These start indices match the
				// table tryMove uses for types 7 and 8.
				final Collider[] value2 = new Collider[26];
				n6 = -60;
				n7 = -60;
				value2[0] = new Collider();
				value2[0].setPoints(0, 2, 21, 12);
				value2[1] = new Collider();
				value2[1].start.copyFrom(value2[0].end);
				value2[1].end.set(26, 9);
				value2[1].update();
				value2[2] = new Collider();
				value2[2].start.copyFrom(value2[1].end);
				value2[2].end.set(6, 0);
				value2[2].update();
				value2[3] = new Collider();
				value2[3].start.copyFrom(value2[2].end);
				value2[3].end.set(0, 2);
				value2[3].update();
				// Each frame block is transformed right after it is built. n8 is set later so that
				// the final call doesn't transform the shared entries a second time.
				GameScreen.transformShapes(value2, 0, 4, -60, -60, 0, 0);
				value2[4] = new Collider();
				value2[4].setPoints(0, 4, 21, 15);
				value2[5] = new Collider();
				value2[5].start.copyFrom(value2[4].end);
				value2[5].end.set(26, 12);
				value2[5].update();
				value2[6] = new Collider();
				value2[6].start.copyFrom(value2[5].end);
				value2[6].end.set(26, 9);
				value2[6].update();
				value2[7] = new Collider();
				value2[7].start.copyFrom(value2[6].end);
				value2[7].end.set(6, 0);
				value2[7].update();
				value2[8] = new Collider();
				value2[8].start.copyFrom(value2[7].end);
				value2[8].end.set(0, 3);
				value2[8].update();
				value2[9] = new Collider();
				value2[9].start.copyFrom(value2[8].end);
				value2[9].end.set(0, 4);
				value2[9].update();
				GameScreen.transformShapes(value2, 4, 10, -60, -60, 0, 0);
				value2[10] = new Collider();
				value2[10].setPoints(0, 7, 21, 17);
				value2[11] = new Collider();
				value2[11].start.copyFrom(value2[10].end);
				value2[11].end.set(26, 14);
				value2[11].update();
				value2[12] = new Collider();
				value2[12].start.copyFrom(value2[11].end);
				value2[12].end.set(26, 9);
				value2[12].update();
				value2[13] = new Collider();
				value2[13].start.copyFrom(value2[12].end);
				value2[13].end.set(6, 0);
				value2[13].update();
				value2[14] = new Collider();
				value2[14].start.copyFrom(value2[13].end);
				value2[14].end.set(0, 3);
				value2[14].update();
				value2[15] = new Collider();
				value2[15].start.copyFrom(value2[14].end);
				value2[15].end.set(0, 7);
				value2[15].update();
				GameScreen.transformShapes(value2, 10, 16, -60, -60, 0, 0);
				// frames 3 and 4 reuse the outlines of frames 1 and 0
				int n11;
				// Slots 16 to 21 point at slots 4 to 9, and slots 22 to 25 point at slots 0 to 3.
				// The loops leave n9 at 22 and n10 at 26.
				for ( n11 = 16; n11 < 22; ++n11 ) {
					value2[n11] = value2[4 + (n11 - 16)];
				}
				n9 = n11;
				int n12;
				for ( n12 = n11; n12 < n9 + 4; ++n12 ) {
					value2[n12] = value2[0 + (n12 - n9)];
				}
				n10 = n12;
				this.segments = value2;
				n8 = 1;
				this.ready = true;
				n4 = 19467;
				n5 = 19457;
				break;
			}
			case 8: {
				this.originX = n2;
				this.originY = n3;
				// This shape uses -1,-1 as its transform offsets, where type 7 uses 0,0; the
				// per-frame calls below pass the same values.
				n2 = -1;
				n3 = -1;
				final Collider[] value3 = new Collider[26];
				n6 = -60;
				n7 = -60;
				value3[0] = new Collider();
				value3[0].setPoints(7, 11, 25, 2);
				value3[1] = new Collider();
				value3[1].start.copyFrom(value3[0].end);
				value3[1].end.set(18, 0);
				value3[1].update();
				value3[2] = new Collider();
				value3[2].start.copyFrom(value3[1].end);
				value3[2].end.set(0, 9);
				value3[2].update();
				value3[3] = new Collider();
				value3[3].start.copyFrom(value3[2].end);
				value3[3].end.set(7, 11);
				value3[3].update();
				GameScreen.transformShapes(value3, 0, 4, -60, -60, -1, -1);
				value3[4] = new Collider();
				value3[4].setPoints(5, 14, 25, 4);
				value3[5] = new Collider();
				value3[5].start.copyFrom(value3[4].end);
				value3[5].end.set(25, 2);
				value3[5].update();
				value3[6] = new Collider();
				value3[6].start.copyFrom(value3[5].end);
				value3[6].end.set(18, 0);
				value3[6].update();
				value3[7] = new Collider();
				value3[7].start.copyFrom(value3[6].end);
				value3[7].end.set(0, 9);
				value3[7].update();
				value3[8] = new Collider();
				value3[8].start.copyFrom(value3[7].end);
				value3[8].end.set(0, 12);
				value3[8].update();
				value3[9] = new Collider();
				value3[9].start.copyFrom(value3[8].end);
				value3[9].end.set(5, 14);
				value3[9].update();
				GameScreen.transformShapes(value3, 4, 10, -60, -60, -1, -1);
				value3[10] = new Collider();
				value3[10].setPoints(7, 16, 25, 7);
				value3[11] = new Collider();
				value3[11].start.copyFrom(value3[10].end);
				value3[11].end.set(25, 2);
				value3[11].update();
				value3[12] = new Collider();
				value3[12].start.copyFrom(value3[11].end);
				value3[12].end.set(18, 0);
				value3[12].update();
				value3[13] = new Collider();
				value3[13].start.copyFrom(value3[12].end);
				value3[13].end.set(0, 9);
				value3[13].update();
				value3[14] = new Collider();
				value3[14].start.copyFrom(value3[13].end);
				value3[14].end.set(0, 14);
				value3[14].update();
				value3[15] = new Collider();
				value3[15].start.copyFrom(value3[14].end);
				value3[15].end.set(7, 16);
				value3[15].update();
				// Same frame layout as type 7: blocks start at 0, 4, 10, 16 and 22.
				GameScreen.transformShapes(value3, 10, 16, -60, -60, -1, -1);
				// frames 3 and 4 reuse the outlines of frames 1 and 0
				int n11;
				for ( n11 = 16; n11 < 22; ++n11 ) {
					value3[n11] = value3[4 + (n11 - 16)];
				}
				n9 = n11;
				int n12;
				for ( n12 = n11; n12 < n9 + 4; ++n12 ) {
					value3[n12] = value3[0 + (n12 - n9)];
				}
				n10 = n12;
				this.segments = value3;
				n8 = 1;
				this.ready = true;
				n4 = 19467;
				n5 = 19458;
				break;
			}
			case 9:
			case 14: {
				this.originX = n2;
				this.originY = n3;
				n2 = 0;
				n3 = 0;
				n10 = 0;
				final Collider[] value4;
				( value4 = new Collider[6] )[ n10 ] = new Collider();
				++n10;
				// Closed six-segment loop; its last end (0,14) matches its first start.
				value4[0].setPoints(0, 14, 9, 18);
				value4[1] = new Collider();
				value4[1].start.copyFrom(value4[0].end);
				value4[1].end.set(28, 10);
				++n10;
				value4[1].update();
				value4[2] = new Collider();
				value4[2].start.copyFrom(value4[1].end);
				value4[2].end.set(28, 5);
				++n10;
				value4[2].update();
				value4[3] = new Collider();
				value4[3].start.copyFrom(value4[2].end);
				value4[3].end.set(18, 0);
				++n10;
				value4[3].update();
				value4[4] = new Collider();
				value4[4].start.copyFrom(value4[3].end);
				value4[4].end.set(0, 8);
				++n10;
				value4[4].update();
				value4[5] = new Collider();
				value4[5].start.copyFrom(value4[4].end);
				value4[5].end.set(0, 14);
				++n10;
				value4[5].update();
				this.segments = value4;
				this.ready = true;
				n4 = 19466;
				if ( this.type == 9 ) {
					n5 = 19459;
					break;
				}
				if ( this.type == 14 ) {
					n5 = 19464;
					break;
				}
				else {
					break;
				}
			}
			case 10:
			case 11: {
				this.originX = n2;
				this.originY = n3;
				n2 = 0;
				n3 = 0;
				n10 = 0;
				final Collider[] value5;
				( value5 = new Collider[8] )[ n10 ] = new Collider();
				++n10;
				// Closed eight-segment loop from (11,19) back to (11,19); type 10 and type 11 get
				// different second ids.
				value5[0].setPoints(11, 19, 20, 19);
				value5[1] = new Collider();
				value5[1].start.copyFrom(value5[0].end);
				value5[1].end.set(30, 14);
				++n10;
				value5[1].update();
				value5[2] = new Collider();
				value5[2].start.copyFrom(value5[1].end);
				value5[2].end.set(30, 7);
				++n10;
				value5[2].update();
				value5[3] = new Collider();
				value5[3].start.copyFrom(value5[2].end);
				value5[3].end.set(21, 1);
				++n10;
				value5[3].update();
				value5[4] = new Collider();
				value5[4].start.copyFrom(value5[3].end);
				value5[4].end.set(11, 1);
				++n10;
				value5[4].update();
				value5[5] = new Collider();
				value5[5].start.copyFrom(value5[4].end);
				value5[5].end.set(1, 6);
				++n10;
				value5[5].update();
				value5[6] = new Collider();
				value5[6].start.copyFrom(value5[5].end);
				value5[6].end.set(1, 13);
				++n10;
				value5[6].update();
				value5[7] = new Collider();
				value5[7].start.copyFrom(value5[6].end);
				value5[7].end.set(11, 19);
				++n10;
				value5[7].update();
				this.segments = value5;
				this.ready = true;
				n4 = 19468;
				if ( this.type == 10 ) {
					n5 = 19460;
					break;
				}
				if ( this.type == 11 ) {
					n5 = 19461;
					break;
				}
				else {
					break;
				}
			}
			case 12: {
				this.originX = n2;
				this.originY = n3;
				n2 = 0;
				n3 = 0;
				n10 = 0;
				final Collider[] value6;
				( value6 = new Collider[15] )[ n10 ] = new Collider();
				++n10;
				value6[0].setPoints(0, 19, 20, 19);
				value6[1] = new Collider();
				value6[1].start.copyFrom(value6[0].end);
				value6[1].end.set(11, 0);
				++n10;
				value6[1].update();
				value6[2] = new Collider();
				value6[2].start.copyFrom(value6[1].end);
				value6[2].end.set(0, 19);
				++n10;
				value6[2].update();
				value6[3] = new Collider();
				++n10;
				// Starts a new triangle with setPoints instead of chaining from the previous end;
				// the same happens at each third segment below.
				value6[3].setPoints(0, 20, 20, 10);
				value6[4] = new Collider();
				value6[4].start.copyFrom(value6[3].end);
				value6[4].end.set(0, 0);
				++n10;
				value6[4].update();
				value6[5] = new Collider();
				value6[5].start.copyFrom(value6[4].end);
				value6[5].end.set(0, 20);
				++n10;
				value6[5].update();
				value6[6] = new Collider();
				++n10;
				value6[6].setPoints(10, 20, 20, 0);
				value6[7] = new Collider();
				value6[7].start.copyFrom(value6[6].end);
				value6[7].end.set(0, 0);
				++n10;
				value6[7].update();
				value6[8] = new Collider();
				value6[8].start.copyFrom(value6[7].end);
				value6[8].end.set(10, 20);
				++n10;
				value6[8].update();
				value6[9] = new Collider();
				++n10;
				value6[9].setPoints(0, 10, 20, 20);
				value6[10] = new Collider();
				value6[10].start.copyFrom(value6[9].end);
				value6[10].end.set(20, 0);
				++n10;
				value6[10].update();
				value6[11] = new Collider();
				value6[11].start.copyFrom(value6[10].end);
				value6[11].end.set(0, 10);
				++n10;
				value6[11].update();
				value6[12] = new Collider();
				++n10;
				value6[12].setPoints(0, 19, 20, 19);
				value6[13] = new Collider();
				value6[13].start.copyFrom(value6[12].end);
				value6[13].end.set(11, 0);
				++n10;
				value6[13].update();
				value6[14] = new Collider();
				value6[14].start.copyFrom(value6[13].end);
				value6[14].end.set(0, 19);
				++n10;
				value6[14].update();
				this.segments = value6;
				this.ready = true;
				n4 = 19469;
				n5 = 19462;
				break;
			}
			case 15:
			case 16: {
				this.originX = n2;
				this.originY = n3;
				n2 = 0;
				n3 = 0;
				n10 = 0;
				final Collider[] value7;
				( value7 = new Collider[4] )[ n10 ] = new Collider();
				++n10;
				value7[0].setPoints(0, 13, 26, 0);
				value7[1] = new Collider();
				value7[1].start.copyFrom(value7[0].end);
				value7[1].end.set(34, 5);
				++n10;
				value7[1].update();
				value7[2] = new Collider();
				value7[2].start.copyFrom(value7[1].end);
				value7[2].end.set(8, 18);
				++n10;
				value7[2].update();
				value7[3] = new Collider();
				value7[3].start.copyFrom(value7[2].end);
				value7[3].end.set(0, 13);
				++n10;
				value7[3].update();
				// The outline is transformed here and then copied into the polygon. this.segments
				// stays null, so only the polygon is used for collision.
				GameScreen.transformShapes(value7, 0, 4, -50, -50, -1, -1);
				n8 = 1;
				( this.shape = new Polygon(4) ).setFromPoints(value7);
				this.ready = true;
				n4 = 25604;
				if ( this.type == 15 ) {
					n5 = 25600;
					break;
				}
				if ( this.type == 16 ) {
					n5 = 25601;
					break;
				}
				else {
					break;
				}
			}
			case 17:
			case 18: {
				this.originX = n2;
				this.originY = n3;
				n2 = 0;
				n3 = 0;
				n10 = 0;
				final Collider[] value8;
				( value8 = new Collider[4] )[ n10 ] = new Collider();
				++n10;
				value8[0].setPoints(0, 9, 18, 0);
				value8[1] = new Collider();
				value8[1].start.copyFrom(value8[0].end);
				value8[1].end.set(26, 6);
				++n10;
				value8[1].update();
				value8[2] = new Collider();
				value8[2].start.copyFrom(value8[1].end);
				value8[2].end.set(10, 13);
				++n10;
				value8[2].update();
				value8[3] = new Collider();
				value8[3].start.copyFrom(value8[2].end);
				value8[3].end.set(0, 9);
				++n10;
				value8[3].update();
				GameScreen.transformShapes(value8, 0, 4, -50, -50, -1, -1);
				n8 = 1;
				( this.shape = new Polygon(4) ).setFromPoints(value8);
				this.ready = true;
				n4 = 25604;
				if ( this.type == 17 ) {
					n5 = 25602;
					break;
				}
				if ( this.type == 18 ) {
					n5 = 25603;
					break;
				}
				else {
					break;
				}
			}
			case 19: {
				this.originX = n2;
				this.originY = n3;
				n2 = 0;
				n3 = 0;
				n10 = 0;
				final Collider[] value9;
				( value9 = new Collider[4] )[ n10 ] = new Collider();
				++n10;
				value9[0].setPoints(0, 9, 18, 0);
				value9[1] = new Collider();
				value9[1].start.copyFrom(value9[0].end);
				value9[1].end.set(27, 6);
				++n10;
				value9[1].update();
				value9[2] = new Collider();
				value9[2].start.copyFrom(value9[1].end);
				value9[2].end.set(10, 14);
				++n10;
				value9[2].update();
				value9[3] = new Collider();
				value9[3].start.copyFrom(value9[2].end);
				value9[3].end.set(0, 9);
				++n10;
				value9[3].update();
				// Built the same way as types 17 and 18, with a slightly larger outline and its
				// own icon ids.
				GameScreen.transformShapes(value9, 0, 4, -50, -50, -1, -1);
				n8 = 1;
				( this.shape = new Polygon(4) ).setFromPoints(value9);
				this.ready = true;
				n4 = 19470;
				n5 = 19465;
				break;
			}
			case 29: {
				n10 = 0;
				final Collider[] value10;
				( value10 = new Collider[1] )[ n10 ] = new Collider();
				++n10;
				// A vertical segment 13 units long. There is no body and ready stays false, so
				// coordinates are absolute and are never moved by a body position. n8 skips the
				// final transform.
				value10[0].setPoints(n2, n3, n2, n3 + 13);
				n8 = 1;
				this.segments = value10;
				break;
			}
			case 30: {
				n10 = 0;
				final Collider[] value11;
				( value11 = new Collider[2] )[ n10 ] = new Collider();
				++n10;
				// The static cases 30 to 33 leave n8 at 0, so the final transformShapes call moves
				// them with -50,-50 and offsets n2,n3.
				value11[0].setPoints(n2 + 37, n3 + 10, n2 + 1, n3);
				value11[1] = new Collider();
				value11[1].start.copyFrom(value11[0].end);
				value11[1].end.set(n2 + 1, n3 + 29);
				++n10;
				value11[1].update();
				this.segments = value11;
				break;
			}
			case 31: {
				n10 = 0;
				final Collider[] value12;
				( value12 = new Collider[2] )[ n10 ] = new Collider();
				++n10;
				value12[0].setPoints(n2, n3 + 21, n2 + 36, n3 + 30);
				value12[1] = new Collider();
				value12[1].start.copyFrom(value12[0].end);
				value12[1].end.set(n2 + 36, n3);
				++n10;
				value12[1].update();
				this.segments = value12;
				break;
			}
			case 32: {
				n10 = 0;
				final Collider[] value13;
				( value13 = new Collider[1] )[ n10 ] = new Collider();
				++n10;
				value13[0].setPoints(n2 + 20, n3 + 20, n2 + 20, n3);
				this.segments = value13;
				break;
			}
			case 33: {
				n10 = 0;
				final Collider[] value14;
				( value14 = new Collider[3] )[ n10 ] = new Collider();
				++n10;
				value14[0].setPoints(n2, n3 + 20, n2 + 19, n3 + 11);
				value14[1] = new Collider();
				value14[1].start.copyFrom(value14[0].end);
				value14[1].end.set(n2, n3);
				++n10;
				value14[1].update();
				value14[2] = new Collider();
				value14[2].start.copyFrom(value14[1].end);
				value14[2].end.set(n2, n3 + 20);
				++n10;
				value14[2].update();
				this.segments = value14;
				break;
			}
			case 21: {
				n10 = 0;
				final Collider[] value15;
				( value15 = new Collider[6] )[ n10 ] = new Collider();
				++n10;
				value15[0].setPoints(n2, n3 + 7, n2 + 10, n3 + 12);
				value15[1] = new Collider();
				value15[1].start.copyFrom(value15[0].end);
				value15[1].end.set(n2 + 16, n3 + 10);
				++n10;
				value15[1].update();
				value15[2] = new Collider();
				value15[2].start.copyFrom(value15[1].end);
				value15[2].end.set(n2 + 16, n3 + 4);
				++n10;
				value15[2].update();
				value15[3] = new Collider();
				value15[3].start.copyFrom(value15[2].end);
				value15[3].end.set(n2 + 5, n3);
				++n10;
				value15[3].update();
				value15[4] = new Collider();
				value15[4].start.copyFrom(value15[3].end);
				value15[4].end.set(n2, n3 + 3);
				++n10;
				value15[4].update();
				value15[5] = new Collider();
				value15[5].start.copyFrom(value15[4].end);
				value15[5].end.set(n2, n3 + 7);
				++n10;
				value15[5].update();
				this.segments = value15;
				break;
			}
			case 23: {
				n10 = 0;
				final Collider[] value16;
				( value16 = new Collider[4] )[ n10 ] = new Collider();
				++n10;
				value16[0].setPoints(n2, n3, n2 + 9, n3);
				value16[1] = new Collider();
				value16[1].start.copyFrom(value16[0].end);
				value16[1].end.set(n2 + 9, n3 + 5);
				++n10;
				value16[1].update();
				value16[2] = new Collider();
				value16[2].start.copyFrom(value16[1].end);
				value16[2].end.set(n2, n3 + 5);
				++n10;
				value16[2].update();
				value16[3] = new Collider();
				value16[3].start.copyFrom(value16[2].end);
				value16[3].end.set(n2, n3);
				++n10;
				value16[3].update();
				n8 = 1;
				// The small types 23 to 26 are transformed here with -20,-20 around the point
				// n2-5,n3-5, and n8 keeps the final call from repeating it.
				GameScreen.transformShapes(value16, 0, 4, -20, -20, n2 - 5, n3 - 5);
				this.segments = value16;
				break;
			}
			case 24: {
				n10 = 0;
				final Collider[] value17;
				( value17 = new Collider[7] )[ n10 ] = new Collider();
				++n10;
				value17[0].setPoints(n2, n3, n2 + 5, n3);
				value17[1] = new Collider();
				value17[1].start.copyFrom(value17[0].end);
				value17[1].end.set(n2 + 10, n3 + 3);
				++n10;
				value17[1].update();
				value17[2] = new Collider();
				value17[2].start.copyFrom(value17[1].end);
				value17[2].end.set(n2 + 10, n3 + 5);
				++n10;
				value17[2].update();
				value17[3] = new Collider();
				value17[3].start.copyFrom(value17[2].end);
				value17[3].end.set(n2 + 8, n3 + 6);
				++n10;
				value17[3].update();
				value17[4] = new Collider();
				value17[4].start.copyFrom(value17[3].end);
				value17[4].end.set(n2 + 5, n3 + 6);
				++n10;
				value17[4].update();
				value17[5] = new Collider();
				value17[5].start.copyFrom(value17[4].end);
				value17[5].end.set(n2, n3 + 3);
				++n10;
				value17[5].update();
				value17[6] = new Collider();
				value17[6].start.copyFrom(value17[5].end);
				value17[6].end.set(n2, n3);
				++n10;
				value17[6].update();
				n8 = 1;
				GameScreen.transformShapes(value17, 0, 7, -20, -20, n2 - 5, n3 - 5);
				this.segments = value17;
				break;
			}
			case 25: {
				n10 = 0;
				final Collider[] value18;
				( value18 = new Collider[4] )[ n10 ] = new Collider();
				++n10;
				value18[0].setPoints(n2, n3 + 4, n2 + 8, n3);
				value18[1] = new Collider();
				value18[1].start.copyFrom(value18[0].end);
				value18[1].end.set(n2 + 8, n3 + 6);
				++n10;
				value18[1].update();
				value18[2] = new Collider();
				value18[2].start.copyFrom(value18[1].end);
				value18[2].end.set(n2, n3 + 9);
				++n10;
				value18[2].update();
				value18[3] = new Collider();
				value18[3].start.copyFrom(value18[2].end);
				value18[3].end.set(n2, n3 + 4);
				++n10;
				value18[3].update();
				n8 = 1;
				GameScreen.transformShapes(value18, 0, 4, -20, -20, n2 - 5, n3 - 5);
				this.segments = value18;
				break;
			}
			case 26: {
				n10 = 0;
				final Collider[] value19;
				( value19 = new Collider[4] )[ n10 ] = new Collider();
				++n10;
				value19[0].setPoints(n2, n3, n2 + 10, n3);
				value19[1] = new Collider();
				value19[1].start.copyFrom(value19[0].end);
				value19[1].end.set(n2 + 10, n3 + 5);
				++n10;
				value19[1].update();
				value19[2] = new Collider();
				value19[2].start.copyFrom(value19[1].end);
				value19[2].end.set(n2, n3 + 5);
				++n10;
				value19[2].update();
				value19[3] = new Collider();
				value19[3].start.copyFrom(value19[2].end);
				value19[3].end.set(n2, n3);
				++n10;
				value19[3].update();
				n8 = 1;
				GameScreen.transformShapes(value19, 0, 4, -20, -20, n2 - 5, n3 - 5);
				this.segments = value19;
				break;
			}
			case 27: {
				n10 = 0;
				final Collider[] value20;
				( value20 = new Collider[5] )[ n10 ] = new Collider();
				++n10;
				// Types 27 and 28 are left untransformed. tryMove builds a containment polygon
				// from these segments on every call.
				value20[0].setPoints(n2, n3 + 8, n2 + 17, n3 + 4);
				value20[1] = new Collider();
				value20[1].start.copyFrom(value20[0].end);
				value20[1].end.set(n2 + 17, n3);
				++n10;
				value20[1].update();
				value20[2] = new Collider();
				value20[2].start.copyFrom(value20[1].end);
				value20[2].end.set(n2 + 7, n3);
				++n10;
				value20[2].update();
				value20[3] = new Collider();
				value20[3].start.copyFrom(value20[2].end);
				value20[3].end.set(n2, n3 + 5);
				++n10;
				value20[3].update();
				value20[4] = new Collider();
				value20[4].start.copyFrom(value20[3].end);
				value20[4].end.set(n2, n3 + 8);
				++n10;
				value20[4].update();
				n8 = 1;
				this.segments = value20;
				break;
			}
			case 28: {
				n10 = 0;
				final Collider[] value21;
				( value21 = new Collider[5] )[ n10 ] = new Collider();
				++n10;
				value21[0].setPoints(n2, n3 + 8, n2 + 10, n3 + 8);
				value21[1] = new Collider();
				value21[1].start.copyFrom(value21[0].end);
				value21[1].end.set(n2 + 17, n3 + 4);
				++n10;
				value21[1].update();
				value21[2] = new Collider();
				value21[2].start.copyFrom(value21[1].end);
				value21[2].end.set(n2 + 16, n3);
				++n10;
				value21[2].update();
				value21[3] = new Collider();
				value21[3].start.copyFrom(value21[2].end);
				value21[3].end.set(n2, n3 + 5);
				++n10;
				value21[3].update();
				value21[4] = new Collider();
				value21[4].start.copyFrom(value21[3].end);
				value21[4].end.set(n2, n3 + 8);
				++n10;
				value21[4].update();
				n8 = 1;
				this.segments = value21;
				break;
			}
			// Keeps type 22 but no geometry, so tryMove returns false right away.
			case 22: {
				break;
			}
			default: {
				this.segments = null;
				this.shape = null;
				this.type = Byte.MAX_VALUE;
				break;
			}
		}
		// Transforms the first n10 segments for every case that didn't already do it. For types 6
		// and 13, n10 is 6.
		if ( this.segments != null && n8 == 0 ) {
			GameScreen.transformShapes(this.segments, 0, n10, n6, n7, n2, n3);
		}
		// A body is made only for ready types with both ids set, and only if none exists yet, so
		// calling setShape again keeps the existing body.
		if ( this.ready && n4 != -1 && n5 != -1 && this.body == null ) {
			this.iconId = n4;
			this.iconAltId = n5;
			this.ready = true;
			ImageSprite[] findIcons = null;
			SpriteBank findBank = null;
			// Reuses parts and a bank already held by another sprite with the same ids; only what
			// isn't found is loaded through SpriteLoader.
			findIcons = findIcons(this.iconId);
			findBank = findBank(this.iconAltId);
			if ( findIcons == null ) {
				findIcons = SpriteLoader.loadSprites(this.iconId);
			}
			if ( findBank == null ) {
				findBank = SpriteLoader.getEntry(n5);
			}
			// Called whether or not anything was loaded.
			SpriteLoader.reset();
			findBank.setParts(findIcons);
			this.body = new AnimatedSprite();
			this.body.setTemplate(findBank);
			this.body.setSequence(0);
			this.body.resetFrame();
			this.body.clearFlip();
			// The body is placed in screen coordinates (world minus tile offset). tryMove adds the
			// tile offset back: with originX 300 and tileX 120, the body x is 180, and 180+120
			// gives 300 again.
			this.body.setX(this.originX - GameScreen.tileX);
			this.body.setY(this.originY - GameScreen.tileY);
			final Frame shape2 = this.body.getShape();
			// The frame's offset rectangle is placed at the origin and grown by 3 on each side. A
			// 20 by 10 frame gives a 26 by 16 view.
			this.view.setBounds(this.originX - 3 + shape2.offsetX, this.originY - 3 + shape2.offsetY, shape2.width + 6, shape2.height + 6);
		}
	}

	/**
	 * While a shot is being simulated, every sprite counts as in range so the aim preview tests
	 * all of them. Otherwise the ball centre must lie inside view.
	 */
	public final void updateInRange( final Ball ball ) {
		if ( GolfScreen.simulating ) {
			this.inRange = true;
			return;
		}
		this.inRange = this.view.contains(ball.posX, ball.posY);
	}

	/**
	 * Only turns inRange on. An in-range sprite stays in range until updateInRange or tryMove
	 * clears it.
	 */
	public final void refresh( final Ball ball ) {
		if ( !this.inRange ) {
			this.updateInRange(ball);
		}
	}

	/**
	 * Returns true when the ball hits this sprite, and records lastType, lastKind and hitPoint. In
	 * normal play it may also move and redirect the ball. While simulating it leaves the ball
	 * alone and writes GolfScreen's aim and ball colliders instead.
	 */
	public final boolean tryMove( final Ball ball ) {
		boolean b = false;
		Sprite.lastType = Byte.MAX_VALUE;
		Sprite.lastKind = -1;
		if ( this.segments == null && this.shape == null ) {
			Sprite.lastType = Byte.MAX_VALUE;
			Sprite.lastKind = -1;
			return false;
		}
		final int posX = ball.posX;
		final int posY = ball.posY;
		// After a hazard hit, static sprites are taken out of range so only animated ones are
		// still tested.
		if ( GolfScreen.hazardHit && !this.ready ) {
			this.inRange = false;
		}
		// Type 34 is always treated as in range, whatever the view.
		if ( this.type == 34 ) {
			this.inRange = true;
		}
		if ( this.inRange && this.type != Byte.MAX_VALUE ) {
			Point point = null;
			Polygon polygon = null;
			if ( this.shape != null ) {
				boolean b2 = false;
				switch ( this.type ) {
					// Type 19 is tested only while its body shows frames 3 to 5; in other frames
					// b2 is set and the polygon test is skipped.
					case 19: {
						if ( this.body != null && this.ready && ( this.body.getFrame() < 3 || this.body.getFrame() > 5 ) ) {
							b2 = true;
							break;
						}
						break;
					}
				}
				if ( !b2 ) {
					( point = new Point() ).set(ball.posX, ball.posY);
					( polygon = new Polygon(this.shape.getLastIndex()) ).copyFrom(this.shape);
					if ( this.ready ) {
						polygon.translate(this.body.getX() + GameScreen.tileX, this.body.getY() + GameScreen.tileY);
					}
					if ( polygon.containsPoint(point) ) {
						b = true;
						Sprite.lastType = this.type;
						Sprite.lastKind = this.kind;
						this.hitPoint.copyFrom(point);
						// A stopped ball inside one of these polygons is set moving again at
						// Ball.minSpeed, but only in real play.
						if ( !GolfScreen.simulating ) {
							switch ( this.type ) {
								case 15:
								case 16:
								case 17:
								case 18:
								case 19: {
									if ( ball.stopped ) {
										ball.speed = Ball.minSpeed;
										ball.stopped = false;
										break;
									}
									break;
								}
							}
							this.updateInRange(ball);
						}
					}
					else {
						Sprite.lastType = Byte.MAX_VALUE;
						Sprite.lastKind = -1;
					}
				}
				else {
					Sprite.lastType = Byte.MAX_VALUE;
					Sprite.lastKind = -1;
				}
			}
			// Segments are tested only if the polygon test found no hit. n3..n4 is the segment
			// range to test, and n and n2 are indices to skip. b2 skips the containment and path
			// tests, and b3 marks a ball found inside the outline.
			if ( !b && this.segments != null ) {
				final Collider collider = new Collider();
				final Collider collider2 = new Collider();
				int n = -1;
				int n2 = -1;
				int n3 = 0;
				int n4 = this.segments.length - 1;
				boolean b2 = false;
				boolean b3 = false;
				switch ( this.type ) {
					// For these types, a containment polygon is built from the segments only when
					// the body exists and the sprite is ready.
					case 6:
					case 9:
					case 13:
					case 14: {
						if ( this.body != null && this.ready ) {
							( point = new Point() ).set(ball.posX, ball.posY);
							( polygon = new Polygon(this.segments.length) ).setFromPoints(this.segments);
							break;
						}
						break;
					}
					case 28:
					case 27: {
						( point = new Point() ).set(ball.posX, ball.posY);
						( polygon = new Polygon(this.segments.length) ).setFromPoints(this.segments);
						break;
					}
					case 12: {
						if ( this.body != null && this.ready ) {
							// Frame f selects triangle f; for example, frame 2 tests segments 6 to
							// 8.
							n3 = this.body.getFrame() * 3;
							n4 = n3 + 3 - 1;
							break;
						}
						break;
					}
					case 10: {
						// An invisible ball skips both the containment and path tests for type 10.
						if ( !ball.visible ) {
							b2 = true;
						}
						if ( this.body != null && this.ready ) {
							// One segment, counted from the end by frame, is excluded. With 8
							// frames at frame 2, segment 5 is ignored.
							n = this.body.getFrameCount() - 1 - this.body.getFrame();
							break;
						}
						break;
					}
					case 11: {
						if ( this.body != null && this.ready ) {
							// Two segments are excluded, n = 2*frameCount-1-frame and n-4. With 4
							// frames at frame 1, these are segments 6 and 2.
							n2 = ( n = ( this.body.getFrameCount() << 1 ) - 1 - this.body.getFrame() ) - 4;
							break;
						}
						break;
					}
					case 7:
					case 8: {
						if ( this.body != null && this.ready ) {
							// first segment of each animation frame's outline
							final int[] array = new int[] { 0, 4, 10, 16, 22 };
							int n5 = 6;
							final int frame;
							// Frames 0 and 4 use a four-segment outline and set b2, which skips
							// both the containment test and the path pass below for those frames.
							if ( ( frame = this.body.getFrame() ) == 0 || frame == 4 ) {
								n5 = 4;
								b2 = true;
							}
							// The range is the chosen frame's block. At frame 2 it runs from 10 to
							// 15, and the polygon is built from those six segments.
							n4 = ( n3 = array[this.body.getFrame()] ) + n5 - 1;
							( point = new Point() ).set(ball.posX, ball.posY);
							( polygon = new Polygon(n4 - n3 + 1) ).setFromPointsAt(this.segments, n3);
							break;
						}
						break;
					}
				}
				// This containment check runs only when no hit was recorded yet. A ball found
				// inside sets b3, which turns on the longer escape test below.
				if ( !b2 && polygon != null && Sprite.lastType == Byte.MAX_VALUE ) {
					if ( this.ready ) {
						polygon.translate(this.body.getX() + GameScreen.tileX, this.body.getY() + GameScreen.tileY);
					}
					if ( polygon.containsPoint(point) ) {
						b = true;
						Sprite.lastType = this.type;
						Sprite.lastKind = this.kind;
						this.hitPoint.copyFrom(point);
						this.updateInRange(ball);
						b3 = true;
					}
					else {
						Sprite.lastType = Byte.MAX_VALUE;
						Sprite.lastKind = -1;
					}
				}
				// With b3 set there are two passes. The first clears the containment result and
				// tries the normal path test. The second runs the escape test only if the first
				// found nothing, after restoring the saved containment result.
				int n6 = 1;
				final byte lastType = Sprite.lastType;
				final byte lastKind = Sprite.lastKind;
				final boolean b4 = b3;
				if ( b3 ) {
					n6 = 2;
				}
				for ( int i = 0; i < n6; ++i ) {
					if ( i == 0 ) {
						b = false;
						b3 = false;
						Sprite.lastType = Byte.MAX_VALUE;
						Sprite.lastKind = -1;
					}
					else if ( i == 1 && Sprite.lastType == Byte.MAX_VALUE && !b ) {
						b3 = b4;
						Sprite.lastType = lastType;
						Sprite.lastKind = lastKind;
					}
					// The test segment is the aim line while simulating and the ball's path
					// otherwise.
					if ( !b2 && Sprite.lastType == Byte.MAX_VALUE || b3 ) {
						if ( GolfScreen.simulating ) {
							collider.copyFrom(GolfScreen.aimCollider);
						}
						else {
							collider.copyFrom(ball.pathMain);
						}
						// A stopped ball has no path, so a segment of length 2*(radius+1) through
						// its centre along its heading is used instead. Types 23 to 26 and 34 keep
						// the path.
						if ( ball.stopped && !GolfScreen.simulating ) {
							switch ( this.type ) {
								case 23:
								case 24:
								case 25:
								case 26:
								case 34: {
									break;
								}
								default: {
									final int sin = FixedMath.sin(ball.angle);
									final int cos = FixedMath.cos(ball.angle);
									final int fixedToInt = FixedMath.toInt((ball.radius + 1) * cos);
									final int fixedToInt2 = -FixedMath.toInt((ball.radius + 1) * sin);
									collider.setPoints(posX - fixedToInt, posY - fixedToInt2, posX + fixedToInt, posY + fixedToInt2);
									break;
								}
							}
						}
						// For a ball inside the outline, the test segment reaches 4*radius+1 each
						// way along the heading so that it crosses the edge; radius 3 gives 13
						// each way.
						if ( b3 ) {
							int sin2;
							int cos2;
							if ( GolfScreen.simulating ) {
								sin2 = FixedMath.sin(GolfScreen.shotAngle);
								cos2 = FixedMath.cos(GolfScreen.shotAngle);
							}
							else {
								sin2 = FixedMath.sin(ball.angle);
								cos2 = FixedMath.cos(ball.angle);
							}
							final int fixedToInt3 = FixedMath.toInt((( ball.radius << 2 ) + 1) * cos2);
							final int fixedToInt4 = -FixedMath.toInt((( ball.radius << 2 ) + 1) * sin2);
							collider.setPoints(posX - fixedToInt3, posY - fixedToInt4, posX + fixedToInt3, posY + fixedToInt4);
						}
						// Stops at the first crossing unless this is an escape pass. Animated
						// segments are shifted into world coordinates first, and the excluded
						// indices n and n2 are never counted.
						for ( int j = n3; j <= n4 && ( !b || b3 ); ++j ) {
							collider2.copyFrom(this.segments[j]);
							if ( this.ready ) {
								collider2.translate(this.body.getX() + GameScreen.tileX, this.body.getY() + GameScreen.tileY);
							}
							final Point intersect;
							if ( !( intersect = Collider.intersect(collider2, collider) ).isNone() && j != n && j != n2 ) {
								Sprite.lastType = this.type;
								Sprite.lastKind = this.kind;
								this.hitPoint.copyFrom(intersect);
								b = true;
								// Types 23 to 26 and 34 report a hit but never deflect the ball;
								// they only refresh the range flag.
								switch ( this.type ) {
									case 23:
									case 24:
									case 25:
									case 26:
									case 34: {
										b2 = true;
										break;
									}
									default: {
										b2 = false;
										break;
									}
								}
								if ( !b2 ) {
									// The steer angle is worked out from the hit segment and the
									// test line. The aim collider is used instead while
									// simulating.
									collider.update();
									final int computeSteerAngle;
									if ( GolfScreen.simulating ) {
										GolfScreen.aimCollider.update();
										computeSteerAngle = Collider.computeSteerAngle(collider2, GolfScreen.aimCollider);
									}
									else {
										computeSteerAngle = Collider.computeSteerAngle(collider2, collider);
									}
									int posX2 = ball.posX;
									int posY2 = ball.posY;
									final int n7;
									if ( GolfScreen.simulating ) {
										n7 = GolfScreen.shotAngle;
									}
									else {
										n7 = ball.angle;
									}
									// In real play with no hazard hit, each deflection takes
									// friction off a moving ball and clamps the speed to
									// Ball.minSpeed. An escaping ball is given fixed-point 6
									// instead.
									if ( !GolfScreen.simulating && !GolfScreen.hazardHit ) {
										if ( !ball.stopped && ball.speed > Ball.minSpeed ) {
											ball.speed -= Ball.friction;
										}
										if ( ball.speed < Ball.minSpeed ) {
											ball.speed = Ball.minSpeed;
											if ( b3 ) {
												ball.speed = FixedMath.fromInt(6);
											}
											ball.stopped = false;
										}
									}
									switch ( this.type ) {
										case 10:
										case 11: {
											// Types 10 and 11 put the ball radius+1 behind the hit
											// point along the incoming heading, with no side
											// check.
											posX2 = this.hitPoint.x - FixedMath.toInt(FixedMath.cos(n7) * (ball.radius + 1));
											posY2 = this.hitPoint.y + FixedMath.toInt(FixedMath.sin(n7) * (ball.radius + 1));
											break;
										}
										default: {
											boolean b5 = false;
											int n8 = 0;
											// Probes points behind the hit point at radius+1 to
											// radius+3. At the first probe where sideOfCoords
											// gives -1, it pushes on to 2*radius+1 plus the
											// already-increased counter. With radius 3 and a match
											// on the first probe, the distance is 8.
											while ( !b5 && n8 <= 2 ) {
												posX2 = this.hitPoint.x - FixedMath.toInt(FixedMath.cos(n7) * (ball.radius + 1 + n8));
												posY2 = this.hitPoint.y + FixedMath.toInt(FixedMath.sin(n7) * (ball.radius + 1 + n8));
												final int sideOfCoords = collider2.sideOfCoords(posX2, posY2);
												++n8;
												if ( sideOfCoords == -1 ) {
													b5 = true;
													posX2 = this.hitPoint.x - FixedMath.toInt(FixedMath.cos(n7) * (( ball.radius << 1 ) + 1 + n8));
													posY2 = this.hitPoint.y + FixedMath.toInt(FixedMath.sin(n7) * (( ball.radius << 1 ) + 1 + n8));
												}
											}
											int n9 = 0;
											// If no point behind fit, the same probing is done
											// ahead of the hit point. If neither side matches, the
											// last forward probe at radius+3 is kept.
											while ( !b5 && n9 <= 2 ) {
												posX2 = this.hitPoint.x + FixedMath.toInt(FixedMath.cos(n7) * (ball.radius + 1 + n9));
												posY2 = this.hitPoint.y - FixedMath.toInt(FixedMath.sin(n7) * (ball.radius + 1 + n9));
												final int sideOfCoords2 = collider2.sideOfCoords(posX2, posY2);
												++n9;
												if ( sideOfCoords2 == -1 ) {
													b5 = true;
													posX2 = this.hitPoint.x + FixedMath.toInt(FixedMath.cos(n7) * (( ball.radius << 1 ) + 1 + n9));
													posY2 = this.hitPoint.y - FixedMath.toInt(FixedMath.sin(n7) * (( ball.radius << 1 ) + 1 + n9));
												}
											}
											break;
										}
									}
									// In real play the ball is moved to the new point, its path
									// collapses to that point, and its heading becomes the steer
									// angle. Its bounds and camera position are recomputed, and
									// the break ends the segment loop.
									if ( !GolfScreen.simulating ) {
										ball.posX = posX2;
										ball.posY = posY2;
										ball.pathMain.start.set(ball.posX, ball.posY);
										ball.pathMain.end.copyFrom(ball.pathMain.start);
										ball.angle = FixedMath.fromInt(computeSteerAngle);
										ball.pathMain.setPoints(ball.posX, ball.posY, ball.posX, ball.posY);
										ball.bounds.x = ball.posX - ( ball.radius - 1 );
										ball.bounds.y = ball.posY - ( ball.radius - 1 );
										ball.cameraX = ball.posX - GameScreen.tileX;
										ball.cameraY = ball.posY - GameScreen.tileY;
										this.updateInRange(ball);
										RotatingPointer.pending = true;
										break;
									}
									// While simulating, the aim line ends at the hit point, and
									// the ball collider runs from there radius+6 units along the
									// deflected direction.
									final int toAngle = FixedMath.fromInt(computeSteerAngle);
									GolfScreen.aimCollider.end.set(this.hitPoint.x, this.hitPoint.y);
									GolfScreen.ballCollider.start.set(this.hitPoint.x, this.hitPoint.y);
									GolfScreen.ballCollider.end.set(this.hitPoint.x, this.hitPoint.y);
									GolfScreen.ballCollider.end.x = this.hitPoint.x + FixedMath.toInt(FixedMath.cos(toAngle) * (ball.radius + 1 + 5));
									GolfScreen.ballCollider.end.y = this.hitPoint.y - FixedMath.toInt(FixedMath.sin(toAngle) * (ball.radius + 1 + 5));
									RotatingPointer.pending = true;
								}
								else {
									this.updateInRange(ball);
								}
							}
							else {
								Sprite.lastType = Byte.MAX_VALUE;
								Sprite.lastKind = -1;
							}
						}
					}
					else {
						Sprite.lastType = Byte.MAX_VALUE;
						Sprite.lastKind = -1;
					}
				}
				// The temporary colliders and the polygon copy are released on every path through
				// the test.
				collider.clear();
				collider2.clear();
			}
			if ( polygon != null ) {
				polygon.release();
			}
		}
		return b;
	}

	/**
	 * Returns the parts of the first sprite whose body template holds them and whose iconId is n,
	 * or null if none is found.
	 */
	private static ImageSprite[] findIcons( final int n ) {
		if ( Sprite.instances != null ) {
			for ( int n2 = 0; n2 < Sprite.instances.length; ++n2 ) {
				if ( Sprite.instances[n2] != null ) {
					if ( Sprite.instances[n2].body != null ) {
						if ( Sprite.instances[n2].iconId == n ) {
							ImageSprite[] array = null;
							if ( Sprite.instances[n2].body.template != null ) {
								array = Sprite.instances[n2].body.template.getParts();
							}
							if ( array != null ) {
								return array;
							}
						}
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns the body template of the first sprite whose iconAltId is n, or null; setShape loads
	 * the bank instead when this gives null.
	 */
	private static SpriteBank findBank( final int n ) {
		if ( Sprite.instances != null ) {
			for ( int n2 = 0; n2 < Sprite.instances.length; ++n2 ) {
				if ( Sprite.instances[n2] != null ) {
					if ( Sprite.instances[n2].body != null ) {
						if ( Sprite.instances[n2].iconAltId == n ) {
							SpriteBank template = null;
							if ( ( template = Sprite.instances[n2].body.template ) != null ) {
								return template;
							}
						}
					}
				}
			}
			return null;
		}
		return null;
	}
}
