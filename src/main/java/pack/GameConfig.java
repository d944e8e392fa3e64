package pack;

public final class GameConfig {

    /**
     * Balance's pause handling changes state 1 to 14.
     */
    public static int state;
    public static int maxValue = 200;
    public static int step = 20;
    public static int minValue = -10;
    public static int bonus = 10;
    public static int multiplier = 2;
}
