package pack;

public final class StartRecord {

    int startX;
    int startY;
    int duration;
    boolean active;

    /**
     * Sets all four fields together, so none keeps an earlier value.
     */
    final void assign(int x, int y, int time, boolean value) {
        startX = x;
        startY = y;
        duration = time;
        active = value;
    }
}
