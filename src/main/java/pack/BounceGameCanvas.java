/*
 * Runs a ball-and-strip game on one MIDP Canvas. A background thread repaints at most every 50 ms,
 * and each paint both draws and advances the screen picked by the shared integer GameConfig.state:
 * splash 12, title 5, menu 0, play 1, pause 14, game over 2, scores 3, menu return 4, about 7 and
 * help 8. Touch and key handlers only change fields and that state, and the next paint acts on
 * them. During play, updateGame lifts eight gap strips, moves the ball with gravity and steering,
 * bounces it off strip pieces, applies clock pickups to the scroll speed and switches to game over
 * when the ball leaves the view. The best score is kept as a decimal text record in the record
 * store db1.
 */
package pack;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The constructor only loads assets and sets state 12, so run must be started on a thread before
 * the game advances past the first frame.
 */
public final class BounceGameCanvas extends Canvas implements Runnable {
    /**
     * Kept for the end-of-app call, which receives it through the static MIDlet field below.
     */
    private MIDlet midlet;

    /**
     * Opened or created as db1 in the constructor and left null if that fails; every later store
     * call sits in a try block that swallows the resulting exception.
     */
    private RecordStore recordStore = null;

    /**
     * Source for strip and hazard positions and clock choices; each nextInt value is reduced with
     * % and Math.abs, so any int is usable.
     */
    private Random random = new Random();
    /**
     * Package-visible pause flag. run keeps repainting while it is set, but paint skips
     * updateGame, so the play field freezes in place.
     */
    boolean paused = false;

    /**
     * Drives only which sound icon is drawn; playback follows musicOff, and every toggle flips
     * both together.
     */
    private boolean soundOff = false;

    /**
     * Steering sign set by touch halves and keys: positive moves the ball left and turns the wheel
     * frames forward, negative moves it right. It keeps its value until the next steering input,
     * so the ball keeps drifting.
     */
    private float steerDirection;

    /**
     * Frame counter shared by updateBallFall and updateGame; the % 2, % 3 and % 5 tests on it pace
     * animation, scoring and the speed timer. startLevel resets it to 0.
     */
    private int frameCount;

    /**
     * Free-running animation index; only its value % 4 is used, to pick a ballFrames image while
     * the ball rides a strip.
     */
    private int wheelFrame;

    /**
     * Y of the bounce line for the title and menu ball; the ball is snapped to bounceLimit minus
     * the ball width.
     */
    private int bounceLimit;

    /**
     * High score as shown on the scores screen, reloaded from the store every frame there.
     */
    private int currentScore;

    /**
     * Layout width and height are fixed at 128 by 160 in the constructor rather than read from the
     * canvas, so positions, hit areas and random ranges all assume that size.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Countdown for the menu scroll: resetAfterCrash sets it to screenHeight, each scrollWorld
     * call lowers it, and state 4 hands over to startLevel once it drops below 0.
     */
    private int roadOffset;

    private int playHover;

    private int scoreHover;

    private int soundHover;

    private int exitHover;

    /**
     * Set to 1 while a finger is down on the home button and cleared on release; paint then
     * overlays the pressed home image.
     */
    private int homeHover;

    private int menuHover;

    /**
     * Top of each menu button before the drawing offset: paint and the touch tests subtract 25 px
     * (22 for help). startLevel stacks them upward from the bottom and scrollWorld lifts them all
     * together.
     */
    private int playButtonY;

    private int scoreButtonY;

    private int helpButtonY;

    private int aboutButtonY;

    private int exitButtonY;

    /**
     * Top of the menu image: 0 on the menu, screenHeight after a crash, and lowered by
     * scrollWorld, which slides the menu off during play.
     */
    private int menuBackgroundY;

    private int floorY;

    private int floorY2;

    /**
     * Score of the current run: one point per two play frames, cleared by startLevel.
     */
    private int sessionScore = 0;

    /**
     * Last value parsed from the store; loadHighScore returns it unchanged when the store is empty
     * or unreadable, so it starts at 0.
     */
    private int highScore = 0;

    /**
     * Base speed: fallStep is twice this, and steering moves multiplier times this per frame. 2
     * normally, 4 after a green clock, 1 after a red clock.
     */
    private int scrollSpeed = 2;

    /**
     * Counts up once per five play frames after a clock pickup; at 50 scrollSpeed returns to 2.
     * Starting at 50 means no clock effect is active.
     */
    private int speedTimer = 50;

    /**
     * Highlighted menu entry: 0 none, 1 play, 2 scores, 3 help, 4 about, 5 exit. Set by presses
     * and arrow keys, read by FIRE and by paint.
     */
    private int menuSelection = 0;

    /**
     * Same 128 by 160 as the layout size; used to centre score digits and to split the screen into
     * steering halves.
     */
    private int referenceWidth;

    private int referenceHeight;

    private Image backgroundImage;

    /**
     * Four rolling frames picked by wheelFrame % 4; frame 0 also supplies the ball size used for
     * physics, hit tests and the gap width.
     */
    private Image[] ballFrames;

    /**
     * Four bounce frames picked by ball.timer % 4; the timer climbs to 3 and is reset to 0 on each
     * bounce.
     */
    private Image[] characterFrames;

    private Image obstacleImage;

    private Image scoreBoxImage;

    /**
     * Menu image, also drawn centred as the panel behind the scores and game-over text.
     */
    private Image menuBackground;

    private Image scoreHud;

    /**
     * Index 0 is shown while paused and index 1 while playing.
     */
    private Image[] pauseButtons;

    /**
     * Each button pair holds the normal image at 0 and the pressed image at 1.
     */
    private Image[] playButtons;

    private Image[] scoreButtons;

    private Image[] exitButtons;

    private Image[] homeButtons;

    /**
     * Indexes 0 and 1 match a strip's clock value; index 0 also gives the clock size for drawing
     * and hit tests.
     */
    private Image[] clockIcons;

    /**
     * Effect banner indexed by bonusItem.timer % 2. The timer holds the clock value taken, so
     * index 0 follows clock 0 and index 1 follows clock 1.
     */
    private Image[] speedButtons;

    private Image gameOverImage;

    private Image[] soundButtons;

    /**
     * A single row of the ten digits in equal-width cells, cut apart by drawScore.
     */
    private Image digitFont;

    private Image[] aboutButtons;

    private Image[] helpButtons;

    private Image helpScreen;

    private Image aboutScreen;

    /**
     * Ball position and motion. In play, speed is positive upward and loses scrollSpeed each
     * frame; on the title and menu it is positive downward and grows by 1. rolling picks the image
     * set.
     */
    private PlayerState ball;

    /**
     * Static, so every canvas shares them; created in the constructor from bundled MP3 resources.
     */
    public static Player bounceSound;

    public static Player takingSound;

    /**
     * Reused as the speed banner: timer picks the image, posY places it and score counts the
     * frames it holds still. Parked at -screenHeight while hidden.
     */
    private PlayerState bonusItem;

    /**
     * Eight strips recycled as a ring; each keeps its gap x, its y, its clock value and whether
     * the ball has already bounced on it.
     */
    private StartRecord[] obstacles;

    /**
     * Five extra records laid out by startLevel and lifted during the state 4 scroll.
     */
    private StartRecord[] hazards;

    /**
     * True from resetGame until the next updateBallFall; a menu exit tap is ignored while it is
     * set.
     */
    private boolean justReset;

    /**
     * 0 lets the bounce and pickup sounds play; any other value makes those calls stop them
     * instead.
     */
    private int musicOff = 0;

    /**
     * Set or cleared by presses and play state changes; in states 2, 3, 7 and 8 key code -6 flips
     * it, returning early on the first press.
     */
    private boolean softKeyHeld;

    private Image splashImage;

    private Image titleImage;

    /**
     * Splash frame counter; state 12 moves to the title after 51 frames.
     */
    private int splashFrames;

    /**
     * Started in the constructor and queried at the start of every paint.
     */
    private ElapsedTimer elapsedTimer;

    /**
     * Two images drawn on the title below the ball; isCircleHit picks index 0 when the ball is
     * near the button, else index 1.
     */
    private Image[] actionButtons;

    private Image tapImage;

    /**
     * Static settings, MIDlet and flag for the end-of-app call. The flag is set before the call
     * and this class never clears it, so a second exit request returns early.
     */
    static Hashtable configHashTable;

    static MIDlet vservMidlet;

    static boolean isEndInstanceRunning;

    /**
     * Called by MIDP when the canvas leaves the screen. Stops both sounds and, only if a game is
     * running, pauses it and moves to state 14, so play resumes only on user input. Other states
     * are left as they are.
     */
    protected final void hideNotify() {

        System.out.println("---------------------inside hideNOtify------------------------");
        try {
            takingSound.stop();
            bounceSound.stop();
            if (GameConfig.state == 1) {
                paused = true;
                GameConfig.state = 14;
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paint draws the frame and also advances the game by one step, so every repaint is one tick
     * of the state machine in GameConfig.state. MIDP treats the anchor 0 as top-left.
     */
    protected final void paint(Graphics g) {
        this.elapsedTimer.getElapsedSeconds();
        // Splash: black screen with the image centred. 51 frames at 50 ms or more each last at
        // least about 2.5 s.
        if (GameConfig.state == 12) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(this.splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            this.splashFrames++;
            if (this.splashFrames > 50) {
                this.splashFrames = 0;
                GameConfig.state = 5;
            }
        }
        // Title screen: the ball bounces in place through updateBallFall, which in state 5
        // relaunches it at -9 against a line at screenHeight - 10.
        if (GameConfig.state == 5) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(this.titleImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (!this.ball.rolling) {
                g.drawImage(this.characterFrames[this.ball.timer % 4], this.ball.posX, this.ball.posY, 0);
            } else {
                g.drawImage(this.ballFrames[this.wheelFrame % 4], this.ball.posX, this.ball.posY, 0);
            }
            // The test box is the button's top third placed at the ball's x, and the circle is the
            // ball's top-left corner with radius 5. The horizontal test therefore always passes
            // and only the ball's height decides which image shows.
            if (isCircleHit(this.ball.posX, this.screenHeight / 2 + 14, this.actionButtons[0].getWidth(), this.actionButtons[0].getHeight() / 3, this.ball.posX, this.ball.posY, 5)) {
                g.drawImage(this.actionButtons[0], this.ball.posX, this.screenHeight / 2 + 14, 0);
            } else {
                g.drawImage(this.actionButtons[1], this.ball.posX, this.screenHeight / 2 + 14, 0);
            }
            g.drawImage(this.tapImage, this.screenWidth / 2, this.screenHeight - this.tapImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
            updateBallFall();
        }
        // Every state after the title shares this branch: background, then the state's update,
        // then menu, strips, ball and the state's overlay, in that order so that later images
        // cover earlier ones.
        if (GameConfig.state == 14 || GameConfig.state == 0 || GameConfig.state == 1 || GameConfig.state == 2 || GameConfig.state == 3 || GameConfig.state == 4 || GameConfig.state == 6 || GameConfig.state == 7 || GameConfig.state == 8) {
            g.drawImage(this.backgroundImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            // States 0 and 3 run the menu bounce, 1 runs play unless paused, 4 runs the return
            // scroll, and 14, 2, 7 and 8 only draw.
            if (GameConfig.state != 0 && GameConfig.state != 3) {
                if (GameConfig.state == 1) {
                    if (!this.paused) {
                        updateGame();
                    }
                } else if (GameConfig.state == 4) {
                    // During the return scroll the ball is held still just above the view, out of
                    // sight.
                    this.ball.speed = 0;
                    this.ball.posY = -this.ballFrames[0].getHeight();
                    this.floorY -= GameConfig.menuScrollStep;
                    this.floorY2 -= GameConfig.menuScrollStep;
                    // Only strips still on screen are lifted; those below the view stay put.
                    for (int i = 0; i < 8; i++) {
                        if (this.obstacles[i].startY < this.screenHeight) {
                            this.obstacles[i].startY -= GameConfig.menuScrollStep;
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        if (this.hazards[i].startY < this.screenHeight) {
                            this.hazards[i].startY -= GameConfig.menuScrollStep;
                        }
                    }
                    scrollWorld();
                    // roadOffset starts at screenHeight, so this fires once the menu has been
                    // lifted a full screen back into place.
                    if (this.roadOffset < 0) {
                        startLevel();
                    }
                }
            } else {
                if (GameConfig.state == 0) {
                    this.softKeyHeld = false;
                }
                updateBallFall();
            }
            // Drawn in every shared state. During play scrollWorld keeps lifting it and the
            // buttons, which is how the menu slides away when a game starts.
            g.drawImage(this.menuBackground, 0, this.menuBackgroundY, 0);
            g.drawImage(this.playButtons[0], (this.screenWidth / 2) - (this.playButtons[0].getWidth() / 2), this.playButtonY - 25, 0);
            g.drawImage(this.scoreButtons[0], (this.screenWidth / 2) - (this.scoreButtons[0].getWidth() / 2), this.scoreButtonY - 25, 0);
            g.drawImage(this.helpButtons[0], (this.screenWidth / 2) - (this.helpButtons[0].getWidth() / 2), this.helpButtonY - 22, 0);
            g.drawImage(this.aboutButtons[0], (this.screenWidth / 2) - (this.aboutButtons[0].getWidth() / 2), this.aboutButtonY - 25, 0);
            g.drawImage(this.exitButtons[0], (this.screenWidth / 2) - (this.exitButtons[0].getWidth() / 2), this.exitButtonY - 25, 0);
            // The highlighted entry is drawn again in its pressed image at the same place, using
            // the normal image's width for x.
            switch (this.menuSelection) {
                case 1:
                    g.drawImage(this.playButtons[1], (this.screenWidth / 2) - (this.playButtons[0].getWidth() / 2), this.playButtonY - 25, 0);
                    break;
                case 2:
                    g.drawImage(this.scoreButtons[1], (this.screenWidth / 2) - (this.scoreButtons[0].getWidth() / 2), this.scoreButtonY - 25, 0);
                    break;
                case 3:
                    g.drawImage(this.helpButtons[1], (this.screenWidth / 2) - (this.helpButtons[0].getWidth() / 2), this.helpButtonY - 22, 0);
                    break;
                case 4:
                    g.drawImage(this.aboutButtons[1], (this.screenWidth / 2) - (this.aboutButtons[0].getWidth() / 2), this.aboutButtonY - 25, 0);
                    break;
                case 5:
                    g.drawImage(this.exitButtons[1], (this.screenWidth / 2) - (this.exitButtons[0].getWidth() / 2), this.exitButtonY - 25, 0);
                    break;
            }
            // Each strip is two pieces: the left ends at startX and the right starts at startX +
            // gapWidth. A clock, when present, is centred in the gap.
            for (int i = 0; i < 8; i++) {
                // Strips still below the view are not drawn.
                if (this.obstacles[i].startY < this.screenHeight) {
                    g.drawImage(this.obstacleImage, this.obstacles[i].startX - this.obstacleImage.getWidth(), this.obstacles[i].startY, 0);
                    g.drawImage(this.obstacleImage, this.obstacles[i].startX + GameConfig.gapWidth, this.obstacles[i].startY, 0);
                    g.drawImage(this.obstacleImage, this.obstacles[i].startX + GameConfig.gapWidth, this.obstacles[i].startY, 0);
                    if (this.obstacles[i].clock == 0 || this.obstacles[i].clock == 1) {
                        g.drawImage(this.clockIcons[this.obstacles[i].clock], this.obstacles[i].startX + ((GameConfig.gapWidth - this.clockIcons[0].getWidth()) / 2), this.obstacles[i].startY, 0);
                    }
                }
            }
            // Bounce frames while in the air, rolling frames while riding a strip.
            if (!this.ball.rolling) {
                g.drawImage(this.characterFrames[this.ball.timer % 4], this.ball.posX, this.ball.posY, 0);
            } else {
                g.drawImage(this.ballFrames[this.wheelFrame % 4], this.ball.posX, this.ball.posY, 0);
            }
            // Drawn every frame; while hidden it sits at -screenHeight, fully above the view.
            g.drawImage(this.speedButtons[this.bonusItem.timer % 2], this.bonusItem.posX, this.bonusItem.posY, 0);
            if (GameConfig.state == 3) {
                // Reloaded every frame, so a score saved on the game-over screen shows at once.
                this.currentScore = loadHighScore();
                g.drawImage(this.backgroundImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.menuBackground, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.scoreBoxImage, (this.screenWidth - this.scoreBoxImage.getWidth()) / 2, (this.screenHeight / 2) + ((this.screenHeight / 2 - this.scoreBoxImage.getHeight()) / 2) - 60, 0);
                // shift the number left by five pixels for each extra digit
                int score = this.currentScore;
                // The digit count is the first power of ten that leaves the value unchanged.
                // Example: 347 % 10 is 7 and % 100 is 47, but % 1000 is 347, so three digits and x
                // = 64 - 10 = 54. Values of 100000 or more match no branch and are not drawn.
                if (this.currentScore % 10 == score) {
                    drawScore(g, this.currentScore, this.referenceWidth / 2, this.referenceHeight / 2);
                } else if (this.currentScore % 100 == score) {
                    drawScore(g, this.currentScore, this.referenceWidth / 2 - 5, this.referenceHeight / 2);
                } else if (this.currentScore % 1000 == score) {
                    drawScore(g, this.currentScore, this.referenceWidth / 2 - 10, this.referenceHeight / 2);
                } else if (this.currentScore % 10000 == score) {
                    drawScore(g, this.currentScore, this.referenceWidth / 2 - 15, this.referenceHeight / 2);
                } else if (this.currentScore % 100000 == score) {
                    drawScore(g, this.currentScore, this.referenceWidth / 2 - 20, this.referenceHeight / 2);
                }
            }
            if (GameConfig.state == 2) {
                // Runs on every game-over frame. The first frame saves a better score; after that
                // loadHighScore returns the same value, the test fails and nothing more is
                // written.
                String scoreText = new StringBuffer().append(this.sessionScore).toString();
                if (this.sessionScore > loadHighScore()) {
                    // The store is emptied first, so it holds a single record with the best score.
                    clearHighScore();
                    saveScore(scoreText);
                }
                g.drawImage(this.backgroundImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.menuBackground, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.gameOverImage, (this.screenWidth - this.scoreBoxImage.getWidth()) / 2, (this.screenHeight / 2) + ((this.screenHeight / 2 - this.scoreBoxImage.getHeight()) / 2) - 60, 0);
                int score = this.sessionScore;
                if (this.sessionScore % 10 == score) {
                    // Ten pixels lower than on the scores screen, with the same digit-count shift.
                    drawScore(g, this.sessionScore, this.referenceWidth / 2, (this.referenceHeight / 2) + 10);
                } else if (this.sessionScore % 100 == score) {
                    drawScore(g, this.sessionScore, this.referenceWidth / 2 - 5, (this.referenceHeight / 2) + 10);
                } else if (this.sessionScore % 1000 == score) {
                    drawScore(g, this.sessionScore, this.referenceWidth / 2 - 10, (this.referenceHeight / 2) + 10);
                } else if (this.sessionScore % 10000 == score) {
                    drawScore(g, this.sessionScore, this.referenceWidth / 2 - 15, (this.referenceHeight / 2) + 10);
                } else if (this.sessionScore % 100000 == score) {
                    drawScore(g, this.sessionScore, this.referenceWidth / 2 - 20, (this.referenceHeight / 2) + 10);
                }
            }
            if (GameConfig.state == 7) {
                g.drawImage(this.backgroundImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.aboutScreen, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (GameConfig.state == 8) {
                g.drawImage(this.backgroundImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.helpScreen, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Home button in play, pause, game over, scores, about and help; not on the menu or
            // during the return scroll.
            if (GameConfig.state == 14 || GameConfig.state == 3 || GameConfig.state == 1 || GameConfig.state == 2 || GameConfig.state == 7 || GameConfig.state == 8) {
                g.drawImage(this.homeButtons[0], this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), 0);
            }
            switch (this.homeHover) {
                case 1:
                    g.drawImage(this.homeButtons[1], this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), 0);
                    break;
            }
            // HUD only during play and pause: the score digits start 8 px right of the label and
            // are centred on y 10.
            if (GameConfig.state == 14 || GameConfig.state == 1) {
                g.drawImage(this.scoreHud, 0, 0, 0);
                drawScore(g, this.sessionScore, this.scoreHud.getWidth() + 8, 10);
                g.drawImage(this.pauseButtons[0], 0, this.screenHeight - this.pauseButtons[0].getHeight(), 0);
                if (this.paused) {
                    g.drawImage(this.pauseButtons[0], 0, this.screenHeight - this.pauseButtons[0].getHeight(), 0);
                } else {
                    g.drawImage(this.pauseButtons[1], 0, this.screenHeight - this.pauseButtons[1].getHeight(), 0);
                }
            }
            // Sound icon on menu, play, pause and game over; index 1 when sound is off.
            if (GameConfig.state == 14 || GameConfig.state == 2 || GameConfig.state == 1 || GameConfig.state == 0) {
                if (this.soundOff) {
                    g.drawImage(this.soundButtons[1], this.screenWidth - this.soundButtons[0].getWidth(), 0, 0);
                } else {
                    g.drawImage(this.soundButtons[0], this.screenWidth - this.soundButtons[0].getWidth(), 0, 0);
                }
            }
        }
    }

    /**
     * Opens the store, loads every image and both players, builds the level and then sets state 12
     * so the first frame shows the splash. resetGame must run before that assignment because
     * startLevel sets state 0.
     */
    public BounceGameCanvas(MIDlet midlet2) {
        this.softKeyHeld = false;
        this.splashFrames = 0;
        this.elapsedTimer = new ElapsedTimer();
        this.midlet = midlet2;
        try {
            // true creates db1 when it is missing.
            this.recordStore = RecordStore.openRecordStore("db1", true);
        } catch (Exception e) {
        }
        setFullScreenMode(true);
        this.screenWidth = 128;
        this.referenceWidth = 128;
        this.screenHeight = 160;
        this.referenceHeight = 160;
        // All loads share one try: the first failure skips every later load, leaving those fields
        // null, and is only printed.
        try {
              this.actionButtons = new Image[2];
              this.actionButtons[0] = Image.createImage("/h0.png");
              this.actionButtons[1] = Image.createImage("/h1.png");
              this.tapImage = Image.createImage("/tap.png");
              this.titleImage = Image.createImage("/splash.jpg");
              this.aboutButtons = new Image[2];
              this.aboutButtons[0] = Image.createImage("/aboutusde.png");
              this.aboutButtons[1] = Image.createImage("/aboutus.png");
              this.helpButtons = new Image[2];
              this.helpButtons[0] = Image.createImage("/helpde.png");
              this.helpButtons[1] = Image.createImage("/helpse.png");

              this.aboutScreen = Image.createImage("/240_about.jpg");
              this.helpScreen = Image.createImage("/240_help.jpg");

              this.digitFont = Image.createImage("/fontstrip.png");
              this.scoreHud = Image.createImage("/dscore.png");
              this.backgroundImage = Image.createImage("/bg.jpg");
              this.menuBackground = Image.createImage("/menu.jpg");
              this.obstacleImage = Image.createImage("/strip.png");
              this.ballFrames = new Image[4];
              this.characterFrames = new Image[4];
              this.ballFrames[0] = Image.createImage("/b1.png");
              this.ballFrames[1] = Image.createImage("/b2.png");
              this.ballFrames[2] = Image.createImage("/b3.png");
              this.ballFrames[3] = Image.createImage("/b4.png");
              this.characterFrames[0] = Image.createImage("/a0.png");
              this.characterFrames[1] = Image.createImage("/a1.png");
              this.characterFrames[2] = Image.createImage("/a2.png");
              this.characterFrames[3] = Image.createImage("/a3.png");

              this.playButtons = new Image[2];
              this.playButtons[0] = Image.createImage("/play.png");
              this.playButtons[1] = Image.createImage("/play_1.png");
              this.scoreButtons = new Image[2];
              this.scoreButtons[0] = Image.createImage("/scored.png");
              this.scoreButtons[1] = Image.createImage("/scorese.png");
              this.exitButtons = new Image[2];
              this.exitButtons[0] = Image.createImage("/exitde.png");
              this.exitButtons[1] = Image.createImage("/exitse.png");
              this.homeButtons = new Image[2];
              this.homeButtons[0] = Image.createImage("/homed.png");
              this.homeButtons[1] = Image.createImage("/homese.png");

              this.soundButtons = new Image[2];
              this.soundButtons[0] = Image.createImage("/soundon.png");
              this.soundButtons[1] = Image.createImage("/soundoff.png");

              this.clockIcons = new Image[2];
              this.clockIcons[0] = Image.createImage("/greenclock.png");
              this.clockIcons[1] = Image.createImage("/redclock.png");
              this.speedButtons = new Image[2];
              this.speedButtons[0] = Image.createImage("/speedup.png");
              this.speedButtons[1] = Image.createImage("/speeddown.png");

              this.scoreBoxImage = Image.createImage("/scorebox2.jpg");
              this.gameOverImage = Image.createImage("/gameover.jpg");

              this.pauseButtons = new Image[2];
              this.pauseButtons[0] = Image.createImage("/play.png");
              this.pauseButtons[1] = Image.createImage("/pouse.png");
              this.splashImage = Image.createImage("/gameneeti.jpg");

              // Players are created here but are realized and started only when a sound plays.
              bounceSound = Manager.createPlayer(getClass().getResourceAsStream("/bounce.mp3"), "audio/mpeg");

              takingSound = Manager.createPlayer(getClass().getResourceAsStream("/taking.mp3"), "audio/mpeg");
        } catch (Exception e2) {
            System.out.println(new StringBuffer("_________________________________").append(e2).toString());
        }
        resetGame();
        GameConfig.state = 12;
        System.out.println("123135646");
        this.elapsedTimer.start();
        System.out.println(new StringBuffer("______").append(loadHighScore()).toString());
    }

    /**
     * Reads every record in id order, growing the buffer when a record is larger than it, and
     * parses each as a decimal string; the last one read wins. Any failure, such as a missing
     * store or text that is not a number, ends the loop and returns the previous value. Record ids
     * start at 1 in RMS.
     */
    private int loadHighScore() {
        try {
            byte[] bArr = new byte[5];
            for (int i = 1; i <= this.recordStore.getNumRecords(); i++) {
                if (this.recordStore.getRecordSize(i) > bArr.length) {
                    bArr = new byte[this.recordStore.getRecordSize(i)];
                }
                int record = this.recordStore.getRecord(i, bArr, 0);
                this.highScore = Integer.parseInt(new String(bArr, 0, record));
            }
        } catch (Exception e) {
        }
        return this.highScore;
    }

    /**
     * Closes, deletes and reopens db1 so that it is empty before the new best score is added.
     * listRecordStores returns null when the suite has no stores, and then nothing is done.
     * Failures are ignored.
     */
    private void clearHighScore() {
        if (RecordStore.listRecordStores() != null) {
            try {
                this.recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("db1");
                this.recordStore = RecordStore.openRecordStore("db1", true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds the text as a new record in the platform's default encoding; digits are single bytes
     * there, so loadHighScore can parse them back. Errors are ignored.
     */
    private void saveScore(String str) {
        byte[] bytes = str.getBytes();
        try {
            this.recordStore.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {
        }
    }

    /**
     * Creates fresh ball, banner and strip objects, then lays out the level through startLevel,
     * which ends in state 0. With the width fixed at 128 neither multiplier branch runs, so
     * GameConfig.multiplier keeps its current value.
     */
    private void resetGame() {
        if (this.screenWidth > 300) {
            GameConfig.multiplier = 3;
        }
        if (this.screenWidth > 400) {
            GameConfig.multiplier = 4;
        }
        this.bounceLimit = this.screenHeight / 2;
        this.ball = new PlayerState();
        this.bonusItem = new PlayerState();
        this.obstacles = new StartRecord[8];
        this.roadOffset = 0;
        for (int i = 0; i < 8; i++) {
            this.obstacles[i] = new StartRecord();
        }
        this.hazards = new StartRecord[5];
        for (int i = 0; i < 5; i++) {
            this.hazards[i] = new StartRecord();
        }
        // Blocks the menu's exit tap until the first menu frame has run.
        this.justReset = true;
        startLevel();
    }

    /**
     * Plays the bounce sound unless sound is off, in which case it stops it. realize, prefetch and
     * start are ignored on a player already in or past those states, so a bounce during the
     * previous sound does not restart it. All errors are dropped.
     */
    private void playBounceSound() {
        try {
            if (this.musicOff != 0) {
                bounceSound.stop();
                return;
            }
            if (bounceSound == null) {
                return;
            }
            bounceSound.realize();
            bounceSound.prefetch();
            bounceSound.start();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the level and menu layout and always ends in state 0. Callers wanting another state
     * must set it afterwards. GameConfig.stripSpacing is 80 px on a 160 px screen.
     */
    private void startLevel() {
        // 80 on the 160 px layout; it sets the base distance between consecutive strips.
        GameConfig.stripSpacing = this.screenHeight / 2;
        // 50 marks no clock effect, so scrollSpeed resets to 2 on the next play frame.
        this.speedTimer = 50;
        // Puts the menu bounce line a ball height plus 5 px above the bottom of the centred menu
        // image: half the canvas height plus half the menu height, minus both.
        this.bounceLimit = ((getHeight() / 2) + (this.menuBackground.getHeight() / 2)) - this.ballFrames[2].getHeight() - 5;
        // The ball starts at x 49 (128 / 3 + 7) and y 80, still and not rolling; pressing play
        // lets it fall from there.
        this.ball.reset((this.screenWidth / 3) + 7, this.screenHeight / 2, 0, false);
        // Banner centred across the screen and parked one screen above the view.
        this.bonusItem.reset((this.screenWidth - this.speedButtons[0].getWidth()) / 2, -this.screenHeight, 0, false);
        // The gap is twice the ball width, so a centred ball has half a ball width to spare on
        // each side.
        GameConfig.gapWidth = this.ballFrames[0].getWidth() << 1;
        this.floorY = this.screenHeight;
        this.floorY2 = this.screenHeight + this.floorY;
        // All strips start below the screen and scroll up into view, one stripSpacing apart.
        int stripY = this.screenHeight + (this.obstacleImage.getHeight() / 2);
        for (int i = 0; i < 8; i++) {
            // Math.abs is applied after %, so the result stays in 0 to width - gapWidth - 1 and the
            // whole gap stays on screen. nextInt() % n always lies strictly between -n and n, so
            // abs cannot overflow here.
            int stripX = Math.abs(this.random.nextInt() % (this.screenWidth - GameConfig.gapWidth));
            // 0 and 1 pick a clock icon, 20 means the strip carries none
            int clock = 20;
            // Roughly one strip in fifteen gets a clock: those whose x is 0, 15, 30 and so on.
            if (stripX % 15 == 0) {
                // Either colour, picked evenly.
                clock = Math.abs(this.random.nextInt() % 2) == 0 ? 1 : 0;
            }
            this.obstacles[i].assign(stripX, stripY, clock, false);
            // Example: with a 10 px strip image, strips start at y 165, 245, 325 and so on, 80
            // apart.
            stripY += GameConfig.stripSpacing;
        }
        int hazardY = this.screenHeight;
        // Each hazard lies 50 to 102 px below the one before (160 / 3 is 53, so the random part is
        // 0 to 52), at x 0 to 77.
        for (int i = 0; i < 5; i++) {
            hazardY += Math.abs(this.random.nextInt() % (this.screenHeight / 3)) + 50;
            int hazardX = Math.abs(this.random.nextInt() % (this.screenWidth - 50));
            // This value is drawn and dropped, which shifts every later random result.
            this.random.nextInt();
            this.hazards[i].assign(hazardX, hazardY, 20, false);
        }
        // Buttons stack upward from the bottom, one button height apart: with 20 px buttons exit
        // is at 140, about 120, help 100, score 80 and play 60, before paint's 25 px lift.
        int height2 = this.playButtons[1].getHeight();
        int height3 = this.playButtons[1].getHeight();
        this.playButtonY = (this.screenHeight - height2) - (height3 << 2);
        this.scoreButtonY = (this.screenHeight - height2) - (height3 * 3);
        this.helpButtonY = (this.screenHeight - height2) - (height3 << 1);
        this.exitButtonY = this.screenHeight - height2;
        this.aboutButtonY = (this.screenHeight - height2) - height3;
        this.menuHover = 0;
        this.exitHover = 0;
        this.soundHover = 0;
        this.scoreHover = 0;
        this.playHover = 0;
        this.homeHover = 0;
        this.sessionScore = 0;
        this.menuBackgroundY = 0;
        this.roadOffset = 0;
        this.frameCount = 0;
        // A game paused before going home must not start paused again.
        this.paused = false;
        GameConfig.state = 0;
    }

    /**
     * Lifts the menu and buttons GameConfig.menuScrollStep px a frame. roadOffset tracks the same
     * shift, so state 4 knows when the menu is back in place.
     */
    private void scrollWorld() {
        // Also runs on every play frame, so during a game these values keep dropping below zero;
        // startLevel and resetAfterCrash set them back.
        this.menuBackgroundY -= GameConfig.menuScrollStep;
        this.playButtonY -= GameConfig.menuScrollStep;
        this.scoreButtonY -= GameConfig.menuScrollStep;
        this.helpButtonY -= GameConfig.menuScrollStep;
        this.exitButtonY -= GameConfig.menuScrollStep;
        this.aboutButtonY -= GameConfig.menuScrollStep;
        this.roadOffset -= GameConfig.menuScrollStep;
    }

    /**
     * Places the menu one screen below the view and its buttons lower still. State 4 then scrolls
     * them up until roadOffset drops below 0, which takes screenHeight / menuScrollStep frames, and
     * startLevel takes over.
     */
    private void resetAfterCrash() {
        // Same stacking as startLevel, one screen lower. Only the layout and state change here;
        // the strips, ball and score are rebuilt later by startLevel.
        int height = this.playButtons[1].getHeight();
        int height2 = this.playButtons[1].getHeight();
        this.playButtonY = (this.screenHeight * 2) - height - (height2 << 2);
        this.scoreButtonY = (this.screenHeight * 2) - height - (height2 * 3);
        this.helpButtonY = (this.screenHeight * 2) - height - (height2 << 1);
        this.aboutButtonY = (this.screenHeight * 2) - height - height2;
        this.exitButtonY = (this.screenHeight * 2) - height;
        this.menuBackgroundY = this.screenHeight;
        this.roadOffset = this.menuBackgroundY;
        this.exitHover = 0;
        this.soundHover = 0;
        this.scoreHover = 0;
        this.playHover = 0;
        this.homeHover = 0;
        GameConfig.state = 4;
    }

    /**
     * Simple gravity for the title and menu screens: speed grows by 1 each frame and is added to
     * posY. On reaching the bounce line the ball is snapped onto it. It is then relaunched at
     * GameConfig.bounceSpeed, or -9 on the title. -9 climbs 9 + 8 + … + 1 = 45 px before falling
     * again.
     */
    private void updateBallFall() {
        this.frameCount++;
        // Any menu or title frame ends the exit-tap block set by resetGame.
        this.justReset = false;
        // Bounce frames advance every third frame up to frame 3, where they hold until the next
        // bounce.
        if (this.ball.timer < 3) {
            if (this.frameCount % 3 == 0) {
                this.ball.timer++;
            }
        }
        this.ball.rolling = false;
        this.ball.posY += this.ball.speed;
        this.ball.speed++;
        // Once the ball has passed the line it is put back on it, so it never ends a frame below
        // the line whatever its speed.
        if (this.ball.posY > this.bounceLimit - this.ballFrames[0].getWidth()) {
            this.ball.timer = 0;
            if (GameConfig.state != 5) {
                this.ball.speed = GameConfig.bounceSpeed;
            } else {
                this.ball.speed = -9;
                // Title only: lowers the line to 10 px above the bottom; startLevel sets it back
                // for the menu.
                this.bounceLimit = this.screenHeight - 10;
            }
            this.ball.posY = this.bounceLimit - this.ballFrames[0].getWidth();
            playBounceSound();
        }
    }

    /**
     * Draws an int digit by digit from the font strip. Each cell is width / 10 wide; digit d is
     * cut from x = d × width / 10 and drawn centred at x + i × cell, y. Example: with a 100 px
     * strip, 47 at x 54 draws the 4 cell (from 40) centred at 54 and the 7 cell (from 70) centred
     * at 64.
     */
    private void drawScore(Graphics graphics, int value, int x, int y) {
        // The sign is dropped, since only digit cells can be drawn.
        if (value < 0) {
            value = -value;
        }
        String digits = new StringBuffer().append(value).toString();
        // the font strip holds the ten digits side by side
        for (int i = 0; i < digits.length(); i++) {
            char digit = digits.charAt(i);
            // Multiplying before dividing rounds the cell offset only once when the strip width is
            // not a multiple of 10.
            graphics.drawRegion(this.digitFont, (digit - '0') * this.digitFont.getWidth() / 10, 0, this.digitFont.getWidth() / 10, this.digitFont.getHeight(), Sprite.TRANS_NONE, x + i * this.digitFont.getWidth() / 10, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Touch-down only marks things: it toggles sound, toggles pause, and highlights the menu entry
     * or home button under the finger. Acting on a button waits for pointerReleased, which clears
     * the highlight.
     */
    public final void pointerPressed(int x, int y) {
        if (GameConfig.state != 1 && GameConfig.state != 3 && GameConfig.state != 2 && GameConfig.state != 7 && GameConfig.state != 8) {
            this.softKeyHeld = false;
        } else {
            this.softKeyHeld = true;
        }
        // The sound hit box starts 5 px left of where the icon is drawn and uses the icon's size;
        // repaint shows the new icon without waiting for the next frame.
        if ((GameConfig.state == 0 || GameConfig.state == 1 || GameConfig.state == 3 || GameConfig.state == 2 || GameConfig.state == 14) && isPointInRect(x, y, (this.screenWidth - this.soundButtons[0].getWidth()) - 5, 0, this.soundButtons[0].getWidth(), this.soundButtons[0].getHeight())) {
            if (!this.soundOff) {
                this.soundOff = true;
                this.musicOff = 1;
                repaint();
            } else {
                this.soundOff = false;
                this.musicOff = 0;
                repaint();
            }
        }
        // Touching the pause corner flips paused; resuming also sets state 1, so a game paused by
        // hideNotify in state 14 resumes by touch.
        if ((GameConfig.state == 1 || GameConfig.state == 14) && isPointInRect(x, y, 0, this.screenHeight - this.pauseButtons[0].getHeight(), this.pauseButtons[0].getWidth(), this.screenHeight - this.pauseButtons[0].getHeight())) {
            if (this.paused) {
                this.paused = false;
                GameConfig.state = 1;
            } else {
                this.paused = true;
            }
        }
        switch (GameConfig.state) {
            case 0:
                if (GameConfig.state != 7 || GameConfig.state != 8) {
                    // Press positions mirror paint: x centred on the 128 px layout and y lifted 25
                    // px.
                    if (isPointInRect(x, y, (this.screenWidth / 2) - (this.playButtons[0].getWidth() / 2), this.playButtonY - 25, this.playButtons[0].getWidth(), this.playButtons[0].getHeight())) {
                        this.menuSelection = 1;
                    } else {
                        this.playHover = 0;
                    }
                    if (isPointInRect(x, y, (this.screenWidth / 2) - (this.scoreButtons[0].getWidth() / 2), this.scoreButtonY - 25, this.scoreButtons[0].getWidth(), this.scoreButtons[0].getHeight())) {
                        this.menuSelection = 2;
                    } else {
                        this.scoreHover = 0;
                    }
                    if (isPointInRect(x, y, (this.screenWidth / 2) - (this.exitButtons[0].getWidth() / 2), this.exitButtonY - 25, this.exitButtons[0].getWidth(), this.exitButtons[0].getHeight())) {
                        this.menuSelection = 5;
                    } else {
                        this.exitHover = 0;
                    }
                    if (isPointInRect(x, y, (this.screenWidth / 2) - (this.helpButtons[0].getWidth() / 2), this.helpButtonY - 22, this.scoreButtons[0].getWidth(), this.scoreButtons[0].getHeight())) {
                        this.menuSelection = 3;
                    }
                    if (isPointInRect(x, y, (this.screenWidth / 2) - (this.aboutButtons[0].getWidth() / 2), this.aboutButtonY - 25, this.aboutButtons[0].getWidth(), this.aboutButtons[0].getHeight())) {
                        this.menuSelection = 4;
                    }
                }
                return;
            // Home button highlight while the finger is on it.
            case 14:
            case 1:
                if (isPointInRect(x, y, this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), this.homeButtons[0].getWidth(), this.homeButtons[0].getHeight())) {
                    this.homeHover = 1;
                    return;
                }
                this.homeHover = 0;
                return;
            case 2:
                if (isPointInRect(x, y, this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), this.homeButtons[0].getWidth(), this.homeButtons[0].getHeight())) {
                    this.homeHover = 1;
                    return;
                }
                this.homeHover = 0;
                return;
            case 3:
                if (isPointInRect(x, y, this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), this.homeButtons[0].getWidth(), this.homeButtons[0].getHeight())) {
                    this.homeHover = 1;
                    return;
                }
                this.homeHover = 0;
                return;
            case 7:
                if (isPointInRect(x, y, this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), this.homeButtons[0].getWidth(), this.homeButtons[0].getHeight())) {
                    this.homeHover = 1;
                    return;
                }
                this.homeHover = 0;
                return;
            case 8:
                if (isPointInRect(x, y, this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), this.homeButtons[0].getWidth(), this.homeButtons[0].getHeight())) {
                    this.homeHover = 1;
                    return;
                }
                this.homeHover = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Acts on touch-up: clears highlights, steers in play, and on the menu, title and info screens
     * runs the button under the finger. Buttons are tested against their drawn positions, so a
     * touch that slides off a button before release does nothing.
     */
    public final void pointerReleased(int x, int y) {
        // Highlights end with the touch, whatever the state.
        this.menuSelection = 0;
        this.homeHover = 0;
        if (GameConfig.state == 1) {
            // left half of the screen steers one way, right half the other
            if (isPointInRect(x, y, 0, 0, this.referenceWidth / 2, this.referenceHeight)) {
                // The left half steers left (+1) and the right half steers right (-1). A release
                // on the exact middle column or a screen edge matches neither, because
                // isPointInRect excludes edges.
                this.steerDirection = 1.0f;
            } else if (isPointInRect(x, y, this.referenceWidth / 2, 0, this.referenceWidth / 2, this.referenceHeight)) {
                this.steerDirection = -1.0f;
            }
        }
        switch (GameConfig.state) {
            case 0:
                if (GameConfig.state == 7 && GameConfig.state == 8) {
                    return;
                }
                if (isPointInRect(x, y, (this.screenWidth / 2) - (this.playButtons[0].getWidth() / 2), this.playButtonY - 25, this.playButtons[0].getWidth(), this.playButtons[0].getHeight())) {
                    this.menuSelection = 0;
                    // Play only switches state; the level was already built by startLevel when the
                    // menu was entered.
                    GameConfig.state = 1;
                }
                if (isPointInRect(x, y, (this.screenWidth - (this.screenWidth / 2)) - (this.scoreButtons[0].getWidth() / 2), this.scoreButtonY - 25, this.scoreButtons[0].getWidth(), this.scoreButtons[0].getHeight())) {
                    this.menuSelection = 0;
                    GameConfig.state = 3;
                }
                if (GameConfig.state != 7 && GameConfig.state != 8 && GameConfig.state != 3
                        && isPointInRect(x, y, (this.screenWidth / 2) - (this.exitButtons[0].getWidth() / 2), this.exitButtonY - 25, this.exitButtons[0].getWidth(), this.exitButtons[0].getHeight())) {
                    // Exit runs once: it is ignored until the first menu frame clears justReset,
                    // and again once the end flow has started.
                    this.menuSelection = 0;
                    if (!this.justReset) {
                        vservMidlet = this.midlet;
                        if (isEndInstanceRunning) {
                            return;
                        }
                        isEndInstanceRunning = true;
                        // The settings table and MIDlet go to the end-of-app manager's showAtEnd;
                        // the values are passed as they stand.
                        configHashTable = new Hashtable();
                        configHashTable.put("staticAdOnlyOnFailure", "false");
                        configHashTable.put("viewMandatory", "true");
                        configHashTable.put("zoneId", "YOUR_ZONE_ID");
                        configHashTable.put("showAt", "both");
                        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                        configHashTable.put("staticAdPosition", "0");
                        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                        configHashTable.put("showAds", "true");
                        new VservManager(vservMidlet, configHashTable).showAtEnd();
                        return;
                    }
                }
                if (isPointInRect(x, y, (this.screenWidth / 2) - (this.helpButtons[0].getWidth() / 2), this.helpButtonY - 22, this.helpButtons[0].getWidth(), this.helpButtons[0].getHeight())) {
                    this.menuSelection = 0;
                    GameConfig.state = 8;
                }
                if (isPointInRect(x, y, (this.screenWidth / 2) - (this.aboutButtons[0].getWidth() / 2), this.aboutButtonY - 25, this.aboutButtons[0].getWidth(), this.aboutButtons[0].getHeight())) {
                    this.menuSelection = 0;
                    GameConfig.state = 7;
                    return;
                }
                return;
            case 14:
            case 1:
                if (isPointInRect(x, y, this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), this.homeButtons[0].getWidth(), this.homeButtons[0].getHeight())) {
                    this.homeHover = 0;
                    this.menuSelection = 1;
                    // Home during play or pause rebuilds the level and returns to the menu; the
                    // run's score is not saved.
                    startLevel();
                    this.paused = false;
                    return;
                }
            case 3:
                if (isPointInRect(x, y, this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), this.homeButtons[0].getWidth(), this.homeButtons[0].getHeight())) {
                    this.homeHover = 0;
                    this.menuSelection = 1;
                    startLevel();
                    return;
                }
            case 2:
                if (isPointInRect(x, y, this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), this.homeButtons[0].getWidth(), this.homeButtons[0].getHeight())) {
                    this.homeHover = 0;
                    this.menuSelection = 1;
                    // Home from game over goes through the state 4 scroll instead of jumping
                    // straight to the menu.
                    resetAfterCrash();
                    return;
                }
            case 7:
                if (isPointInRect(x, y, this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), this.homeButtons[0].getWidth(), this.homeButtons[0].getHeight())) {
                    this.homeHover = 0;
                    this.menuSelection = 1;
                    startLevel();
                    return;
                }
                return;
            case 5:
                // Any release leaves the title; resetGame builds a fresh level and ends in state
                // 0.
                GameConfig.state = 0;
                resetGame();
                return;
            case 8:
                if (isPointInRect(x, y, this.screenWidth - this.homeButtons[0].getWidth(), this.screenHeight - this.homeButtons[0].getHeight(), this.homeButtons[0].getWidth(), this.homeButtons[0].getHeight())) {
                    this.homeHover = 0;
                    this.menuSelection = 1;
                    startLevel();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Maps keypad and game-action keys onto the state machine: arrows and FIRE drive the menu, 4,
     * 6, LEFT and RIGHT steer, code -7 returns to the menu, code -6 pauses or resumes, and the
     * star key toggles sound. Key codes are remapped first, so the later tests see the numeric
     * equivalents.
     */
    public final void keyPressed(int keyCode) {
        // letter keys of a QWERTY keypad stand in for the numeric keys
        if (keyCode == 114) {
            keyCode = KEY_NUM1;
        }
        if (keyCode == 116) {
            keyCode = KEY_NUM2;
        }
        if (keyCode == 121) {
            keyCode = KEY_NUM3;
        }
        if (keyCode == 102) {
            keyCode = KEY_NUM4;
        }
        if (keyCode == 103) {
            keyCode = KEY_NUM5;
        }
        if (keyCode == 104) {
            keyCode = KEY_NUM6;
        }
        if (keyCode == 118) {
            keyCode = KEY_NUM7;
        }
        if (keyCode == 98) {
            keyCode = KEY_NUM8;
        }
        if (keyCode == 110) {
            keyCode = KEY_NUM9;
        }
        if (keyCode == 117) {
            keyCode = KEY_STAR;
        }
        if (keyCode == 106) {
            keyCode = KEY_POUND;
        }
        if (keyCode == 109) {
            keyCode = KEY_NUM0;
        }
        // Game actions come from the remapped code, so a remapped key also gets whatever game
        // action the device assigns to that digit.
        int gameAction = getGameAction(keyCode);
        switch (GameConfig.state) {
            case 0:
                switch (gameAction) {
                    // Selection wraps through 1 to 5: UP from none or play goes to exit, DOWN from
                    // none goes to play.
                    case UP:
                        if (this.menuSelection <= 1) {
                            this.menuSelection = 5;
                        } else {
                            this.menuSelection--;
                        }
                        break;
                    case DOWN:
                        if (this.menuSelection == 5) {
                            this.menuSelection = 1;
                        } else {
                            this.menuSelection++;
                        }
                        break;
                    case FIRE:
                        // Each test reads menuSelection after earlier ones may have cleared it to
                        // 0, so only one entry fires.
                        if (this.menuSelection == 1) {
                            GameConfig.state = 1;
                            this.menuSelection = 0;
                        }
                        if (this.menuSelection == 2) {
                            GameConfig.state = 3;
                            this.menuSelection = 0;
                        }
                        if (this.menuSelection == 3) {
                            this.menuSelection = 0;
                            GameConfig.state = 8;
                        }
                        if (this.menuSelection == 4) {
                            this.menuSelection = 0;
                            GameConfig.state = 7;
                        }
                        // Exit uses the same one-time end-of-app flow as the touch path.
                        if (this.menuSelection == 5) {
                            this.menuSelection = 0;
                            vservMidlet = this.midlet;
                            if (isEndInstanceRunning) {
                                return;
                            }
                            isEndInstanceRunning = true;
                            configHashTable = new Hashtable();
                            configHashTable.put("staticAdOnlyOnFailure", "false");
                            configHashTable.put("viewMandatory", "true");
                            configHashTable.put("zoneId", "YOUR_ZONE_ID");
                            configHashTable.put("showAt", "both");
                            configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                            configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                            configHashTable.put("staticAdPosition", "0");
                            configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                            configHashTable.put("showAds", "true");
                            new VservManager(vservMidlet, configHashTable).showAtEnd();
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (keyCode) {
                    // As with taps, the direction persists until another steering input.
                    case KEY_NUM4:
                        this.steerDirection = 1.0f;
                        break;
                    case KEY_NUM6:
                        this.steerDirection = -1.0f;
                        break;
                }
                switch (gameAction) {
                    case LEFT:
                        this.steerDirection = 1.0f;
                        break;
                    case RIGHT:
                        this.steerDirection = -1.0f;
                        break;
                }
                if (keyCode == -7) {
                    this.softKeyHeld = false;
                    this.menuSelection = 1;
                    startLevel();
                    GameConfig.state = 0;
                }
                // -6 pauses into state 14; in state 14 the same code resumes.
                if (keyCode == -6) {
                    this.paused = true;
                    GameConfig.state = 14;
                }
                break;
            case 2:
                // From game over, -7 starts the scroll back to the menu.
                if (keyCode == -7) {
                    this.menuSelection = 1;
                    resetAfterCrash();
                }
                break;
            case 3:
                if (keyCode == -7) {
                    this.menuSelection = 1;
                    startLevel();
                    GameConfig.state = 0;
                }
                break;
            // Any key leaves the title.
            case 5:
                GameConfig.state = 0;
                resetGame();
                break;
            case 7:
                if (keyCode == -7) {
                    this.menuSelection = 1;
                    startLevel();
                    GameConfig.state = 0;
                }
                break;
            case 8:
                if (keyCode == -7) {
                    this.menuSelection = 1;
                    startLevel();
                    GameConfig.state = 0;
                }
                break;
            // States 9 and 10 are handled only here: -7 rebuilds the level in 9 and starts the end
            // flow in 10.
            case 9:
            case 10:
                if (keyCode == -7) {
                    if (GameConfig.state == 9) {
                        resetGame();
                    }
                    if (GameConfig.state == 10) {
                        vservMidlet = this.midlet;
                        if (isEndInstanceRunning) {
                            return;
                        }
                        isEndInstanceRunning = true;
                        configHashTable = new Hashtable();
                        configHashTable.put("staticAdOnlyOnFailure", "false");
                        configHashTable.put("viewMandatory", "true");
                        configHashTable.put("zoneId", "YOUR_ZONE_ID");
                        configHashTable.put("showAt", "both");
                        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                        configHashTable.put("staticAdPosition", "0");
                        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                        configHashTable.put("showAds", "true");
                        new VservManager(vservMidlet, configHashTable).showAtEnd();
                        return;
                    }
                }
                break;
            case 14:
                if (keyCode == -6) {
                    this.paused = false;
                    GameConfig.state = 1;
                }
                if (keyCode == -7) {
                    this.menuSelection = 1;
                    startLevel();
                    GameConfig.state = 0;
                }
                break;
            default:
                break;
        }
        // Star toggles both sound flags on the menu, in play, in pause and on game over.
        if ((GameConfig.state == 1 || GameConfig.state == 0 || GameConfig.state == 2 || GameConfig.state == 14) && keyCode == KEY_STAR) {
            if (!this.soundOff) {
                this.soundOff = true;
                this.musicOff = 1;
            } else {
                this.soundOff = false;
                this.musicOff = 0;
            }
        }
        // On game over, scores, about and help, -6 flips softKeyHeld: the first press sets it and
        // returns, the next clears it.
        if (keyCode == -6 && (GameConfig.state == 3 || GameConfig.state == 7 || GameConfig.state == 8 || GameConfig.state == 2)) {
            if (!this.softKeyHeld) {
                this.softKeyHeld = true;
                return;
            }
            this.softKeyHeld = false;
        }
    }

    /**
     * One play frame: restore the speed when a clock's time runs out, lift the menu away, advance
     * animation and score, steer, move the banner, move and test each strip, apply gravity and end
     * the run when the ball leaves the view. Strip tests run before gravity, so a landing snaps
     * the ball onto a strip before its speed is used.
     */
    private void updateGame() {
        // A clock's effect lasts 50 speedTimer ticks, which is 250 play frames and at least 12.5 s
        // at the 50 ms frame sleep.
        if (this.speedTimer >= 50) {
            this.scrollSpeed = 2;
        }
        // Strips rise 4 px a frame normally, 8 after a green clock and 2 after a red one.
        int fallStep = this.scrollSpeed << 1;
        scrollWorld();
        this.ball.rolling = false;
        this.frameCount++;
        // Every second frame the wheel turns with the steering sign. Going below 0 wraps to 2000,
        // a multiple of 4, so the % 4 index stays non-negative.
        if (this.frameCount % 2 == 0) {
            if (this.steerDirection > 0.0f) {
                this.wheelFrame++;
            } else {
                this.wheelFrame--;
            }
            if (this.wheelFrame < 0) {
                this.wheelFrame = 2000;
            }
        }
        // At most ten points a second at the 50 ms frame sleep.
        if (this.frameCount % 2 == 0) {
            this.sessionScore++;
        }
        if (this.frameCount % 5 == 0) {
            this.speedTimer++;
        }
        // Steering steps are multiplier × scrollSpeed px; the right side is clamped to the screen
        // edge below.
        if (this.ball.posX > 0) {
            if (this.steerDirection > 0.0f) {
                this.ball.posX -= GameConfig.multiplier * this.scrollSpeed;
            }
        }
        if (this.ball.posX < this.screenWidth - this.ballFrames[0].getWidth()) {
            if (this.steerDirection < 0.0f) {
                this.ball.posX += GameConfig.multiplier * this.scrollSpeed;
            }
        }
        if (this.ball.posX > this.screenWidth - this.ballFrames[0].getWidth()) {
            this.ball.posX = this.screenWidth - this.ballFrames[0].getWidth();
        }
        // A shown banner holds still for 51 frames while score counts up, then rises 15 px a
        // frame. From y 80 it takes 16 frames to reach -160, where it stops.
        if (this.bonusItem.posY > -this.screenHeight) {
            if (this.bonusItem.score > 50) {
                this.bonusItem.posY -= 15;
            } else {
                this.bonusItem.score++;
            }
        }
        for (int i = 0; i < 8; i++) {
            this.obstacles[i].startY -= fallStep;
            // The hit boxes sit one pixel above the strip and are pushed outward by the ball
            // radius. With isCircleHit's expansion the ball's centre collides from two radii
            // beyond a piece's outer end up to the gap edge, so the ball passes only while its
            // centre is strictly inside the gap.
            int stripY = this.obstacles[i].startY - 1;
            int radius = this.ballFrames[0].getWidth() / 2;
            int leftStripX = (this.obstacles[i].startX - this.obstacleImage.getWidth()) - radius;
            int rightStripX = (this.obstacles[i].startX + GameConfig.gapWidth) + radius;
            // clock 20 marks a strip with no clock. Resetting it to 20 after a pickup lets each
            // clock be taken only once. Clock 0, the green clock, speeds play up to 4, and 1
            // slows it to 1.
            if (isCircleHit(this.obstacles[i].startX + ((GameConfig.gapWidth - this.clockIcons[0].getWidth()) / 2), this.obstacles[i].startY, this.clockIcons[0].getWidth(), this.clockIcons[0].getHeight(), this.ball.posX + radius, this.ball.posY + radius, radius) && this.obstacles[i].clock != 20) {
                // The banner shows this clock's icon index and restarts its 51-frame hold at
                // mid-screen.
                this.bonusItem.timer = this.obstacles[i].clock;
                this.bonusItem.posY = this.screenHeight / 2;
                this.bonusItem.score = 0;
                if (this.obstacles[i].clock == 0) {
                    this.scrollSpeed = 4;
                } else {
                    this.scrollSpeed = 1;
                }
                // Sound errors are ignored, so the pickup still applies.
                try {
                    if (this.musicOff == 0) {
                        takingSound.realize();
                        takingSound.prefetch();
                        takingSound.start();
                    } else {
                        takingSound.stop();
                    }
                } catch (Exception e) {
                }
                // Restarts the 250-frame timer, so a second clock replaces the first one's effect.
                this.speedTimer = 0;
                this.obstacles[i].clock = 20;
            }
            if (isCircleHit(leftStripX, stripY, this.obstacleImage.getWidth(), this.obstacleImage.getHeight(), this.ball.posX + radius, this.ball.posY + radius, radius) || isCircleHit(rightStripX, stripY, this.obstacleImage.getWidth(), this.obstacleImage.getHeight(), this.ball.posX + radius, this.ball.posY + radius, radius)) {
                // First contact with a strip bounces: speed becomes -(2 × speed) / 3 with Java's
                // truncating division, so falling at -9 gives 6 px upward. Later contacts with the
                // same strip make the ball ride it.
                if (!this.obstacles[i].active) {
                    this.ball.timer = 0;
                    this.obstacles[i].active = true;
                    this.ball.speed = -(this.ball.speed << 1) / 3;
                    playBounceSound();
                } else {
                    this.ball.rolling = true;
                    this.ball.speed = fallStep;
                }
                // Either way the ball is set on the strip's top edge.
                this.ball.posY = this.obstacles[i].startY - this.ballFrames[0].getHeight();
            }
            // A strip is recycled once it is further above the top than the strip image is wide.
            // Its new y follows the strip before it in ring order (strip 7 for strip 0) by
            // stripSpacing plus 0 to 52 px.
            if (this.obstacles[i].startY < (-this.obstacleImage.getWidth())) {
                int stripX = Math.abs(this.random.nextInt() % (this.screenWidth - GameConfig.gapWidth));
                int clock = 20;
                if (stripX % 15 == 0) {
                    clock = Math.abs(this.random.nextInt() % 2) == 0 ? 1 : 0;
                }
                int newY;
                if (i == 0) {
                    newY = this.obstacles[7].startY + Math.abs(this.random.nextInt() % (this.screenHeight / 3)) + GameConfig.stripSpacing;
                } else {
                    newY = this.obstacles[i - 1].startY + Math.abs(this.random.nextInt() % (this.screenHeight / 3)) + GameConfig.stripSpacing;
                }
                this.obstacles[i].assign(stripX, newY, clock, false);
            }
        }
        // Riding keeps speed at fallStep. In the air, a speed still equal to fallStep means the
        // ball has just left a strip, so it is zeroed before gravity and the ball starts falling
        // from rest.
        if (this.ball.rolling) {
            this.ball.speed = fallStep;
        } else {
            if (this.ball.timer < 3) {
                this.ball.timer++;
            }
            if (this.ball.speed == fallStep) {
                this.ball.speed = 0;
            }
            // Gravity: speed, positive upward, loses scrollSpeed each frame, so faster play also
            // falls faster.
            this.ball.speed -= this.scrollSpeed;
            this.ball.posY -= this.ball.speed;
        }
        // Leaving the top or bottom ends the run; the banner is hidden and the game-over frames
        // save the score.
        if (this.ball.posY < (-this.ballFrames[0].getHeight()) || this.ball.posY > this.screenHeight) {
            this.bonusItem.posY = -this.screenHeight;
            this.softKeyHeld = false;
            GameConfig.state = 2;
        }
        this.floorY -= fallStep / 2;
        this.floorY2 -= fallStep / 2;
    }

    /**
     * Frame loop: sleeps 50 ms and then requests a repaint, forever; MIDP may merge repaint
     * requests when paint runs slowly. While paused it also stops both sounds on each pass. Any
     * exception, including an interrupt during sleep, ends the loop and the thread.
     */
    public final void run() {
        while (true) {
            try {
                if (!this.paused) {
                    Thread.sleep(50);
                    repaint();
                } else {
                    bounceSound.stop();
                    takingSound.stop();
                    Thread.sleep(50);
                    repaint();
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Strict test: points on any edge miss. Example: a rectangle at x 0 with width 10 accepts px 1
     * to 9 only.
     */
    private static boolean isPointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        if (px > rx && px < rx + rw) {
            if (py <= ry || py >= ry + rh) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Treats the circle as its bounding square and tests overlap with the rectangle on each axis,
     * edges included. Near corners this reports hits that the round shape would miss: rectangle 0,
     * 0, 10, 10 with centre 14, 14 and radius 5 passes, since 9 ≤ 10 on both axes, though the
     * corner is about 5.7 away.
     */
    private static boolean isCircleHit(int x, int y, int w, int h, int cx, int cy, int radius) {
        if (Math.abs(cx - (x + (w / 2))) <= (w / 2) + radius && Math.abs(cy - (y + (h / 2))) <= (h / 2) + radius) {
            return true;
        }
        return false;
    }
}
