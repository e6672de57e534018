/*
 * Checks that BoundingRect overlap excludes rectangles that only share an edge, and that clone and
 * copyFrom carry every edge.
 */
package com.bradetec.drossrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoundingRectTest {

    @Test
    public void overlapCountsButTouchingEdgesDoNot() {
        BoundingRect box = new BoundingRect(0, 0, 1, 1);
        assertTrue(box.intersects(new BoundingRect(0.5f, 0.5f, 1, 1)));
        assertTrue(box.intersects(new BoundingRect(0.25f, 0.25f, 0.5f, 0.5f)));
        // Starting at x 1, this box meets the unit box only along its right edge, so intersects is
        // false.
        assertFalse(box.intersects(new BoundingRect(1, 0, 1, 1)));
        assertFalse(box.intersects(new BoundingRect(0, 1, 1, 1)));
        assertFalse(box.intersects(new BoundingRect(-1, 0, 1, 1)));
        assertFalse(box.intersects(new BoundingRect(2, 2, 1, 1)));
    }

    @Test
    public void cloneIsIndependentAndCopyFromTakesEveryEdge() {
        BoundingRect source = new BoundingRect(1, 2, 3, 4);
        BoundingRect copy = source.clone();
        // Changing the copy's left leaves the source at 1, so clone gives a separate object.
        copy.left = 9;
        assertEquals(1f, source.left, 0f);
        assertEquals("BoundingRect (9.0,2.0) [3.0,4.0]", copy.toString());
        copy.copyFrom(new BoundingRect(5, 6, 7, 8));
        assertEquals("BoundingRect (5.0,6.0) [7.0,8.0]", copy.toString());
    }
}
