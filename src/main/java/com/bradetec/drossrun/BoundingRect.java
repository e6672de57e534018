/*
 * Axis-aligned rectangle with a mutable corner and size for overlap tests, plus one shared direct
 * float buffer holding a unit square's four corners.
 */
package com.bradetec.drossrun;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BoundingRect {

    private static final float[] QUAD_VERTICES = {
            0, 0,
            0, 1,
            1, 0,
            1, 1
    };
    static final FloatBuffer QUAD_BUFFER;

    static {
        // Four bytes per float, in native byte order, as a direct buffer so GL calls can read it;
        // position(0) rewinds it after the put so reads start at the first corner.
        ByteBuffer tempBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4);
        tempBuffer.order(ByteOrder.nativeOrder());
        QUAD_BUFFER = tempBuffer.asFloatBuffer();
        QUAD_BUFFER.put(QUAD_VERTICES);
        QUAD_BUFFER.position(0);
    }

    public BoundingRect(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
    float left, top, width, height;

    @Override
    public BoundingRect clone() {
        return new BoundingRect(left, top, width, height);
    }

    // Axis-aligned overlap test; touching edges do not count.
    public boolean intersects(BoundingRect other) {
        // Example: a rect at left 0 with width 1 and another at left 1 give 0 + 1 > 1, which is
        // false, so there is no hit.
        return (
                left + width > other.left &&
                        left < other.left + other.width &&
                        top + height > other.top &&
                        top < other.top + other.height);
    }

    public void copyFrom(BoundingRect other) {
        left = other.left;
        top = other.top;
        width = other.width;
        height = other.height;
    }

    @Override
    public String toString() {
        return "BoundingRect (" + left + "," + top + ") [" + width + "," + height + "]";
    }
}
