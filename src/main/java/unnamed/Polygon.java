/*
 * Stores a closed ring of points whose last point repeats the first, which is why count is one
 * more than the vertex count. The ring is filled from the start points of Collider segments, and
 * it can be moved or copied. Containment is tested by winding number. After release the points are
 * gone, so no other method may be called.
 */
package unnamed;

public final class Polygon {
	private Point[] points;
	private int count;

	/**
	 * Four vertices give five points; a count of zero or less gives five points as well.
	 */
	public Polygon(int vertexCount) {
		if (vertexCount <= 0) {
			count = 5;
		} else {
			count = vertexCount + 1;
		}
		this.points = new Point[this.count];
		for (int i = 0; i < this.count; i++) {
			this.points[i] = new Point();
		}
		this.clearPoints();
	}

	public final void release() {
		if (this.points == null) {
			return;
		}
		for (int i = 0; i < this.count; i++) {
			this.points[i] = null;
		}
		this.points = null;
	}

	public final int getLastIndex() {
		return this.count - 1;
	}

	/**
	 * The other polygon must have at least this many points, since points are copied index by
	 * index.
	 */
	public final void copyFrom(Polygon other) {
		for (int i = this.count - 1; i >= 0; i--) {
			this.points[i].copyFrom(other.points[i]);
		}
	}

	/**
	 * Needs at least count-1 segments; the final point is set to segment 0's start to close the
	 * ring.
	 */
	public final void setFromPoints(Collider[] segments) {
		if (segments == null) {
			return;
		}
		clearPoints();
		for (int i = 0; i < this.count - 1; i++) {
			this.points[i].copyFrom(segments[i].start);
		}
		this.points[(this.count - 1)].copyFrom(segments[0].start);
	}

	/**
	 * Reads segments offset to offset+count-2, and closes the ring with the start of
	 * segments[offset].
	 */
	public final void setFromPointsAt(Collider[] segments, int offset) {
		if (segments == null) {
			return;
		}
		clearPoints();
		for (int i = 0; i < this.count - 1; i++) {
			this.points[i].copyFrom(segments[(offset + i)].start);
		}
		this.points[(this.count - 1)].copyFrom(segments[offset].start);
	}

	private void clearPoints() {
		for (int i = this.count - 1; i >= 0; i--) {
			this.points[i].reset();
		}
	}

	public final void translate(int deltaX, int deltaY) {
		for (int i = this.count - 1; i >= 0; i--) {
			Point xTarget = this.points[i];
			xTarget.x += deltaX;
			Point yTarget = this.points[i];
			yTarget.y += deltaY;
		}
	}

	/**
	 * Its sign shows which side of the line from origin to a the point b lies on; it is zero when
	 * the three points are collinear.
	 */
	private static int cross(Point origin, Point a, Point b) {
		return (a.x - origin.x) * (b.y - origin.y) - (b.x - origin.x)
				* (a.y - origin.y);
	}

	/**
	 * An edge that crosses upward with the point on its left adds one, and one that crosses
	 * downward with the point on its right subtracts one. A nonzero total means the point is
	 * inside. The closing duplicate point supplies the last edge, and a point lying exactly on an
	 * edge is not counted.
	 */
	public final boolean containsPoint(Point position) {
		int windingNumber = 0;
		for (int i = 0; i < this.count - 1; i++) {
			if (this.points[i].y <= position.y) {
				if ((this.points[(i + 1)].y > position.y)
						&& (cross(this.points[i], this.points[(i + 1)], position) > 0)) {
					windingNumber++;
				}
			} else if ((this.points[(i + 1)].y <= position.y)
					&& (cross(this.points[i], this.points[(i + 1)], position) < 0)) {
				windingNumber--;
			}
		}
		boolean bool;
		if (windingNumber == 0) {
			bool = false;
		} else {
			bool = true;
		}
		return bool;
	}
}
