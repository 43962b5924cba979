/*
 * One level. The constructor reads the tile map and level events from a resource blob. Each tick
 * updates effects, hands level events to the listener as the camera reaches them, centres the
 * camera on the player and reports the level's end. Shots and timed effects work through Bullets
 * whose action codes onEvent carries out, with hitTest matching shots against the lane they aim
 * at.
 */
package game.shooter;

import game.Bullet;
import game.Entity;
import game.GameEventListener;
import game.GameScreen;
import game.MainCanvas;
import game.ResourceCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One level: its tile map, its level events and the actors in it. Lanes: [0] level events waiting
 * for the camera, [1] enemies, [2] what enemy shots hit (the player), [3] what the player's shots
 * hit (enemies and enemy shots). onEvent carries out the Bullets' actions.
 */
public class Stage extends GameScreen implements GameEventListener {
    /**
     * The map is static, so the player's ground checks read whichever Stage was built last.
     */
    public static int[][] tileMap;
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    public boolean gameOver;
    private int level;
    private GameEventListener listener;
    private Image backdrop;

    /**
     * Reads the level's blob: cols, rows, the tiles row by row, then the count of events, each a
     * category byte and typeId, x and y as little-endian shorts.
     */
    public Stage(int level, GameEventListener listener, short backdrop) {
        super(4, true, true);
        this.level = level;
        this.listener = listener;
        this.backdrop = ResourceCache.getImage(backdrop);
        InputStream blob = new ByteArrayInputStream(ResourceCache.getBytes(level));
        try {
            // read gives one unsigned byte, so a map has at most 255 columns and rows, and a level
            // at most 255 events.
            int cols = blob.read();
            int rows = blob.read();
            tileMap = new int[rows][cols];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    tileMap[r][c] = blob.read();
                }
            }
            for (int count = blob.read(); count > 0; count--) {
                int category = blob.read();
                int typeId = ResourceCache.readUnsignedShort(blob);
                // x is read before y, as the events are stored.
                int x = ResourceCache.readUnsignedShort(blob);
                game.Actor event = new game.Actor(x, ResourceCache.readUnsignedShort(blob), this, 0);
                event.category = category;
                event.typeId = typeId;
                // The event waits in lane 0 until tick finds it within reach of the screen.
                lanes[0].addElement(event);
            }
        } catch (IOException e) {
            // A byte array stream does not fail.
        }
    }

    /**
     * Creates the player when there is none; a continued game takes its score and weapons from
     * the saved data.
     */
    public void start() {
        MainCanvas canvas = MainCanvas.instance;
        // A player is created only when none exists, so one kept from the level before carries
        // over its health, score and weapons.
        if (canvas.player == null) {
            canvas.player = (Player) createActor(700, 0, 0);
            if (canvas.continueSavedGame) {
                // saveData[2] is the score, [3] the primary weapon's kind, [4] its level and [5]
                // the secondary weapon's level.
                canvas.player.score = canvas.saveData[2];
                canvas.player.primaryWeapon.kind = canvas.saveData[3];
                canvas.player.primaryWeapon.level = canvas.saveData[4];
                canvas.player.secondaryWeapon.level = canvas.saveData[5];
            }
        }
    }

    public void placePlayer(Player player, int x, int y) {
        player.x = x;
        player.y = y;
        // The spot is kept as the player's spawn point.
        player.spawnX = x;
        player.spawnY = y;
        // The check keeps a second placement from adding the player twice.
        if (!effects.contains(player)) {
            // A player kept from the level before acts in this one.
            player.scene = this;
            player.effects = effects;
            player.primaryWeapon.stage = this;
            player.secondaryWeapon.stage = this;
            addEntity(player);
            lanes[2].addElement(player);
        }
        // From the end, because an enemy that restarts may leave the level.
        for (int i = lanes[1].size() - 1; i >= 0; i--) {
            ((Actor) lanes[1].elementAt(i)).restart(0);
        }
    }

    public Actor createActor(int typeId, int x, int y) {
        // The second sprite is shown while dying.
        Entity[] sprites = {createEntity(typeId, x, y, 0), createEntity(717, x, y, 0)};
        if (typeId == 700) {
            return new Player(sprites, x, y, this, typeId);
        }
        // Enemy kinds count up from 700: typeId 701 gives kind 1.
        return new Enemy(sprites, x, y, this, typeId, (short) (typeId - 700));
    }

    public void addActor(Actor actor) {
        // Enemies join lane 1, so placePlayer finds them, and lane 3, so the player's shots can
        // hit them.
        addEntity(actor);
        lanes[1].addElement(actor);
        lanes[3].addElement(actor);
    }

    public void removeActor(game.Actor actor) {
        removeEntity(actor);
    }

    public void addEntity(Entity entity) {
        super.addEntity(entity);
        // Enemy shots can be hit by the player's shots.
        if (entity instanceof Sprite && ((Sprite) entity).targetLane == lanes[2]) {
            lanes[3].addElement(entity);
        }
    }

    /** An Entity from a header, hidden until a Bullet with action 8 shows it. */
    public Entity createEntity(int headerId, int x, int y, int frame) {
        int[] header = ResourceCache.getHeader(headerId);
        Entity entity = new Entity();
        entity.width = header[0];
        entity.height = header[1];
        entity.frameDelay = header[3];
        entity.image = ResourceCache.getImage(header[8]);
        entity.x = x;
        entity.y = y;
        entity.frame = frame;
        entity.scene = this;
        entity.visible = false;
        return entity;
    }

    /** An entity shown at once, played through once and then removed. */
    public Entity spawn(int headerId, int x, int y) {
        Entity entity = createEntity(headerId, x, y, 0);
        // The frames are 0 up to header[2] minus 1, each shown once.
        entity.frames = new short[ResourceCache.getHeader(headerId)[2]];
        for (short i = 0; i < entity.frames.length; i++) {
            entity.frames[i] = i;
        }
        entity.looping = false;
        entity.visible = true;
        // The entity lasts frames times frameDelay ticks: 4 frames of 2 ticks give delay 8, and
        // action 5 removes it on the ninth update. The entity is not added here, and the Bullet
        // drops itself on its first update unless the caller has added the entity by then.
        schedule(new Bullet(entity, 5, entity.frames.length * entity.frameDelay));
        return entity;
    }

    public void tick() {
        // Entities move first, so the camera and the end check below see this tick's positions.
        super.tick();
        // The loop goes from the end, so an event the listener takes out of lane 0 does not shift
        // those still to visit.
        for (int i = lanes[0].size() - 1; i >= 0; i--) {
            game.Actor event = (game.Actor) lanes[0].elementAt(i);
            // An event fires once its x is left of the screen's right edge: with cameraX 100 and a
            // 176-pixel screen, that means x below 276.
            if (event.x < cameraX + MainCanvas.SCREEN_WIDTH) {
                listener.onEvent((short) 7, event);
            }
        }
        Player player = MainCanvas.instance.player;
        int mapWidth = tileMap[0].length * tileWidth;
        // The camera centres on the player, clamped to the map: with a 640-pixel map and a
        // 176-pixel screen, a player centred at 600 gives 512, cut to 464.
        cameraX = Math.max(0, Math.min(player.x + player.width / 2 - MainCanvas.SCREEN_WIDTH / 2,
                mapWidth - MainCanvas.SCREEN_WIDTH));
        // Both events dispose this stage, so nothing follows them.
        if (gameOver) {
            listener.onEvent((short) 12, this);
        } else if (player.x + player.width >= mapWidth) {
            // Levels 0 to 2 lead on to the next one, and the level after 3 ends the game through
            // event 12, the same code as game over.
            if (level < 3) {
                // The level is raised before saveGame, so the save points at the level to play
                // next.
                MainCanvas.instance.selectedLevel++;
                MainCanvas.instance.saveGame();
                listener.onEvent((short) 6, this);
            } else {
                listener.onEvent((short) 12, this);
            }
        }
    }

    public void paintScreen(Graphics g, int x, int y) {
        g.setClip(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
        if (backdrop != null) {
            g.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0x8B5A2B);
        for (int r = 0; r < tileMap.length; r++) {
            // Only visible columns are drawn: with cameraX 100 and 16-pixel tiles, columns 6 to
            // 17.
            for (int c = cameraX / tileWidth; c <= (cameraX + MainCanvas.SCREEN_WIDTH) / tileWidth
                    && c < tileMap[r].length; c++) {
                if (tileMap[r][c] != 0) {
                    g.fillRect(c * tileWidth - cameraX, r * tileHeight - cameraY, tileWidth, tileHeight);
                }
            }
        }
    }

    private boolean outside(Entity e) {
        // This tests the x, y corner against the map's pixel bounds, which also keeps tileMap
        // indexes in range for action 19.
        return e.x < 0 || e.y < 0 || e.x >= tileMap[0].length * tileWidth || e.y >= tileMap.length * tileHeight;
    }

    /** Each actor of the shot's target lane that it overlaps gets the shot; a true answer removes it. */
    private void hitTest(Sprite shot) {
        Vector lane = shot.targetLane;
        // The boxes meet when they overlap on both axes, with x the left edge and y the bottom
        // edge. Searching stops at the first actor that takes the shot, so a shot hits only one.
        for (int i = lane.size() - 1; i >= 0; i--) {
            game.Actor a = (game.Actor) lane.elementAt(i);
            if (a.x < shot.x + shot.width && shot.x < a.x + a.width
                    && a.y - a.height < shot.y && shot.y - shot.height < a.y
                    && a.handleEvent(shot)) {
                removeEntity(shot);
                return;
            }
        }
    }

    private static int step(int distance) {
        // The move is limited to 4 pixels an axis: 10 gives 4, -2 gives -2.
        return Math.max(-4, Math.min(4, distance));
    }

    /**
     * The Bullets' actions; data is the Bullet.
     */
    public void onEvent(short code, Object data) {
        Bullet bullet = (Bullet) data;
        Entity target = bullet.target;
        switch (code) {
            // With data {5, 0, 20}, the shot moves 5 pixels right a tick for 20 ticks. Once it is
            // removed, its Bullet drops itself on the next update.
            case 4:
                // straight shot, data {vx, vy, steps}: moves, then hit tests as 3
                target.x += bullet.data[0];
                target.y += bullet.data[1];
                if (++bullet.index >= bullet.data[2] || outside(target)) {
                    removeEntity(target);
                    break;
                }
            // Code 4 falls into this case on every step that keeps the shot alive.
            case 3:
                hitTest((Sprite) target);
                break;
            case 5:
                // This removes both, so it runs once.
                removeEntity(bullet);
                removeEntity(target);
                break;
            case 8:
                // The Bullet goes first, so the target is shown only once, from its first frame.
                removeEntity(bullet);
                target.visible = true;
                target.frame = 0;
                target.frameTime = 0;
                break;
            case 10:
                // arc: data is the arc table, frame the thrower's direction
                target.y -= bullet.data[bullet.index];
                if (bullet.index < bullet.data.length - 1) {
                    bullet.index++;
                }
                // x moves 4 pixels times frame: frame 1 goes right by 4 and frame -1 left by 4.
                target.x += 4 * target.frame;
                break;
            case 13: {
                // once the sequence has played through
                game.Actor a = (game.Actor) target;
                // The release comes on the last frame's final tick, the one before
                // advanceAnimation would wrap: with 3 entries and frameDelay 2, that is baseFrame
                // 2 and frameCounter 1. With no sequence, release is at once.
                if (a.sequence == null || (a.baseFrame == a.sequence.length - 1
                        && a.frameCounter >= a.frameDelay - 1)) {
                    // The Bullet is removed before release, so it cannot run again while the actor
                    // leaves.
                    removeEntity(bullet);
                    a.release(bullet.data[0]);
                }
                break;
            }
            case 14: {
                // seek toward the sprite's target, or the player while it has none
                Sprite shot = (Sprite) target;
                Entity goal = shot.target != null ? shot.target : MainCanvas.instance.player;
                // Each axis steers centre to centre, the y centres being y minus half the height,
                // at most 4 pixels a tick.
                shot.x += step(goal.x + goal.width / 2 - shot.x - shot.width / 2);
                shot.y += step(goal.y - goal.height / 2 - shot.y + shot.height / 2);
                // timer is the seeker's life in ticks: timer 0 allows one more step, and the shot
                // goes once it drops below 0.
                if (--shot.timer < 0) {
                    removeEntity(shot);
                }
                break;
            }
            case 15:
                // Removing the Bullet first makes this a one-time reward.
                removeEntity(bullet);
                ((Actor) target).spawnParticles();
                MainCanvas.instance.player.score++;
                break;
            case 18:
                ((Actor) target).act();
                break;
            case 19:
                // outside is tested first, so the tileMap lookup is only reached for points inside
                // the map.
                if (outside(target) || tileMap[target.y / tileHeight][target.x / tileWidth] != 0) {
                    removeEntity(target);
                }
                break;
        }
    }
}
