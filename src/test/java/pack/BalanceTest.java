/*
 * Drives one Balance MIDlet, started once in a headless MicroEmulator with an in-memory record
 * store and a 128x160 device, by sending key and pointer events through the host's display.
 * Results are read from the static GameConfig.state, from private fields by reflection, from the
 * record store and from pixels of the last painted frame. The tests share the static midlet,
 * canvas and display and run in name order, so each one starts in the state the previous one left;
 * menu() and play() first bring the game home or into play. Every wait polls every few
 * milliseconds and fails by assertion once its deadline passes.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * One game started in MicroEmulator as its host starts it, driven through the host's key and
 * pointer events; the tests run in name order, from the splash to Exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BalanceTest {

    // Colours of the placeholder images.
    static final int PLAY = 0x20A020, PLAY_LIT = 0x60FF60, EXIT_LIT = 0xFF6060, DIGIT = 0xFFFFFF;
    /**
     * SOUND_ON and SOUND_OFF are read at the sound icon near (120, 8); SPEED_UP is the colour
     * job04 expects after the first kind of clock.
     */
    static final int SOUND_ON = 0x0000FF, SOUND_OFF = 0x000080, SPEED_UP = 0x00C080;

    /**
     * Set once in startHost and shared by every test.
     */
    static Balance midlet;
    static BounceGameCanvas canvas;
    static DisplayAccess display;

    @BeforeClass
    public static void startHost() throws Exception {
        // "--appclassloader system" loads the game with the test's own class loader, so the cast
        // to Balance and reads of GameConfig.state see the same classes the game uses.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "128", "160", "pack.Balance"});
        midlet = (Balance) MIDletBridge.getCurrentMIDlet();
        // The canvas can become current after main returns, so this polls for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!(Display.getDisplay(midlet).getCurrent() instanceof BounceGameCanvas)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        canvas = (BounceGameCanvas) Display.getDisplay(midlet).getCurrent();
        // Events sent through this reach the canvas as the host would deliver them.
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    @Test
    public void job01StartShowsSplashThenTitle() throws Exception {
        // The test expects state 12 first; FIRE does not leave it early, and the game then reaches
        // 5 by itself.
        assertEquals(12, GameConfig.state);
        action(Canvas.FIRE);
        Thread.sleep(300);
        assertEquals(12, GameConfig.state);
        waitState(5);
    }

    @Test
    public void job02TitleKeyOrTapOpensMenu() throws Exception {
        // From state 5, the '5' key and a tap anywhere both lead to state 0.
        key('5');
        waitState(0);
        // Writing the static directly puts the title back without replaying the splash.
        GameConfig.state = 5;
        tap(10, 10);
        waitState(0);
    }

    @Test
    public void job03MenuMovesWrapsAndPicks() throws Exception {
        menu();
        set(canvas, "menuSelection", 1);
        // With selection 1, UP wraps to the last entry, lit at y 125; DOWN from there wraps back
        // to the first, lit at y 45.
        action(Canvas.UP);
        waitPixel(90, 125, EXIT_LIT);
        action(Canvas.DOWN);
        waitPixel(90, 45, PLAY_LIT);
        // Menu entries 1 to 4 lead to states 1, 3, 8 and 7; the -7 key returns to 0 from each.
        int[] picks = {1, 3, 8, 7};
        for (int i = 0; i < picks.length; i++) {
            set(canvas, "menuSelection", i + 1);
            action(Canvas.FIRE);
            waitState(picks[i]);
            key(-7);
            waitState(0);
        }
        int[] buttonY = {45, 65, 88, 105};
        for (int i = 0; i < picks.length; i++) {
            // A press only lights the button; state stays 0 until the release picks it.
            display.pointerPressed(90, buttonY[i]);
            waitPixel(90, buttonY[i], new int[] {PLAY_LIT, 0xFFFF60, 0x60FFFF, 0xFF60FF}[i]);
            assertEquals(0, GameConfig.state);
            display.pointerReleased(90, buttonY[i]);
            waitState(picks[i]);
            key(-7);
            waitState(0);
        }
    }

    @Test
    public void job03MenuTapAreaEdgesAreExclusive() throws Exception {
        menu();
        // The play button spans x 34..94 and y 35..55; its edges and all beside it miss.
        int[][] misses = {{34, 45}, {94, 45}, {60, 35}, {60, 55}, {10, 45}, {120, 45}};
        for (int i = 0; i < misses.length; i++) {
            set(canvas, "menuSelection", 0);
            tap(misses[i][0], misses[i][1]);
            Thread.sleep(100);
            assertEquals(0, GameConfig.state);
            assertEquals(0, get(canvas, "menuSelection"));
        }
        // Press and release at opposite inner corners of the play button still count as one pick.
        display.pointerPressed(35, 36);
        waitPixel(90, 45, PLAY_LIT);
        display.pointerReleased(93, 54);
        waitState(1);
        key(-7);
        waitState(0);
    }

    @Test
    public void job04PlayScoresAndSteers() throws Exception {
        // LEFT, RIGHT, QWERTY f and h, then taps on the left and right half.
        int[] codes = {canvas.getKeyCode(Canvas.LEFT), canvas.getKeyCode(Canvas.RIGHT), 'f', 'h', 0, 0};
        // tapX is used only where the code is 0; x 20 and 100 lie in the left and right halves of
        // the 128-pixel width.
        int[] tapX = {0, 0, 0, 0, 20, 100};
        for (int i = 0; i < codes.length; i++) {
            // Each round starts a fresh game, so posX is read from a new ball.
            play();
            Object ball = get(canvas, "ball");
            int x = ((Integer) get(ball, "posX")).intValue();
            if (codes[i] != 0) {
                key(codes[i]);
            } else {
                // A release alone steers; no press is sent.
                display.pointerReleased(tapX[i], 80);
            }
            // Even indexes steer left and odd ones right; with direction -1 the wait ends once
            // posX drops below x.
            waitFor("ball steered", ball, "posX", x, i % 2 == 0 ? -1 : 1);
        }
        // The score must still rise during play, and a score digit must be painted at (38, 10).
        int score = ((Integer) get(canvas, "sessionScore")).intValue();
        waitFor("score counts", canvas, "sessionScore", score, 1);
        waitPixel(38, 10, DIGIT);
    }

    @Test
    public void job04PlayClockTakenOnceChangesSpeed() throws Exception {
        // Expected scrollSpeed after taking clock kind 0 and kind 1.
        int[] speeds = {4, 1};
        for (int clock = 0; clock < 2; clock++) {
            play();
            // Pausing first keeps the ball and strip still while they are rearranged.
            key(-6);
            waitState(14);
            Object ball = get(canvas, "ball");
            set(ball, "speed", 0);
            // Ball speed has just been zeroed so the ball stays where the clock is placed.
            int x = ((Integer) get(ball, "posX")).intValue();
            int y = ((Integer) get(ball, "posY")).intValue();
            StartRecord strip = ((StartRecord[]) get(canvas, "obstacles"))[0];
            // The clock's centre on the ball's centre, the ball in the middle of the strip's gap.
            strip.assign(x - 6, y + 1, clock, false);
            // Resuming lets the game notice the overlap; strip.clock must rise above the kind it
            // was given, then read 20.
            key(-6);
            waitState(1);
            waitFor("clock taken", strip, "clock", clock, 1);
            assertEquals(20, strip.clock);
            assertEquals(speeds[clock], get(canvas, "scrollSpeed"));
            // The bonus item's timer is expected to equal the clock kind taken.
            assertEquals(clock, get(get(canvas, "bonusItem"), "timer"));
            // Each clock kind paints a different colour at (60, 85).
            waitPixel(60, 85, new int[] {SPEED_UP, 0xC00080}[clock]);
        }
    }

    @Test
    public void job05PauseHoldsAndResumes() throws Exception {
        play();
        key(-6);
        waitState(14);
        // While paused the score must not change over 300 ms.
        Object score = get(canvas, "sessionScore");
        Thread.sleep(300);
        assertEquals(score, get(canvas, "sessionScore"));
        key(-6);
        waitState(1);
        // The icon at the bottom left toggles the paused flag.
        tap(5, 150);
        waitFor("icon pauses", canvas, "paused", Boolean.TRUE);
        tap(5, 150);
        waitFor("icon resumes", canvas, "paused", Boolean.FALSE);
        // A host pause during play moves to state 14 and sets paused.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertEquals(14, GameConfig.state);
        assertEquals(Boolean.TRUE, get(canvas, "paused"));
        key(-6);
        waitState(1);
        // hideNotify during play also leads to state 14.
        canvas.hideNotify();
        assertEquals(14, GameConfig.state);
        // Taps mute, resume the hidden game and lead home from it too.
        tap(115, 8);
        // The sound icon at the top right works from the paused state.
        waitFor("sound icon mutes", canvas, "soundOff", Boolean.TRUE);
        tap(115, 8);
        waitFor("sound icon unmutes", canvas, "soundOff", Boolean.FALSE);
        // From state 14 the bottom-left icon resumes to 1, and the bottom-right one leads to 0.
        tap(5, 150);
        waitState(1);
        canvas.hideNotify();
        tap(118, 150);
        waitState(0);
        play();
        key(-6);
        waitState(14);
        key(-7);
        waitState(0);
        // A host pause on the menu leaves state 0 untouched.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertEquals(0, GameConfig.state);
        // The next game starts running, not paused.
        play();
        // A rising score shows the new game is not paused.
        waitFor("new game runs", canvas, "sessionScore", 0, 1);
    }

    @Test
    public void job06GameOverStoresScoreAndScrollsBack() throws Exception {
        play();
        // No input is sent, so the game is left to reach state 2 on its own within waitState's 30
        // s.
        waitState(2);
        int score = ((Integer) get(canvas, "sessionScore")).intValue();
        assertTrue(score > 0);
        // Gives the game time to store the score before the record store is read.
        Thread.sleep(200);
        assertEquals(String.valueOf(score), newestScore());
        key(-7);
        // From state 2, -7 passes through state 4 before reaching 0.
        waitState(4);
        waitState(0);
    }

    @Test
    public void job07HighScoreKeepsTheBest() throws Exception {
        menu();
        RecordStore store = RecordStore.openRecordStore("db1", false);
        // With 9999 stored first, the newest record is expected still to read 9999 after this game
        // ends.
        store.addRecord("9999".getBytes(), 0, 4);
        play();
        waitState(2);
        tap(118, 150);
        waitState(4);
        waitState(0);
        assertEquals("9999", newestScore());
        set(canvas, "menuSelection", 2);
        // Entry 2 opens state 3, which paints the stored best.
        action(Canvas.FIRE);
        waitState(3);
        // Four digit cells, centred at x 49 to 79.
        waitPixel(45, 80, DIGIT);
        // Digits reach x 45 and x 83 but not x 38 or x 90, so exactly four cells are drawn.
        waitPixel(83, 80, DIGIT);
        assertTrue(pixel(90, 80) != DIGIT && pixel(38, 80) != DIGIT);
        tap(118, 150);
        waitState(0);
    }

    @Test
    public void job08HelpAndAboutReturn() throws Exception {
        menu();
        // Entries 3 and 4 open states 8 and 7, each checked by its background colour and left once
        // by -7 and once by a tap at the bottom right.
        int[] screens = {8, 7};
        int[] colours = {0x408060, 0x604080};
        for (int i = 0; i < 2; i++) {
            for (int home = 0; home < 2; home++) {
                set(canvas, "menuSelection", 3 + i);
                action(Canvas.FIRE);
                waitState(screens[i]);
                waitPixel(20, 80, colours[i]);
                if (home == 0) {
                    key(-7);
                } else {
                    tap(118, 150);
                }
                waitState(0);
            }
        }
    }

    @Test
    public void job09SoundMutesAndUnmutes() throws Exception {
        menu();
        waitPixel(120, 8, SOUND_ON);
        // Here '*' turns the sound off and 'u' turns it back on.
        key('*');
        waitPixel(120, 8, SOUND_OFF);
        key('u');
        waitPixel(120, 8, SOUND_ON);
        tap(115, 8);
        waitPixel(120, 8, SOUND_OFF);
        tap(115, 8);
        waitPixel(120, 8, SOUND_ON);
    }

    @Test
    public void job10ExitDestroysOnce() throws Exception {
        menu();
        set(canvas, "menuSelection", 1);
        // UP from entry 1 wraps to the exit entry, which FIRE picks.
        action(Canvas.UP);
        action(Canvas.FIRE);
        long end = System.currentTimeMillis() + 5000;
        // Polls without failing; the assertions below check the outcome.
        while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        MIDlet after = MIDletBridge.getCurrentMIDlet();
        assertNotSame(midlet, after);
        // A late release on the exit button must not change the host's current MIDlet.
        canvas.pointerReleased(90, 125);
        assertSame(after, MIDletBridge.getCurrentMIDlet());
    }

    /** -7 leads home from every state a test leaves behind. */
    static void menu() throws Exception {
        if (GameConfig.state != 0) {
            key(-7);
            waitState(0);
        }
    }

    static void play() throws Exception {
        // From the menu, entry 1 with FIRE starts play.
        menu();
        set(canvas, "menuSelection", 1);
        action(Canvas.FIRE);
        waitState(1);
    }

    static void key(int code) {
        // Only a press is sent; no release follows.
        display.keyPressed(code);
    }

    static void action(int gameAction) {
        // Maps the game action to this device's key code.
        key(canvas.getKeyCode(gameAction));
    }

    static void tap(int x, int y) {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
    }

    static void waitState(int state) throws Exception {
        // The long deadline covers a game left to end by itself.
        long end = System.currentTimeMillis() + 30000;
        while (GameConfig.state != state && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(state, GameConfig.state);
    }

    /** Waits until the int field moves from its old value in the given direction. */
    static void waitFor(String what, Object owner, String name, int old, int direction) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        // Multiplying by direction makes one test serve both ways: old 50, direction 1 waits for
        // 51 or more; direction -1 waits for 49 or less.
        while (((Integer) get(owner, name)).intValue() * direction <= old * direction) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static void waitFor(String what, Object owner, String name, Object value) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (!value.equals(get(owner, name))) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Waits for a colour, give or take what JPEG does to it. */
    static void waitPixel(int x, int y, int rgb) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        // Passes when the channel differences sum to 6 or less, e.g. 0x5EFF63 against 0x60FF60
        // gives 2+0+3 = 5.
        for (int seen = pixel(x, y); Math.abs((seen >> 16) - (rgb >> 16)) + Math.abs((seen >> 8 & 255) - (rgb >> 8 & 255))
                + Math.abs((seen & 255) - (rgb & 255)) > 6; seen = pixel(x, y)) {
            assertTrue("colour at " + x + "," + y + ": " + Integer.toHexString(seen), System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** A pixel of the last frame that the host painted. */
    static int pixel(int x, int y) {
        J2SEMutableImage frame = (J2SEMutableImage)
                DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
        // Masks off alpha so values compare as plain 0xRRGGBB.
        return ((BufferedImage) frame.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * The record whose ID equals the record count is the newest while IDs run from 1 with none
     * deleted.
     */
    static String newestScore() throws Exception {
        RecordStore store = RecordStore.openRecordStore("db1", false);
        // Not closed: the game shares the open store.
        return new String(store.getRecord(store.getNumRecords()));
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Object owner, String name, int value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // setInt works only on an int field or one it can widen to.
        field.setInt(owner, value);
    }
}
