package game.shooter;

import game.GameScreen;
import game.MainCanvas;
import game.ResourceCache;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu, help, about and the one-line message screens all live in this class. They are switched
 * through screenState rather than by creating new screens.
 */
public class MenuScreen extends GameScreen {

	// resources
	private Image logoImage; // main logo
	private Image rightKeyIcon; // icon drawn in the bottom-right corner
	private Image leftKeyIcon; // icon drawn in the bottom-left corner
	private static String pressKeyText = "按5键开始";//"Press 5 to start"
	private static String readyText = "准备好了吗？";//"Ready?"
	private static String toBeContinuedText = "未完待续...";//"To Be Continued..."
	private static String gameOverText = "游戏结束";//"Game Over"
	private static String[] menuItems = { "新游戏", "继续", "帮助", "关于", "退出" }; //"New Game", "Continue", "Help", "About", "Exit"
	/**
	 * Page within the help or about text. It is reset to 0 each time one of those screens is
	 * entered from the main menu.
	 */
	private int subIndex = 0;

	// screen states
	private static int selectedItem; // position of indicator
	private static int fontSize = 12;
	/**
	 * Static, so it is shared by every instance; the constructor overwrites it with the requested
	 * state.
	 */
	private static int screenState; // for differentiating between main/option
	private static int fontHeight;

	// possible screen states
	public static final short STATE_MAIN = 0;
	public static final short STATE_HELP = 1;
	public static final short STATE_ABOUT = 2;	
	public static final short STATE_TO_BE_CONTINUED = 3;
	public static final short STATE_GAME_OVER = 4;
	public static final short STATE_READY = 5;

	// screen attributes
	private Font font;
	private static final int textColor = 0xFEDD77;

	private static String[][] aboutLines = {
			{ "杀手日记 v1.0.0", "示例游戏代理发行", "发行商网站:", "http://games.publisher.example",
					"客服电话:", "010-55501234", "客服邮箱:", "support@publisher.example" },
			{ "版权所有:", "EXAMPLE GAMES CO.", "开发团队:", "EXAMPLE STUDIO" } };
	private static String[][] helpLines = {
			{ "这是一款 2D横版经典动", "作游戏！卡通风格的人",
					"物、逼真的动作和激烈", "的枪战场面，让你欲罢", "不能。你的敌人大多是",
					"士兵和各种各样的敌军", "战斗车辆。狙击手、刀", "手、直升机、坦克、吉" },
			{ "普车、等各种作战对象", "都将出现在游戏中，游", "戏中你可以使用的武器",
					"也是多种多样的，拿出", "你的手机来体验这一传", "世之作吧！" },
			{ "游戏控制:", "左: 数字键 4", "右: 数字键 6",
					"站立向上射击: 数字键 2", "下蹲: 数字键 8",
					"开火: 数字键 9", "跳跃: 数字键 5", "手榴弹: #键",
					"暂停: 右软键" } };

	/**
	 * The state argument picks the first screen shown; any value other than the STATE_ constants
	 * is drawn and handled as the main menu.
	 */
	public MenuScreen(int state) {
		super(0, true, false);

		screenState = state;		
		logoImage = ResourceCache.getImage(ResourceCache.getHeader(35)[8]);
		rightKeyIcon = ResourceCache.getImage(ResourceCache.getHeader(40)[8]);
		leftKeyIcon = ResourceCache.getImage(ResourceCache.getHeader(41)[8]);
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		MainCanvas.instance.pendingTicks = 0;

        // Only saveData[0] is checked to decide whether a saved game exists.
        if (MainCanvas.instance.saveData[0] == 0) {
            // no saved game: preselect "New Game"
        	selectedItem = 0;
        } else {
            // saved game: preselect "Continue"
        	selectedItem = 1;
        }
	}

	/** Renders the menu screen to the specified graphics context. */
	public void paintScreen(Graphics g, int width, int height) {
		// blank-out screen
		g.setClip(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);

		g.setFont(font);

		int y = font.getHeight();

		switch (screenState) {

		default: // STATE_MAIN and any unknown state
			g.drawImage(logoImage, 88, 3, Graphics.HCENTER | Graphics.TOP);

			int boxWidth = 88;
			// Centres the 88-wide box: (176-88)/2 = 44.
			int boxLeft = (MainCanvas.SCREEN_WIDTH - boxWidth) / 2;

			// One row of fontHeight+1 per item plus 2 of padding; with fontHeight 12 that is
			// 5*13+2 = 67, so barTop = 196-67 = 129.
			int barHeight = (menuItems.length * (fontHeight + 1)) + 2;
			int barTop = 196 - barHeight;

			// draw menu box
			g.setColor(0x4C4C4C);
			g.fillRect(boxLeft, barTop, boxWidth, barHeight);
			
			// draw selection indicator
			g.drawImage(rightKeyIcon, 175, 203, Graphics.RIGHT | Graphics.BOTTOM);
			g.setColor(0x3399);
			// The highlight uses the same row pitch and 2-pixel offset as the item strings below,
			// so it sits behind the selected item.
			g.fillRect(boxLeft, barTop + 2 + ((fontHeight + 1) * selectedItem),
					boxWidth, fontHeight);

			// draw menu strings
			g.setColor(0xFDEA75);
			
			g.setFont(font);			
			for (int i = 0; i < menuItems.length; ++i) {
				g.drawString(menuItems[i], 88, barTop + 2 + ((fontHeight + 1) * i),
						Graphics.TOP | Graphics.HCENTER);				
			}

			break;

		case STATE_HELP:			
			int helpHeight = helpLines[subIndex].length * y;			
			// Centres the text block above the bottom 12 pixels; 8 lines at y=12 gives (191-96)/2
			// = 47. The box extends 4 pixels past it on each side.
			int helpTop = (203 - 12 - helpHeight) / 2;
			// draw menu box
			g.setColor(0x4C4C4C);
			g.fillRect(1, helpTop - 4, 174, helpHeight + 8);

			// draw menu strings
			g.setColor(textColor);

			for (int i = 0; i < helpLines[subIndex].length; ++i) {
				g.drawString(helpLines[subIndex][i], 88, helpTop,
						Graphics.TOP | Graphics.HCENTER);
				helpTop += y;
			}
			
			g.drawImage(leftKeyIcon, 1, 203, Graphics.LEFT | Graphics.BOTTOM);
			
			// No right-key icon on the last help page, because FIRE and the right soft key no longer
			// advance from there.
			if (subIndex != 2)
				g.drawImage(rightKeyIcon, 175, 203, Graphics.RIGHT | Graphics.BOTTOM);

			break;

		case STATE_ABOUT:
			int aboutHeight = aboutLines[subIndex].length * y;			
			int aboutTop = (203 - 12 - aboutHeight) / 2;
			// draw menu box
			g.setColor(0x4C4C4C);
			g.fillRect(1, aboutTop - 4, 174, aboutHeight + 8);

			// draw menu strings
			g.setColor(textColor);

			for (int i = 0; i < aboutLines[subIndex].length; ++i) {
				g.drawString(aboutLines[subIndex][i], 88, aboutTop,
						Graphics.TOP | Graphics.HCENTER);
				aboutTop += y;
			}

			// The last about page is index 1, so the icon is dropped there.
			if (subIndex != 1)
				g.drawImage(rightKeyIcon, 175, 203, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawImage(leftKeyIcon, 1, 203, Graphics.LEFT | Graphics.BOTTOM);
			
			break;
			
		case STATE_TO_BE_CONTINUED:
			g.setColor(textColor);
			g.drawString(toBeContinuedText, 88, 102,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(rightKeyIcon, 175, 203, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		case STATE_GAME_OVER:
			g.setColor(textColor);
			g.drawString(gameOverText, 88, 102,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(rightKeyIcon, 175, 203, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		case STATE_READY	:
			g.setColor(textColor);
			g.drawString(readyText, 88, 102,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(rightKeyIcon, 175, 203, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		}
	}

	public void tick() {
		super.tick();
		// now handle input to update menu itself
		handleKey(MainCanvas.keysPressed);			
	}

	// update menu and logic
	private void handleKey(int keysPressed) {

		switch (screenState) {

		default: // STATE_MAIN and any unknown state

			switch (keysPressed) {
			case MainCanvas.KEY_UP:
				// move indicator up one line
				selectedItem = (selectedItem > 0) ? selectedItem - 1
						: (menuItems.length - 1);
				break;
			case MainCanvas.KEY_DOWN:
				// move indicator down one line
				selectedItem = (selectedItem < (menuItems.length - 1)) ? selectedItem + 1 : 0;
				break;

			case MainCanvas.KEY_FIRE:
			case MainCanvas.KEY_SOFT_2:
				switch (selectedItem) {
				case 0:
                case 1:
                    // Cleared before the level-start event so a new player is built for the chosen
                    // level.
                    MainCanvas.instance.player = null;

                    // "Continue" with no saved level falls through to a new game, so it behaves
                    // like item 0.
                    if (selectedItem == 1 && MainCanvas.instance.saveData[0] != 0) {
                        MainCanvas.instance.selectedLevel = MainCanvas.instance.saveData[0];
                        MainCanvas.instance.lives = MainCanvas.instance.saveData[1];
                        MainCanvas.instance.continueSavedGame = true;
                    } else {
                        // start a new game
                        MainCanvas.instance.selectedLevel = 0;
                        MainCanvas.instance.lives = 6;
                        MainCanvas.instance.continueSavedGame = false;
                    }

                    // Event 6 starts play with the level, lives and continueSavedGame set above;
                    // event 1 below is sent for Exit.
                    MainCanvas.instance.onEvent((short) 6, this);
                    
                    break;					
				case 2:
					// "HELP" menu item
					subIndex = 0;
					screenState = STATE_HELP;	
					break;
				case 3:
					// "ABOUT" menu item
					subIndex = 0;
					screenState = STATE_ABOUT;					
					break;
				case 4:
					// "EXIT" menu item
					MainCanvas.instance.onEvent((short) 1, this);					
					break;
				}
			}

			break;

		case STATE_HELP:
			
			switch (keysPressed) {
			// option to cancel and return to main menu
			case MainCanvas.KEY_SOFT_1:
				screenState = STATE_MAIN;				
				break;
				
			case MainCanvas.KEY_SOFT_2:
			case MainCanvas.KEY_FIRE:
			{				
				// Paging stops at the last page instead of wrapping.
				if ( (subIndex < (helpLines.length - 1)) ) {
					++subIndex;
				}
			}
				break;
			}
			
			break;
		case STATE_ABOUT:
			
			switch (keysPressed) {
			// option to cancel and return to main menu
			case MainCanvas.KEY_SOFT_1:
				screenState = STATE_MAIN;			
				break;
				
			case MainCanvas.KEY_SOFT_2:
			case MainCanvas.KEY_FIRE:
			{				
				if ( (subIndex < (aboutLines.length - 1)) ) {
					++subIndex;
				}
			}
				break;
			}
			
			break;
		case STATE_TO_BE_CONTINUED:
			switch (keysPressed) {			
				case MainCanvas.KEY_SOFT_2:
				case MainCanvas.KEY_FIRE:
					screenState = STATE_MAIN;
					break;
			}
			break;
		case STATE_GAME_OVER:
			switch (keysPressed) {			
			case MainCanvas.KEY_SOFT_2:
			case MainCanvas.KEY_FIRE:
				screenState = STATE_MAIN;
				break;
			}
			break;
		case STATE_READY:
			// The same keys confirm as in the other states. The shared key state is cleared so this
			// press is consumed here.
			if ((MainCanvas.keysPressed & (MainCanvas.KEY_FIRE | MainCanvas.KEY_SOFT_2)) != 0) {
				MainCanvas.keysPressed = 0;											
				screenState = STATE_MAIN;
			}
			break;			
		}
	}
}
