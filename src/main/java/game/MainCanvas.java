/*
 * Runs the game's frame loop and top-level flow for a fixed 176×204 screen. A thread started by
 * startThread repaints, processes input and sleeps out each frame. Meanwhile onEvent, keyed by
 * short codes that reuse the STATE_ numbers, switches between splash, menu and stage screens.
 * Screen changes are queued through setPendingScreen and swapped in only at the start of the next
 * frame. Each switch clears caches and reads bundles through the shared ResourceCache, whose
 * progress callbacks repaint the loading bar, while setState keeps one step of history so the
 * pause menu can return to the state it interrupted.
 */
package game;

import game.shooter.DND;
import game.shooter.MenuScreen;
import game.shooter.Player;
import game.shooter.Stage;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Is also its own GameEventListener, so ResourceCache's per-entry progress callbacks and its
 * completion event come back into onEvent.
 */
public class MainCanvas extends GameCanvas implements Runnable, GameEventListener {
    public static MainCanvas instance;
    public static ResourceCache resources;
    /**
     * Key flags are distinct powers of two so several keys can be held at once in keysHeld;
     * keyToAction only ever produces UP, DOWN, LEFT, RIGHT, FIRE, the two soft keys, KEY_5, KEY_9,
     * KEY_POUND or 0.
     */
    public static final int KEY_NONE = 0;
    public static final int KEY_UP = 1;
    public static final int KEY_DOWN = 2;
    public static final int KEY_LEFT = 4;
    public static final int KEY_RIGHT = 8;
    public static final int KEY_FIRE = 16;
    public static final int KEY_SOFT_1 = 32;
    public static final int KEY_SOFT_2 = 64;
    public static final int KEY_BIT_128 = 128;
    public static final int KEY_BIT_256 = 256;
    public static final int KEY_BIT_512 = 512;
    public static final int KEY_BIT_1024 = 1024;
    public static final int KEY_5 = 2048;
    public static final int KEY_BIT_4096 = 4096;
    public static final int KEY_BIT_8192 = 8192;
    public static final int KEY_BIT_16384 = 16384;
    public static final int KEY_9 = 32768;
    public static final int KEY_BIT_65536 = 65536;
    public static final int KEY_STAR = 131072;
    public static final int KEY_POUND = 262144;
    /**
     * STATE_ and PHASE_ values share one number space: STATE_MENU and PHASE_PAUSE are both 4,
     * STATE_ERROR and PHASE_END are both 5, and STATE_RUNNING and PHASE_FADE are both 6, so paint
     * and processInput treat each pair alike; onEvent also uses several of these numbers as event
     * codes.
     */
    public static final short STATE_SPLASH = 0;
    public static final short STATE_MESSAGE = 1;
    public static final short STATE_PAUSED = 2;
    public static final short STATE_BACK = 3;
    public static final short STATE_MENU = 4;
    public static final short STATE_ERROR = 5;
    public static final short STATE_RUNNING = 6;
    public static final short STATE_LOADING = 7;
    public static final short STATE_SPARE_8 = 8;
    public static final short STATE_RESET = 9;
    public static final short STATE_ADVANCE = 10;
    public static final short STATE_TO_MENU = 11;
    public static final short STATE_QUIT = 12;
    public static final short STATE_FORWARD = 13;
    public static final short STATE_SPARE_14 = 14;
    public static final short STATE_SPARE_15 = 15;
    public static final short STATE_SPARE_16 = 16;
    public static final short STATE_SPARE_17 = 17;
    public static final int STATE_SPARE_18 = 18;
    /**
     * Raw key codes that keyToAction matches before consulting getGameAction, turning them into
     * KEY_SOFT_1 and KEY_SOFT_2.
     */
    public static final int KEY_CODE_SOFT_1 = -21;
    public static final int KEY_CODE_SOFT_2 = -22;
    /**
     * Only 0 or 1, because processInput clamps it; 0 resumes and 1 returns to the main menu, and
     * event 2 resets it to 0 each time the pause menu opens.
     */
    private static short menuIndex = 0;  // cursor position in pause menu
    private static String menuLabel1 = "继续";    // Resume
    private static String menuLabel2 = "菜单";    // Menu
    private Thread thread;
    /**
     * Layout in paint, the pause box and drawProgressBar is computed against these fixed values,
     * with 88 and 102 used as the centre point.
     */
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 204;
    private long frameTime;
    public static Random random;
    /**
     * currentScreen is replaced only by run at the top of a frame, from pendingScreen, so a screen
     * queued during onEvent is not drawn or updated until the next frame.
     */
    private GameScreen currentScreen;
    private GameScreen pendingScreen;
    private static String recordStoreName = "DND";
    /**
     * Byte 6 takes its value at construction, and that value remains if loadGame finds no record.
     */
    public byte[] saveData = {
            0, 6, 73, 1, 0, 4,
            (byte) (soundEnabled ? 1 : 0)
    };
    public boolean continueSavedGame = false;
    public Player player;
    public static final int MAX_ITEMS = 6;
    private boolean screenChanged = false;
    public int levelIndex;
    public int pendingTicks = 0;
    public int lives;
    protected MIDlet midlet;
    public static final short PHASE_INIT = 0;
    public static final short PHASE_RUN = 1;
    public static final short PHASE_PAUSE = 4;
    public static final short PHASE_END = 5;
    public static final short PHASE_FADE = 6;
    public static final short PHASE_IDLE = 7;
    /**
     * state selects what paint draws and what processInput does; previousState is the state before
     * the latest setState and is what event 3 restores.
     */
    private short state = PHASE_IDLE;
    private short previousState = PHASE_IDLE;
    /**
     * keysHeld is the set of keys currently down; keysPressed and keysReleased hold only the
     * latest single press or release and are cleared by run after each processInput, so they act
     * as one-frame edge flags.
     */
    public static int keysHeld = 0;
    public static int keysPressed = 0;
    public static int keysReleased = 0;
    /**
     * soundEnabled is written into saveData[6] by saveGame and read back during event 4;
     * soundDisabled makes ResourceCache skip building sound players altogether.
     */
    public static boolean soundEnabled = true;
    public static boolean soundDisabled = false;
    /**
     * Loading percentage copied from ResourceCache by event 0 and used directly as the progress
     * bar's fill width in pixels; setState zeroes it for every state except PHASE_FADE.
     */
    protected int progress = 0;
    public static String statusText;
    private MenuScreen menuScreen;
    private Stage activeLevel;
    private SplashScreen splashScreen;
    public int selectedLevel = 0;   // currently selected level
    public int loadedLevel = -1;    // last loaded level
    public Font font;

    // Stage names, indexed by selectedLevel + 1
    public static String[] stageNames = {
            "",
            "博斯维尔湖",    // Boswell Lake
            "博斯维尔",      // Boswell
            "异形基地",      // Alien Base
            "侵袭开始"       // Invasion Begins
    };

    /**
     * Publishes itself as the static instance that SplashScreen reads, and creates the single
     * ResourceCache shared through the static resources field.
     */
    public MainCanvas(MIDlet midlet) {
        super(false);
        setFullScreenMode(true);
        instance = this;
        this.midlet = midlet;
        resources = new ResourceCache();
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Event handler.
     * Dispatches on the short event code (from interface GameEventListener).
     */
    public void onEvent(short eventCode, Object data) {
        switch (eventCode) {
            case 0:
                // Event 0 arrives once per bundle entry from ResourceCache.readBundle; the repaint
                // is forced with serviceRepaints because bundle reading blocks the caller, and
                // unchanged percentages are skipped to avoid redrawing for every small entry.
                if (progress != resources.progress) {
                    progress = resources.progress;
                    repaint();
                    serviceRepaints();
                }
                break;

            case 1:
                // Exit game
                stopThread();
                // stopThread only clears the thread reference, so the frame loop ends after its
                // current pass rather than at once.
                DND.quit();
                break;

            case 2:
                // Open pause menu
                if (state != PHASE_PAUSE) {
                    // hideNotify sends this code; the guard keeps a second pause from overwriting
                    // previousState with PHASE_PAUSE, which would leave resume with nothing to
                    // return to.
                    menuIndex = 0;
                    setState(PHASE_PAUSE);
                }
                break;

            case 3:
                // Dismiss pause menu / resume
                setState(previousState);
                break;

            case 4:
                // Initialize game
                statusText = "";
                // totalBytes is the expected size of the bundles read until the counters are next
                // reset, so progress = bytesLoaded * 100 / totalBytes ends near 100.
                resources.totalBytes = 34395;
                // setState paints synchronously, so this state, which paints nothing, is on screen
                // before the blocking bundle reads begin.
                setState(STATE_LOADING);
                random = new Random(System.currentTimeMillis());
                resources.loadBundleDeferred(this, "pack1.c");
                resources.loadBundleDeferred(this, "prototypes.c");
                // The splash screen is built only after pack1.c and prototypes.c are read, since
                // its constructor looks up its images in the cache at once.
                splashScreen = new SplashScreen();
                setPendingScreen(splashScreen);
                setState(PHASE_FADE);
                // loadGame replaces saveData with the stored record when one exists, so the sound
                // flag comes from the last save, or keeps the initializer's value on a first run.
                loadGame();
                soundEnabled = saveData[6] != 0;
                break;

            case 5:
                // Intro sequence complete
                resources.loadBundleDeferred(this, "levels.c");
                menuScreen = new MenuScreen(5);
                setPendingScreen(menuScreen);
                setState(PHASE_FADE);
                splashScreen = null;
                System.gc();
                break;

            case 6:
                // Start new level
                statusText = stageNames[selectedLevel + 1];
                // The message state shows the stage name and progress bar while the stage bundles
                // load below.
                setState(STATE_MESSAGE);
                if (menuScreen != null) {
                    menuScreen.dispose();
                    menuScreen = null;
                }
                if (activeLevel != null) {
                    activeLevel.dispose();
                    activeLevel = null;
                }
                int spriteSetIndex = (selectedLevel == 3) ? -1 : 6;
                // The old menu and stage are disposed and the caches cleared before reading, which
                // drops images from loadBundleDeferred and closes all sound players; images read
                // with loadBundle survive.
                resources.clearCaches();
                System.gc();
                resources.progress = 0;
                resources.bytesLoaded = 0;
                // Each case sets totalBytes to the combined size of its bundles so progress climbs
                // to about 100 for that stage; selectedLevel 2 reads only pack4.c, and a value
                // outside 0 to 3 reads nothing but still builds a Stage. Stage receives -1 as
                // spriteSetIndex for level 3 and 6 otherwise.
                switch (selectedLevel) {
                    case 0:
                        resources.totalBytes = 30677;
                        resources.loadBundleDeferred(this, "pack2.c");
                        resources.loadBundleDeferred(this, "shared.c");
                        break;
                    case 1:
                        resources.totalBytes = 28029;
                        resources.loadBundleDeferred(this, "pack3.c");
                        resources.loadBundleDeferred(this, "shared.c");
                        break;
                    case 2:
                        resources.totalBytes = 19981;
                        resources.loadBundleDeferred(this, "pack4.c");
                        break;
                    case 3:
                        resources.totalBytes = 23840;
                        resources.loadBundleDeferred(this, "pack5.c");
                        resources.loadBundleDeferred(this, "shared.c");
                        break;
                }
                // Built after its bundles are read so its resources are in the cache; the key
                // flags are then cleared so a key still held from the menu does not act on the
                // first frame of play.
                activeLevel = new Stage(selectedLevel, this, (short) spriteSetIndex);
                activeLevel.start();
                keysHeld = 0;
                keysPressed = 0;
                keysReleased = 0;
                // Queued rather than shown at once; run swaps it in on the next frame, and
                // PHASE_FADE then lets processInput update it every frame.
                setPendingScreen(activeLevel);
                loadedLevel = selectedLevel;
                setState(PHASE_FADE);
                break;

            case 7:
            case 13:
                // Level events
                handleLevelEvent(eventCode, data);
                break;

            case 9:
                // Unload splash resources
                resources.releaseImage(2);
                resources.releaseImage(0x26);
                resources.releaseImage(0x24);
                resources.releaseImage(0x27);
                resources.releaseImage(0x25);
                splashScreen.titleImage = null;
                splashScreen.cornerImage = null;
                splashScreen.iconImage = null;
                splashScreen.bannerImage = null;
                splashScreen.logoImage = null;
                System.gc();
                resources.loadBundleDeferred(this, "menu.c");
                // trns.c goes through loadBundle, which resets the counters and finishes by
                // sending event 5, so the menu is set up only after this bundle is in place.
                resources.loadBundle(this, "trns.c");
                break;

            case 10:
                // Player lost a life: respawn, or end the game when none are left
                if (--lives >= 0) {
                    player.respawn();
                    activeLevel.placePlayer(player, player.spawnX, player.spawnY);
                } else {
                    activeLevel.gameOver = true;
                }
                break;

            case 11:
                // Return to main menu
                statusText = "";
                // Sent by the pause menu's second item; unlike event 12 it always drops the player
                // and keeps selectedLevel, and it sets statusText to an empty string rather than
                // null. totalBytes 8727 covers menu.c, the only bundle read here.
                setState(STATE_SPLASH);
                if (activeLevel != null) {
                    activeLevel.dispose();
                    activeLevel = null;
                }
                player = null;
                resources.clearCaches();
                System.gc();
                resources.totalBytes = 8727;
                resources.progress = 0;
                resources.bytesLoaded = 0;
                resources.loadBundleDeferred(this, "menu.c");
                menuScreen = new MenuScreen(0);
                setPendingScreen(menuScreen);
                setState(PHASE_FADE);
                break;

            case 12:
                // Return to menu after the level ends
                boolean levelDone = activeLevel.gameOver;
                selectedLevel = 0;
                statusText = null;
                setState(STATE_SPLASH);
                if (levelDone) {
                    player = null;
                }
                activeLevel.dispose();
                activeLevel = null;
                resources.clearCaches();
                System.gc();
                resources.totalBytes = 8727;
                resources.progress = 0;
                resources.bytesLoaded = 0;
                resources.loadBundleDeferred(this, "menu.c");
                menuScreen = new MenuScreen(levelDone ? 4 : 3);
                setPendingScreen(menuScreen);
                setState(PHASE_FADE);
                break;
        }
    }

    /**
     * Keeps one step of history only, so two calls in a row lose the earlier state. Any state but
     * PHASE_FADE zeroes progress and paints synchronously, so it is visible before a blocking load
     * that follows; PHASE_FADE skips this because run repaints every frame.
     */
    public void setState(short newState) {
        previousState = state;
        state = newState;
        if (newState != PHASE_FADE) {
            progress = 0;
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Draws a fixed 103×6 outline near the bottom and fills barLen pixels from x 35, so a barLen
     * of 100 fills the outline almost edge to edge. The clip is reset first so the bar is drawn
     * whatever clip the caller left on g.
     */
    public void drawProgressBar(Graphics g, int barLen, int color) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(color);
        g.drawRect(33, 192, 103, 6);
        g.fillRect(35, 194, barLen, 3);
    }

    /**
     * Splash and message states draw a black page with centred text and the bar. The pause state
     * draws the menu box over a black soft-key strip, and the loading and error states draw
     * nothing. Every other state, PHASE_FADE included, delegates to the current screen.
     */
    public void paint(Graphics g) {
        switch (state) {
            case STATE_SPLASH:
                g.setColor(0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                // Event 12 sets statusText to null, which this check skips; STATE_MESSAGE draws it
                // without a check and relies on event 6 having set a stage name.
                if (statusText != null) {
                    g.setColor(0xFEDD77);
                    g.setFont(font);
                    g.drawString(statusText, 88, 102, Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawProgressBar(g, progress, 0xFFFF99);
                break;
            case STATE_MESSAGE:
                g.setColor(0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0xFEDD77);
                g.setFont(font);
                g.drawString(statusText, 88, 102, Graphics.HCENTER | Graphics.BOTTOM);
                drawProgressBar(g, progress, 0xFFFF99);
                break;
            case PHASE_PAUSE:
                // Draw pause menu box
                g.setColor(0x4C4C4C);
                int boxW = 88;
                int lineH = font.getHeight();
                // The box holds two text lines plus 2 pixels and is centred on screen. With a
                // 15-pixel font, for example, it is 32 tall at x 44, y 86.
                int boxH = lineH * 2 + 2;
                int boxX = (SCREEN_WIDTH - boxW) / 2;
                int boxY = (SCREEN_HEIGHT - boxH) / 2;
                g.fillRect(boxX, boxY, boxW, boxH);
                // Black border
                g.setColor(0);
                g.drawLine(boxX, boxY - 1, boxX + boxW - 1, boxY - 1);
                g.drawLine(boxX - 1, boxY, boxX - 1, boxY + boxH - 1);
                g.drawLine(boxX + boxW, boxY, boxX + boxW, boxY + boxH - 1);
                g.drawLine(boxX, boxY + boxH, boxX + boxW - 1, boxY + boxH);
                // Soft key hint area at bottom
                g.fillRect(0, 184, SCREEN_WIDTH, 20);
                // Selected item
                g.setColor(0x3399);
                g.setFont(font);
                // The highlight is shifted down by menuIndex lines plus 1 pixel inside the box.
                g.fillRect(boxX, menuIndex * lineH + boxY + 1, boxW, lineH);
                // Draw menu text
                g.setColor(0xFEDD77);
                g.drawString(menuLabel1, 88, boxY, Graphics.HCENTER | Graphics.TOP);
                g.drawString(menuLabel2, 88, boxY + lineH, Graphics.HCENTER | Graphics.TOP);
                // Soft key images in the bottom corners
                g.drawImage(ResourceCache.getImage(ResourceCache.getHeader(0x28)[8]), 175, 203,
                        Graphics.RIGHT | Graphics.BOTTOM);
                g.drawImage(ResourceCache.getImage(ResourceCache.getHeader(0x29)[8]), 1, 203,
                        Graphics.LEFT | Graphics.BOTTOM);
                break;
            case STATE_LOADING:
            case STATE_ERROR:
                break;
            default:
                // The visible flag lets a screen stay current without being drawn.
                if (currentScreen != null && currentScreen.visible) {
                    currentScreen.drawScreen(g, 0, 0);
                }
                break;
        }
    }

    /**
     * Runs once per frame after painting. In PHASE_PAUSE it reads only the one-frame keysPressed
     * edge, so holding a key moves the cursor once, and in PHASE_FADE it advances the current
     * screen. In any other state input is ignored and the screen is not updated, which is how
     * pausing freezes play.
     */
    private void processInput() {
        switch (state) {
            case PHASE_PAUSE:
                if ((keysPressed & KEY_UP) != 0) {
                    if (menuIndex > 0) {
                        menuIndex--;
                    }
                } else if ((keysPressed & KEY_DOWN) != 0) {
                    if (menuIndex < 1) {
                        menuIndex++;
                    }
                } else if ((keysPressed & KEY_SOFT_1) != 0) {
                    // Soft key 1 = dismiss menu
                    onEvent(STATE_BACK, this);
                    // Clearing every key flag after resuming stops keys still held from the menu
                    // acting in the resumed screen.
                    keysHeld = 0;
                    keysPressed = 0;
                    keysReleased = 0;
                } else if ((keysPressed & (KEY_SOFT_2 | KEY_FIRE)) != 0) {
                    switch (menuIndex) {
                        case 1:  // return to main menu
                            onEvent(STATE_TO_MENU, this);
                            break;
                        default: // resume
                            onEvent(STATE_BACK, this);
                            keysHeld = 0;
                            keysPressed = 0;
                            keysReleased = 0;
                            break;
                    }
                }
                break;
            case PHASE_FADE:
                if (currentScreen != null) {
                    currentScreen.updateScreen();
                }
                break;
        }
    }

    public final synchronized void setPendingScreen(GameScreen screen) {
        pendingScreen = screen;
        screenChanged = true;
    }

    /**
     * Each pass swaps in a queued screen, paints synchronously, runs processInput, clears the edge
     * flags and sleeps for the rest of GameScreen.frameDelay; a pass longer than frameDelay starts
     * the next one at once, with no catch-up. Any exception switches to STATE_ERROR, which paints
     * nothing, and ends the loop.
     */
    public final void run() {
        try {
            while (thread != null) {
                long startTime = System.currentTimeMillis();
                if (screenChanged) {
                    currentScreen = pendingScreen;
                    screenChanged = false;
                    pendingScreen = null;
                }
                repaint(); serviceRepaints();
                processInput();
                // Edge flags last until the end of one processInput pass; a second press before
                // then overwrites the first.
                keysReleased = 0;
                keysPressed = 0;
                frameTime = System.currentTimeMillis() - startTime;
                long sleepTime = GameScreen.frameDelay - frameTime;
                if (sleepTime > 0) {
                    Thread.sleep(sleepTime);
                }
            }
        } catch (Exception e) {
            state = STATE_ERROR;
            repaint(); serviceRepaints();
            stopThread();
        }
    }

    /**
     * Starts the frame loop, which runs only while this field is non-null; stopThread clears it,
     * so the loop exits at its next check rather than being interrupted.
     */
    public void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    public void stopThread() {
        thread = null;
    }

    public void hideNotify() {
        // The platform calls hideNotify when the canvas is hidden; sending event 2 moves play into
        // the pause menu.
        onEvent(STATE_PAUSED, this);
    }

    public void onBack() {
        // Same effect as dismissing the pause menu: event 3 restores previousState.
        onEvent(STATE_BACK, this);
    }

    /**
     * Converts a raw keyCode to a game key action.
     */
    private int keyToAction(int keyCode) {
        // Five raw codes are matched first, so they win over any game action the device gives
        // them; the 5 key yields KEY_5 even on a device that also maps it to FIRE. Everything else
        // goes through getGameAction, and an unmapped key gives 0.
        int action;
        switch (keyCode) {
            case KEY_CODE_SOFT_1:
                action = KEY_SOFT_1;
                break;
            case KEY_CODE_SOFT_2:
                action = KEY_SOFT_2;
                break;
            case Canvas.KEY_POUND:
                action = KEY_POUND;
                break;
            case Canvas.KEY_NUM5:
                action = KEY_5;
                break;
            case Canvas.KEY_NUM9:
                action = KEY_9;
                break;
            default:
                // Map directions and fire via getGameAction
                switch (this.getGameAction(keyCode)) {
                    case Canvas.UP:
                        action = KEY_UP;
                        break;
                    case Canvas.LEFT:
                        action = KEY_LEFT;
                        break;
                    case Canvas.RIGHT:
                        action = KEY_RIGHT;
                        break;
                    case Canvas.DOWN:
                        action = KEY_DOWN;
                        break;
                    case Canvas.FIRE:
                        action = KEY_FIRE;
                        break;
                    default:
                        action = 0;
                        break;
                }
                break;
        }
        return action;
    }

    /**
     * Key pressed handler.
     */
    public void keyPressed(int keyCode) {
        // Pressing a direction clears its opposite from keysHeld, so up and down, or left and
        // right, are never held together and the newest press wins. keysPressed is assigned, not
        // OR-ed, so a key mapping to 0 leaves keysHeld unchanged but clears keysPressed.
        int action = keyToAction(keyCode);
        switch (action) {
            case KEY_UP:
                keysHeld &= ~KEY_DOWN;
                break;
            case KEY_DOWN:
                keysHeld &= ~KEY_UP;
                break;
            case KEY_LEFT:
                keysHeld &= ~KEY_RIGHT;
                break;
            case KEY_RIGHT:
                keysHeld &= ~KEY_LEFT;
                break;
        }
        keysHeld |= action;
        keysPressed = action;
    }

    /**
     * Key released handler.
     */
    public void keyReleased(int keyCode) {
        int action = keyToAction(keyCode);
        // Releasing a direction that a later press already cleared as an opposite does nothing,
        // since the bit is off.
        keysHeld &= ~action;
        keysReleased = action;
    }

    /**
     * Key repeated handler — only marks the key as held.
     */
    public void keyRepeated(int keyCode) {
        int action = keyToAction(keyCode);
        // Repeats never set keysPressed, so cursor movement in the pause menu does not
        // auto-repeat.
        keysHeld |= action;
    }

    /**
     * Level event handler.
     *
     * data is an Actor whose category field determines the event type:
     *   case 6: type 700 = place the player at the actor's position
     *   case 9: create a new actor from the event's type and position
     * In both cases the event actor is removed afterwards.
     */
    private void handleLevelEvent(int eventCode, Object data) {
        // Reached for event codes 7 and 13 alike; only the actor's category and typeId matter. A
        // category 6 actor with any typeId but 700 stays in the stage, and other categories are
        // ignored.
        Actor event = (Actor) data;
        switch (event.category) {
            case 6:
                switch (event.typeId) {
                    case 700:
                        activeLevel.placePlayer(player, event.x, event.y);
                        activeLevel.removeActor(event);
                        return;
                    default:
                        return;
                }
            case 9:
                // The new actor is added before the event actor is removed.
                activeLevel.addActor(activeLevel.createActor(event.typeId, event.x, event.y));
                activeLevel.removeActor(event);
                break;
        }
    }

    /**
     * Saves game to RMS (Record Management System).
     *
     * saveData layout (7 bytes):
     *   [0] selectedLevel
     *   [1] lives
     *   [2] player score
     *   [3] primary weapon type
     *   [4] primary weapon level
     *   [5] secondary weapon level
     *   [6] (soundEnabled ? 1 : 0)
     */
    public final void saveGame() {
        // A fresh array each time, so when player is null bytes 0 to 5 stay zero and only the
        // sound flag carries data. Each value keeps only its low 8 bits, so a score of 300 is
        // stored as 44.
        saveData = new byte[7];
        if (player != null) {
            saveData[0] = (byte) (selectedLevel);
            saveData[1] = (byte) (lives);
            saveData[2] = (byte) (player.score);
            saveData[3] = (byte) (player.primaryWeapon.kind);
            saveData[4] = (byte) (player.primaryWeapon.level);
            saveData[5] = (byte) (player.secondaryWeapon.level);
        }
        saveData[6] = (byte) (soundEnabled ? 1 : 0);
        // Any exception in the store calls is swallowed, so a failed save goes unreported while
        // saveData in memory has already been replaced.
        try {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            // The store holds one record: the first addRecord in a new store gets id 1, which
            // later saves overwrite through setRecord.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, saveData, 0, saveData.length);
            } else {
                store.addRecord(saveData, 0, saveData.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Silently fail
        }
    }

    /**
     * Loads game from RMS.
     */
    public final void loadGame() {
        try {
            // Opening with create set to true makes a missing store empty instead of failing.
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            // On a first run there is no record 1, and saveData keeps its current contents.
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : saveData;
            store.closeRecordStore();
            // An exception before this assignment leaves saveData as it was.
            saveData = data;
        } catch (Exception e) {
            // Silently fail
        }
    }
}
