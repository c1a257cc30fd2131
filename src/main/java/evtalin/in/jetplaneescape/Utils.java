package evtalin.in.jetplaneescape;

import android.content.Context;

public class Utils {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Whether the segment (x1,y1)-(x2,y2) meets the segment (x3,y3)-(x4,y4), end points included.
     */
    public static boolean linesIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // Each cross product's sign tells on which side of one segment's line a point of the other
        // lies; 0 is on the line.
        int d1 = Integer.signum((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3));
        int d2 = Integer.signum((x4 - x3) * (y2 - y3) - (y4 - y3) * (x2 - x3));
        int d3 = Integer.signum((x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1));
        int d4 = Integer.signum((x2 - x1) * (y4 - y1) - (y2 - y1) * (x4 - x1));
        if(d1 == 0 && d2 == 0) {
            // On one line: they meet where their extents overlap on both axes.
            return Math.max(Math.min(x1, x2), Math.min(x3, x4)) <= Math.min(Math.max(x1, x2), Math.max(x3, x4))
                    && Math.max(Math.min(y1, y2), Math.min(y3, y4)) <= Math.min(Math.max(y1, y2), Math.max(y3, y4));
        }
        return d1 * d2 <= 0 && d3 * d4 <= 0;
    }
}
