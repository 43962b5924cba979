/*
 * Plays the opening sequence: three image pages, each held for a set number of updates, then a
 * loading page that shows MainCanvas's progress bar. MainCanvas calls updateScreen once per frame
 * while in PHASE_FADE and drawScreen from paint. Entering the loading page sends event 9, which
 * releases this screen's images and starts the menu bundles. The images are looked up in the
 * constructor, so their bundle must be read first.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends GameScreen {
    // Phase constants
    private static final short PHASE_LOGO    = 0;  // logo image
    private static final short PHASE_BANNER  = 1;  // banner and icon images
    private static final short PHASE_INTRO   = 2;  // title and corner images
    private static final short PHASE_LOADING = 3;  // loading progress
    protected Image titleImage;
    protected Image cornerImage;
    protected Image iconImage;
    protected Image bannerImage;
    protected Image logoImage;
    private short phase = PHASE_LOGO;
    private short phaseTimer;
    private static String loadingText = "读入";  // "Loading" in Chinese
    // Phase order: 0→1→2→3
    private short[] phaseOrder = {PHASE_LOGO, PHASE_BANNER, PHASE_INTRO, PHASE_LOADING};
    /**
     * A duration of 50 holds a page for 51 updates, because the timer is decremented before the
     * test and the page changes only once it drops below zero.
     */
    private short[] phaseDurations = {50, 50, 50, 0};

    public SplashScreen() {
        super(0, true, false);
        titleImage  = ResourceCache.getImage(ResourceCache.getHeader(2)[8]);
        cornerImage = ResourceCache.getImage(ResourceCache.getHeader(0x26)[8]);
        iconImage   = ResourceCache.getImage(ResourceCache.getHeader(0x24)[8]);
        bannerImage = ResourceCache.getImage(ResourceCache.getHeader(0x27)[8]);
        logoImage   = ResourceCache.getImage(ResourceCache.getHeader(0x25)[8]);
        phaseTimer = phaseDurations[phase];
    }

    public void drawScreen(Graphics g, int cameraX, int cameraY) {
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
        switch (phase) {
            case PHASE_LOGO:
                g.drawImage(logoImage, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case PHASE_BANNER:
                g.drawImage(bannerImage, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(iconImage, 5, 5, Graphics.TOP | Graphics.LEFT);
                break;
            case PHASE_INTRO:
                g.drawImage(cornerImage, MainCanvas.SCREEN_WIDTH, 0, Graphics.RIGHT | Graphics.TOP);
                g.drawImage(titleImage, 88, 76, Graphics.TOP | Graphics.HCENTER);
                break;
            case PHASE_LOADING:
                g.setColor(0);
                g.setFont(MainCanvas.instance.font);
                g.drawString(loadingText, 88, 190, Graphics.HCENTER | Graphics.BOTTOM);
                MainCanvas.instance.drawProgressBar(g,
                        MainCanvas.instance.progress, 0x00C00000);
                break;
        }
    }

    public void updateScreen() {
        switch (phase) {
            case PHASE_LOGO:
            case PHASE_BANNER:
            case PHASE_INTRO:
                if (--phaseTimer < 0) {
                    // phase is incremented and used as the index into phaseOrder, which maps each
                    // step to the next page; the loading page is never advanced, so the sequence
                    // stops there.
                    phase = phaseOrder[++phase];
                    phaseTimer = phaseDurations[phase];
                    // The loading page draws no images, so the image fields that event 9 nulls are
                    // no longer needed.
                    if (phase == PHASE_LOADING) {
                        MainCanvas.instance.onEvent(MainCanvas.STATE_RESET, this);
                    }
                }
                break;
        }
    }
}
