import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The hub GameCanvas builds: the level, the three players, the enemies and creatures of the
 * current scene, the party, the story scripts and the play tick.
 *
 * Tables (loadRectTable, loadByteTable) are resources in one format: a big-endian unsigned short
 * row count, then per row an unsigned byte value count followed by the values (shorts or bytes).
 * The scene records use the same format: enemyN.dat (Enemy.load's 9 slots) and creatureN.dat
 * (Creature.load's 7 slots) for scene N, exits.dat (see checkExits) and scriptN.dat
 * {dialogText entry, portrait, emote, story flag or -1, exits.dat row or -1 (-2: the ending)} for
 * script N.
 */
public class GameWorld {

    /* ===== New-game data ===== */
    /**
     * One row per role, in Actor.loadState's order: x, y, role, state, direction, enabled, hidden,
     * speed, variant, kind, maxHp, flags, hp. Only the first role starts in the party.
     */
    static final short[][] NEW_GAME_ROLES = {
        {112, 176, 0, 5, 1, 1, 0, 4, 0, 0, 3, 0, 3},
        {-100, -100, 1, 5, 1, 0, 1, 4, 0, 1, 3, 0, 3},
        {-100, -100, 2, 5, 1, 0, 1, 4, 0, 2, 3, 0, 3}
    };
    /**
     * Heart stones raise a role's maximum hp up to this value.
     */
    static final int MAX_HP_LIMIT = 6;
    /**
     * Skills per role, cycled with 1 and 3: the item values Actor.onKey switches on.
     */
    static final byte[] SKILL_COUNT = {2, 4, 3};

    public static byte activeSlot = 0;
    public static byte partyMode = 1;
    public static byte formation = 0;
    /**
     * The team of each role. Roles of the controlled player's team walk hidden with it.
     */
    public static byte[] partyOrder = {0, 1, 2};
    public static byte[] storyFlags = new byte[16];
    public static short[][] roleData = copyRoles();
    public static boolean levelDone = false;
    public static boolean doorLocked = false;
    public static boolean placingMode = false;
    public static boolean showTrail = false;
    public static int shakeTimer = 0;
    /**
     * One-shot animations: {x, y, type, frames left}.
     */
    static Vector spriteEffects = new Vector();

    /* ===== Scene ===== */
    MapScene level;
    Actor[] players = new Actor[0];
    Enemy[] enemies = new Enemy[0];
    Creature[] npcs = new Creature[0];
    /**
     * The controlled player; its active flag lets the map's exit pads run.
     */
    Actor state;
    int sceneId = 0;
    int sceneVariant = 0;
    byte tier = 0;
    int lockedInput = 0;
    int mapVariant = 0;
    int loadStep = 0;
    int cursorProgress = 0;

    /* ===== Story ===== */
    int nextScene = 0;
    boolean sceneActive = false;
    int drawPhase = 0;

    /* ===== Play flags ===== */
    boolean paused = false;
    boolean overlayMode = false;
    boolean cutscene = false;
    int displayValue = 0;
    boolean actionDone = false;
    boolean showHealth = false;
    int interactIndex = 0;
    int offsetX = 0;
    int offsetY = 0;
    boolean overlapping = false;
    boolean swapRequested = false;
    boolean canRecenter = false;
    boolean recenterRequested = false;
    boolean statusRequested = false;
    boolean cycleForward = false;
    boolean onSwitch = false;
    boolean switchPending = false;
    boolean interactPending = false;
    boolean resetRequested = false;
    /**
     * 40 arms the action key for the current skill (item); onKey spends it. An enemy's death
     * hands its drop over here with actionReady.
     */
    byte pendingAction = 40;
    byte item = 0;
    boolean actionReady = false;

    final Trig trig = new Trig();
    private final Random random = new Random();
    private int hurtTimer = 0;
    /**
     * Enemy shots: {x, y, image, step x, step y, width, height, ticks left}.
     */
    private final Vector shots = new Vector();
    private short[][] script;
    private short[][] exits = new short[0][];

    /**
     * x1000 sine (dx) and cosine (dy) of an angle in degrees, through GameCanvas's table.
     */
    static final class Trig {
        int dx(int degrees) {
            return GameCanvas.instance.sin(degrees);
        }

        int dy(int degrees) {
            return GameCanvas.instance.cos(degrees);
        }
    }

    public GameWorld() {
    }

    static short[][] copyRoles() {
        short[][] rows = new short[NEW_GAME_ROLES.length][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new short[NEW_GAME_ROLES[i].length];
            System.arraycopy(NEW_GAME_ROLES[i], 0, rows[i], 0, rows[i].length);
        }
        return rows;
    }

    /* ===== Tables ===== */

    private DataInputStream open(String name) {
        InputStream in = getClass().getResourceAsStream("/" + name);
        return in == null ? null : new DataInputStream(in);
    }

    /**
     * A missing resource gives an empty table.
     */
    public short[][] loadRectTable(String name) {
        DataInputStream in = open(name);
        if (in == null) {
            return new short[0][];
        }
        try {
            short[][] rows = new short[in.readUnsignedShort()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new short[in.readUnsignedByte()];
                for (int j = 0; j < rows[i].length; j++) {
                    rows[i][j] = in.readShort();
                }
            }
            in.close();
            return rows;
        } catch (Exception e) {
            e.printStackTrace();
            return new short[0][];
        }
    }

    public byte[][] loadByteTable(String name) {
        DataInputStream in = open(name);
        if (in == null) {
            return new byte[0][];
        }
        try {
            byte[][] rows = new byte[in.readUnsignedShort()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new byte[in.readUnsignedByte()];
                in.readFully(rows[i]);
            }
            in.close();
            return rows;
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0][];
        }
    }

    /**
     * 0..n inclusive.
     */
    public int randomInt(int n) {
        return random.nextInt(n + 1);
    }

    /* ===== New game and loading ===== */

    /**
     * One step per call; true after the fifth. Clears everything a new game starts from, since the
     * boot screen has already read any save.
     */
    public boolean runResetStep() {
        switch (cursorProgress) {
        case 0:
            sceneId = 0;
            sceneVariant = 0;
            tier = 0;
            lockedInput = 0;
            mapVariant = 0;
            break;
        case 1:
            storyFlags = new byte[16];
            break;
        case 2:
            roleData = copyRoles();
            break;
        case 3:
            activeSlot = 0;
            partyMode = 1;
            formation = 0;
            partyOrder = new byte[]{0, 1, 2};
            item = 0;
            break;
        default:
            levelDone = false;
            doorLocked = false;
            placingMode = false;
            showTrail = false;
            sceneActive = false;
            nextScene = 0;
            drawPhase = 0;
            break;
        }
        return ++cursorProgress >= 5;
    }

    /**
     * One step per paint (loadStep 0..6): the map of sceneId, the players from roleData, the
     * scene's enemies and creatures; true when the scene is ready.
     */
    public boolean runLoadStep() {
        switch (loadStep) {
        case 0:
            level = new MapScene(this, 240, 320);
            exits = loadRectTable("exits.dat");
            break;
        case 1:
            level.loadMap(sceneId);
            break;
        case 2:
            players = new Actor[roleData.length];
            for (int i = 0; i < players.length; i++) {
                players[i] = new Actor(this);
                players[i].loadState(roleData[i]);
            }
            break;
        case 3:
            short[][] records = loadRectTable("enemy" + sceneId + ".dat");
            enemies = new Enemy[records.length];
            for (int i = 0; i < records.length; i++) {
                enemies[i] = new Enemy(this);
                enemies[i].load(records[i]);
                enemies[i].setState((byte) records[i][3]);
            }
            break;
        case 4:
            short[][] rows = loadRectTable("creature" + sceneId + ".dat");
            npcs = new Creature[rows.length];
            for (int i = 0; i < rows.length; i++) {
                npcs[i] = new Creature(this);
                npcs[i].load(rows[i]);
            }
            break;
        case 5:
            Actor.effects.removeAllElements();
            Actor.effectActive = false;
            spriteEffects.removeAllElements();
            shots.removeAllElements();
            placingMode = false;
            interactIndex = 0;
            updateParty();
            break;
        default:
            return true;
        }
        loadStep++;
        return false;
    }

    /* ===== Play ===== */

    /**
     * The play tick: players, effects, objects, creatures, enemies, hits, the party, the camera and
     * the requests raised by Actor.onKey.
     */
    public void updateFrame() {
        if (shakeTimer > 0) {
            shakeTimer--;
        }
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        pendingAction = actionReady ? pendingAction : 40;
        if (actionReady) {
            collectDrop();
        }
        handleRequests();
        updatePlayers();
        Actor.drawEffects();
        level.updateObjects();
        updateNpcs();
        updateEnemies();
        updateShots();
        updateSpriteEffects();
        Actor leader = players[activeSlot];
        checkPads(leader);
        level.followCamera(leader.x + 8, leader.y - 4);
        runScript();
        if (GameCanvas.gameState == 7) {
            checkExits(leader);
        }
    }

    /**
     * Translates g by minus the camera (and the shake), then draws the map, the players and
     * whatever the map queues, so queued draws land in world coordinates.
     */
    public void render(Graphics g) {
        int shakeX = shakeTimer > 0 ? randomInt(4) - 2 : 0;
        int shakeY = shakeTimer > 0 ? randomInt(4) - 2 : 0;
        g.translate(-MapScene.cameraX + shakeX, -MapScene.cameraY + shakeY);
        level.clearScreen(g);
        level.paint(g);
        for (int i = 0; i < players.length; i++) {
            if (players[i].enabled) {
                players[i].draw();
            }
        }
    }

    public void updatePlayers() {
        updateParty();
        for (int i = 0; i < players.length; i++) {
            Actor p = players[i];
            if (!p.enabled || p.hidden) {
                continue;
            }
            p.updateState();
            if (p.state == 8) {
                p.setHitBox(p.role, p.frameIndex);
                hitEnemies(p);
            }
        }
    }

    public void updateNpcs() {
        for (int i = 0; i < npcs.length; i++) {
            npcs[i].advanceAnimation();
            npcs[i].draw();
        }
    }

    public void updateEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].tick();
            enemies[i].draw();
        }
        hitPlayers();
    }

    /**
     * Every key in play goes to one Actor, which acts on the controlled player.
     */
    public void useSkill(int key) {
        players[activeSlot].onKey(key);
    }

    /**
     * A released key stops a walk, or a push or pull at the end of its cycle.
     */
    public void updateActivePlayer() {
        players[activeSlot].resetOnLand();
    }

    /**
     * Copies the players back into roleData, standing.
     */
    public void saveRoleState() {
        for (int i = 0; i < players.length && i < roleData.length; i++) {
            Actor p = players[i];
            short[] row = roleData[i];
            row[0] = (short) p.x;
            row[1] = (short) p.y;
            row[2] = p.role;
            row[3] = 5;
            row[4] = p.direction;
            row[5] = (short) (p.enabled ? 1 : 0);
            row[6] = (short) (p.hidden ? 1 : 0);
            row[7] = p.speed;
            row[8] = p.variant;
            row[9] = p.kind;
            row[10] = p.maxHp;
            row[11] = p.flags;
            row[12] = p.hp;
        }
    }

    /* ===== Party ===== */

    /**
     * Followers of the controlled player's team walk hidden on its spot; partyMode is the team's
     * size.
     */
    private void updateParty() {
        if (players.length == 0) {
            return;
        }
        Actor leader = players[activeSlot];
        state = leader;
        leader.active = leader.hp > 0;
        leader.hidden = false;
        int members = 0;
        int enabled = 0;
        for (int i = 0; i < players.length; i++) {
            if (!players[i].enabled) {
                continue;
            }
            enabled++;
            if (partyOrder[i] == partyOrder[activeSlot]) {
                members++;
                if (i != activeSlot) {
                    players[i].hidden = true;
                    players[i].x = leader.x;
                    players[i].y = leader.y;
                    players[i].direction = leader.direction;
                }
            }
        }
        partyMode = (byte) members;
        canRecenter = enabled > 1;
    }

    private void handleRequests() {
        Actor leader = players[activeSlot];
        if (recenterRequested) {
            recenterRequested = false;
            for (int n = 1; n < players.length; n++) {
                int next = (activeSlot + n) % players.length;
                if (players[next].enabled) {
                    leader.setState((byte) 5);
                    if (partyOrder[next] == partyOrder[activeSlot]) {
                        leader.hidden = true;
                    }
                    activeSlot = (byte) next;
                    players[next].hidden = false;
                    players[next].setState((byte) 5);
                    item = 0;
                    break;
                }
            }
            leader = players[activeSlot];
        }
        if (statusRequested || cycleForward) {
            int count = SKILL_COUNT[leader.role];
            item = (byte) ((item + (cycleForward ? 1 : count - 1)) % count);
            statusRequested = false;
            cycleForward = false;
        }
        // Two characters of different teams join when the controlled one touches the other.
        for (int i = 0; i < players.length; i++) {
            Actor other = players[i];
            if (i != activeSlot && other.enabled && !other.hidden && partyOrder[i] != partyOrder[activeSlot]
                    && SpriteRenderer.intersects(leader.x, leader.y, 16, 8, other.x, other.y, 16, 8)) {
                for (int k = 0; k < players.length; k++) {
                    if (partyOrder[k] == partyOrder[i]) {
                        partyOrder[k] = partyOrder[activeSlot];
                    }
                }
            }
        }
    }

    /* ===== Combat ===== */

    private void hitEnemies(Actor p) {
        for (int i = 0; i < enemies.length; i++) {
            Enemy e = enemies[i];
            if (e.state != 7 && e.hp > 0 && e.animTimer == 0
                    && SpriteRenderer.intersects(p.x + p.hitOffsetX, p.y + p.hitOffsetY, p.hitWidth, p.hitHeight,
                            e.x, e.y, Math.max(e.boxWidth, 16), Math.max(e.boxHeight, 8))) {
                e.hp--;
                e.animTimer = 7;
            }
        }
    }

    /**
     * Living enemies hurt the controlled player they touch.
     */
    private void hitPlayers() {
        Actor leader = players.length > 0 ? players[activeSlot] : null;
        if (leader == null || GameCanvas.gameState != 7) {
            return;
        }
        for (int i = 0; i < enemies.length; i++) {
            Enemy e = enemies[i];
            if (e.state != 7 && e.hp > 0 && e.boxWidth > 0
                    && SpriteRenderer.intersects(e.x, e.y, e.boxWidth, e.boxHeight, leader.x, leader.y, 16, 8)) {
                hurt(leader);
            }
        }
    }

    private void hurt(Actor p) {
        if (hurtTimer == 0 && p.state != 7 && p.hp > 0) {
            p.hp--;
            hurtTimer = 20;
            shakeTimer = 3;
        }
    }

    /**
     * A drop heals the controlled player by one.
     */
    private void collectDrop() {
        Actor leader = players[activeSlot];
        if (leader.hp < leader.maxHp) {
            leader.hp++;
        }
        actionReady = false;
        pendingAction = 40;
    }

    /* ===== Effects ===== */

    /**
     * A one-shot animation at a world point that ends by itself.
     */
    public static void addSpriteEffect(int x, int y, int type, int n) {
        spriteEffects.addElement(new int[]{x, y, type, 6 + n});
    }

    private void updateSpriteEffects() {
        for (int i = spriteEffects.size() - 1; i >= 0; i--) {
            int[] fx = (int[]) spriteEffects.elementAt(i);
            int r = 4 + (6 - fx[3]) * 3;
            SpriteRenderer.drawImageRect((byte) 2, fx[0] - r, fx[1] - r, r * 2, r * 2, 0, 360, false, 20, 0xFFFFFF, fx[1] + 200);
            if (--fx[3] <= 0) {
                spriteEffects.removeElementAt(i);
            }
        }
    }

    /**
     * The foot shadow: a w x h ellipse of colour c from (x, y) upward, for this frame only.
     */
    public void spawnEffect(int x, int y, int w, int h, int c, int depth) {
        SpriteRenderer.drawImageRect((byte) 2, x, y, w, h, 0, 360, true, 36, c, depth);
    }

    public void addEffect(int x, int y, int w, int h, int c, int depth) {
        spawnEffect(x, y, w, h, c, depth);
    }

    /**
     * An enemy shot drawn from image kind. A fixed one stands at its world point for a while (size
     * b x c); a moving one flies by (b, c) per tick (kind 32), or down by a per tick with c px
     * sideways per 8 px (kind 11); others burst in place.
     */
    public void addEffect(int x, int y, int kind, boolean fixed, int a, int b, int c, int unused1, int unused2) {
        int[] shot;
        if (fixed) {
            shot = new int[]{x, y, kind, 0, 0, b, c, 16};
        } else if (kind == 32) {
            shot = new int[]{x, y, kind, b, c, a, a, 40};
        } else if (kind == 11) {
            shot = new int[]{x, y, kind, c * a / 8, a, 8, 8, 40};
        } else {
            shot = new int[]{x, y, kind, 0, 0, b, c, a * 4};
        }
        shots.addElement(shot);
    }

    private void updateShots() {
        Actor leader = players[activeSlot];
        for (int i = shots.size() - 1; i >= 0; i--) {
            int[] s = (int[]) shots.elementAt(i);
            s[0] += s[3];
            s[1] += s[4];
            SpriteRenderer.drawRegion(s[2], s[0], s[1], 0, 0, s[5], s[6], 36, (byte) 0, s[1] + 200);
            boolean hit = SpriteRenderer.intersects(s[0], s[1], s[5], s[6], leader.x, leader.y, 16, 8);
            if (hit) {
                hurt(leader);
            }
            if (hit || --s[7] <= 0) {
                shots.removeElementAt(i);
            }
        }
    }

    /* ===== Camera ===== */

    /**
     * Moves the camera one step toward the point; true once it is there.
     */
    public boolean focusCamera(int x, int y) {
        int targetX = level.clampCameraX(x + 8);
        int targetY = level.clampCameraY(y - 4);
        int step = MapScene.scrollSpeed;
        MapScene.cameraX += Math.max(-step, Math.min(step, targetX - MapScene.cameraX));
        MapScene.cameraY += Math.max(-step, Math.min(step, targetY - MapScene.cameraY));
        return MapScene.cameraX == targetX && MapScene.cameraY == targetY;
    }

    /* ===== Hint pads and exits ===== */

    /**
     * A pad {x, y, active, counter, text} is active while the controlled player stands on it;
     * MapScene then shows its text once.
     */
    private void checkPads(Actor leader) {
        short[][] pads = level.decorations;
        for (int i = 0; pads != null && i < pads.length; i++) {
            boolean on = SpriteRenderer.intersects(pads[i][0], pads[i][1], 16, 18, leader.x, leader.y, 16, 8);
            pads[i][2] = (short) (on ? 1 : 0);
        }
    }

    /**
     * Shows dialogText entry id as a hint, with emote icon (-1 none) and name plate portrait; the
     * hint pads and Actor's "step off the mechanism first" call it.
     */
    public void startMapTransition(int id, int icon, int portrait) {
        showDialogue(id, portrait, icon);
    }

    /**
     * An exit of exits.dat {map, x, y, w, h, target map, spawn x, spawn y} is taken when the
     * controlled player's feet enter its box: the target map loads behind the cover transition,
     * the party at the spawn.
     */
    private void checkExits(Actor leader) {
        for (int i = 0; i < exits.length; i++) {
            short[] e = exits[i];
            if (e[0] == sceneId && SpriteRenderer.intersects(e[1], e[2], e[3], e[4], leader.x, leader.y, 16, 8)) {
                changeMap(e[5], e[6], e[7]);
                return;
            }
        }
    }

    private void changeMap(int map, int x, int y) {
        saveRoleState();
        for (int k = 0; k < roleData.length; k++) {
            if (roleData[k][5] != 0) {
                roleData[k][0] = (short) x;
                roleData[k][1] = (short) y;
                partyOrder[k] = partyOrder[activeSlot];
            }
        }
        sceneId = map;
        GameCanvas.setState((byte) 15);
    }

    /* ===== Story ===== */

    /**
     * Shows the script's next entry each time play resumes; the last one ends the script and may
     * lead through an exit.
     */
    private void runScript() {
        if (!sceneActive || GameCanvas.gameState != 7) {
            return;
        }
        if (drawPhase == 0) {
            script = loadRectTable("script" + nextScene + ".dat");
        }
        if (drawPhase >= script.length) {
            sceneActive = false;
            drawPhase = 0;
            int exit = script.length > 0 ? script[script.length - 1][4] : -1;
            if (exit == -2) {
                levelDone = true;
                GameCanvas.setState((byte) 15);
            } else if (exit >= 0) {
                changeMap(exits[exit][5], exits[exit][6], exits[exit][7]);
            }
            return;
        }
        short[] row = script[drawPhase++];
        if (row[3] >= 0) {
            storyFlags[row[3]] = 1;
        }
        if (row[0] == 7 || row[0] == 90) {
            activate(2);
        } else if (row[0] == 14 || row[0] == 96) {
            activate(1);
        }
        showDialogue(row[0], row[1], row[2]);
    }

    private void showDialogue(int entry, int portrait, int emote) {
        GameCanvas.dialogIndex = (short) entry;
        GameCanvas.portraitIndex = (byte) portrait;
        GameCanvas.pendingIcon = (byte) emote;
        GameCanvas.setState((byte) 10);
    }

    /**
     * A role joins the controlled player's team at its spot.
     */
    private void activate(int role) {
        Actor p = players[role];
        p.enabled = true;
        p.hidden = true;
        p.hp = p.maxHp;
        p.x = players[activeSlot].x;
        p.y = players[activeSlot].y;
        partyOrder[role] = partyOrder[activeSlot];
    }

    /**
     * The ending: entry id of dialogText on a black screen, closing to the title.
     */
    public void drawLayer(int id, int x, int y) {
        showDialogue(id, 0, -1);
    }

    /* ===== Action key (Actor.onKey) ===== */

    public boolean isCharging() {
        return false;
    }

    public void releaseCharge() {
    }

    public boolean canStartPlacing() {
        return false;
    }

    public boolean hasPendingEvent() {
        return false;
    }

    public void handlePendingEvent() {
    }

    public int indexOfItem(byte type) {
        return -1;
    }

    public boolean canReset() {
        return false;
    }
}
