package pack;

public final class PlayerState {

    int posX;
    int posY;
    int speed = 1;
    int score = 0;
    int timer;
    boolean rolling = false;

    // stepSize and newPlayer are not used
    final void reset(int startX, int startY, int stepSize, boolean newPlayer) {
        // Speed and score survive a reset; only position, timer and rolling change.
        posX = startX;
        posY = startY;
        timer = 0;
        rolling = false;
    }
}
