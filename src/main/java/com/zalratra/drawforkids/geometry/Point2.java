/*
 * A mutable x, y pair with a Euclidean distance; for example, from (0, 0) to (3, 4) the distance
 * is 5.
 */
package com.zalratra.drawforkids.geometry;

/**
 * A point on the canvas.
 */
public class Point2 {
	public float x;
	public float y;

	public Point2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The straight-line distance to the other point.
	 */
	public float distanceTo(Point2 other) {
		return (float) Math.hypot(other.x - x, other.y - y);
	}
}
