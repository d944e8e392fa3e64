/*
 * Shared static tuning values plus the game state number that Balance reads and changes.
 */
package pack;

public final class GameConfig {

    public static int state;
    public static int stripSpacing = 200;
    public static int gapWidth = 20;
    public static int bounceSpeed = -10;
    public static int menuScrollStep = 10;
    public static int multiplier = 2;
}
