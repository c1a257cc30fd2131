/*
 * Callback given a score; MainActivity shows its play-again view when called.
 */
package evtalin.in.jetplaneescape;

public interface CollideListener {
    void onCollide(int score);
}
