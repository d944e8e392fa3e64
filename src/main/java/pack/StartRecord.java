/*
 * Holds a start position, clock value and active flag, all set together by assign.
 */
package pack;

public final class StartRecord {

    int startX;
    int startY;
    int clock;
    boolean active;

    final void assign(int x, int y, int kind, boolean value) {
        startX = x;
        startY = y;
        clock = kind;
        active = value;
    }
}
