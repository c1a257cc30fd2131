package evtalin.in.jetplaneescape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void linesIntersectOnlyWhereSegmentsMeet() {
        // Crossing
        assertTrue(Utils.linesIntersect(0, 0, 10, 10, 0, 10, 10, 0));
        // Apart: the lines cross, the segments do not
        assertFalse(Utils.linesIntersect(0, 0, 4, 4, 0, 10, 10, 9));
        // Parallel
        assertFalse(Utils.linesIntersect(0, 0, 10, 0, 0, 5, 10, 5));
        // Touching at an end point, and one end point on the other segment
        assertTrue(Utils.linesIntersect(0, 0, 5, 5, 5, 5, 10, 0));
        assertTrue(Utils.linesIntersect(5, 0, 5, 5, 0, 5, 10, 5));
        // Collinear and overlapping, collinear and apart
        assertTrue(Utils.linesIntersect(0, 0, 6, 0, 4, 0, 10, 0));
        assertFalse(Utils.linesIntersect(0, 0, 3, 3, 5, 5, 9, 9));
    }
}
