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
    private static final short[][] NEW_GAME_ROLES = {
        {112, 176, 0, 5, 1, 1, 0, 4, 0, 0, 3, 0, 3},
        {-100, -100, 1, 5, 1, 0, 1, 4, 0, 1, 3, 0, 3},
        {-100, -100, 2, 5, 1, 0, 1, 4, 0, 2, 3, 0, 3}
    };
    /**
     * Heart stones raise a role's maximum hp up to this value.
     */
    private static final int MAX_HP_LIMIT = 6;
    /**
     * Skills per role, cycled with 1 and 3: the item values Actor.onKey switches on.
     */
    private static final byte[] SKILL_COUNT = {2, 4, 3};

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
    private static Vector spriteEffects = new Vector();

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
     * Gates waiting to move, each {entity, new state}; the camera visits them one by one.
     */
    private final Vector gateQueue = new Vector();
    /**
     * The skill each role had last, restored when it is controlled again.
     */
    private final byte[] skills = new byte[3];
    private int golemTurn = 0;
    private final boolean[] touching = new boolean[3];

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

    private static short[][] copyRoles() {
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
                // The machine 8 draws mirrored when facingRight is set.
                enemies[i].facingRight = enemies[i].type != 8;
                if (enemies[i].type == 10) {
                    // The golem's parts wait (87) until script 15 gives one of them its turn.
                    nextScene = 15;
                    sceneActive = true;
                }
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
            gateQueue.removeAllElements();
            cutscene = false;
            actionDone = false;
            displayValue = 0;
            showHealth = false;
            MapScene.intruder = new short[]{-100, -100, 1, 0, 0, 0};
            MapScene.alertActive = false;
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
        if (displayValue > 0 && !cutscene && --displayValue == 0) {
            showHealth = false;
        }
        if (!actionReady) {
            pendingAction = 40;
        }
        handleRequests();
        updatePlayers();
        Actor.drawEffects();
        hitWithEffects();
        updateGates();
        level.updateObjects();
        updatePuzzles();
        updateNpcs();
        updateEnemies();
        updateShots();
        updateSpriteEffects();
        Actor leader = players[activeSlot];
        checkPads(leader);
        if (!cutscene) {
            level.followCamera(leader.x + 8, leader.y - 4);
        }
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
            if (p.state == 8 && isHitFrame(p)) {
                p.setHitBox(p.role, p.frameIndex);
                meleeHit(p);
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
            if (actionReady) {
                collectDrop();
            }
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
     * Each team shows one member, its leader (the controlled player, or else its first member);
     * the others walk hidden on the leader's spot. partyMode is the controlled team's size.
     */
    private void updateParty() {
        if (players.length == 0) {
            return;
        }
        state = players[activeSlot];
        state.active = state.hp > 0;
        int enabledCount = 0;
        for (int i = 0; i < players.length; i++) {
            Actor p = players[i];
            if (!p.enabled) {
                continue;
            }
            enabledCount++;
            boolean controlled = partyOrder[i] == partyOrder[activeSlot];
            int lead = controlled ? activeSlot : i;
            for (int k = 0; k < i && !controlled && lead == i; k++) {
                if (players[k].enabled && partyOrder[k] == partyOrder[i]) {
                    lead = k;
                }
            }
            p.hidden = lead != i;
            if (p.hidden) {
                p.x = players[lead].x;
                p.y = players[lead].y;
                p.direction = players[lead].direction;
            }
        }
        partyMode = (byte) partySize(activeSlot);
        canRecenter = enabledCount > 1;
    }

    private void handleRequests() {
        Actor leader = players[activeSlot];
        if (recenterRequested) {
            recenterRequested = false;
            for (int n = 1; n < players.length; n++) {
                int next = (activeSlot + n) % players.length;
                if (players[next].enabled) {
                    if (leader.state == 4) {
                        leader.setState((byte) 5);
                    }
                    skills[activeSlot] = item;
                    activeSlot = (byte) next;
                    item = skills[next];
                    updateParty();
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
        // Two characters of different teams join when the controlled one comes to touch the
        // other; ones that part where they stand do not join again until they have met anew.
        for (int i = 0; i < players.length; i++) {
            Actor other = players[i];
            boolean touched = touching[i];
            touching[i] = i != activeSlot && other.enabled
                    && SpriteRenderer.intersects(leader.x, leader.y, 16, 8, other.x, other.y, 16, 8);
            if (touching[i] && !touched && !other.hidden && partyOrder[i] != partyOrder[activeSlot]) {
                for (int k = 0; k < players.length; k++) {
                    if (partyOrder[k] == partyOrder[i]) {
                        partyOrder[k] = partyOrder[activeSlot];
                    }
                }
            }
        }
    }

    /* ===== Combat ===== */

    /**
     * The frames of the state-8 swing on which each role's blow lands.
     */
    private static boolean isHitFrame(Actor p) {
        int frame = p.frameIndex;
        switch (p.role) {
        case 0:
            return frame == 16 || frame == 20 || frame == 24;
        case 1:
            return frame == 19 || frame == 23 || frame == 27;
        default:
            return frame == 24 || frame == 30 || frame == 35;
        }
    }

    /**
     * An enemy's hurt box {x, y, w, h}, bottom-left and growing up.
     */
    private static int[] enemyBox(Enemy e) {
        switch (e.type) {
        case 4:
            return new int[]{e.x, e.y, 10, 5};
        case 8:
            return new int[]{e.x - 7, e.y - 11, 52, 66};
        case 10:
            return new int[]{e.x - 25, e.y - 34, 24, 42};
        case 11:
            return new int[]{e.x + 96, e.y - 34, 24, 42};
        case 12:
            return new int[]{e.x + 28, e.y + 7, 40, 37};
        default:
            return new int[]{e.x, e.y, Math.max(e.boxWidth, 16), Math.max(e.boxHeight, 8)};
        }
    }

    /**
     * Damages the first enemy in the box; light (the light mirror and ring) is the only thing that
     * breaks the golem's hands, the first role's blade the only thing that hurts its body, and
     * the machines 6 and 7 take no damage.
     */
    private boolean hitEnemy(int x, int y, int w, int h, boolean light, boolean blade) {
        for (int i = 0; i < enemies.length; i++) {
            Enemy e = enemies[i];
            int[] box = enemyBox(e);
            if (e.state == 7 || e.hp <= 0 || e.animTimer > 0 || e.type == 6 || e.type == 7 || e.type == 13
                    || (e.type == 10 || e.type == 11) && !light || e.type == 12 && !blade
                    || !SpriteRenderer.intersects(x, y, w, h, box[0], box[1], box[2], box[3])) {
                continue;
            }
            e.hp--;
            e.animTimer = 7;
            addSpriteEffect(box[0] + box[2] / 2, box[1] - box[3] / 2, 9, 0);
            return true;
        }
        return false;
    }

    private void meleeHit(Actor p) {
        int x = p.x + p.hitOffsetX;
        int y = p.y + p.hitOffsetY;
        hitEnemy(x, y, p.hitWidth, p.hitHeight, false, p.role == 0);
        // The first role's blow is light: it opens light orbs.
        if (p.role == 0) {
            hitOrbsIn(x, y, p.hitWidth, p.hitHeight);
        }
        hitBomb(x, y, p.hitWidth, p.hitHeight);
    }

    /**
     * Light striking the box opens the orbs in it (an orb's box covers its base and the floating
     * ball).
     */
    private void hitOrbsIn(int x, int y, int w, int h) {
        for (int i = 0; i < MapScene.entities.length; i++) {
            short[] o = MapScene.entities[i];
            if (o[2] == 2 && SpriteRenderer.intersects(x, y, w, h, o[0], o[1], 16, 32)) {
                hitOrb(i);
            }
        }
    }

    /**
     * The players' flying effects: the wind blade (4), the light mirror (86) and ring (93) hurt
     * enemies; light also opens orbs.
     */
    private void hitWithEffects() {
        for (int n = Actor.effects.size() - 1; n >= 0; n--) {
            int[] fx = (int[]) Actor.effects.elementAt(n);
            boolean light = fx[2] == 86 || fx[2] == 93;
            if (!light && fx[2] != 4) {
                continue;
            }
            if (light) {
                hitOrbsIn(fx[0], fx[1], 16, 16);
                hitBomb(fx[0] + 1, fx[1] - 1, 14, 14);
            }
            if (hitEnemy(fx[0] + 1, fx[1] - 1, 14, 14, light, false)) {
                Actor.effects.removeElementAt(n);
                if (fx[2] == 93) {
                    Actor.effectActive = false;
                }
            }
        }
    }

    /**
     * A placed fire bomb that is struck goes off at once.
     */
    private void hitBomb(int x, int y, int w, int h) {
        short[] bomb = MapScene.intruder;
        if ((bomb[2] == 7 || bomb[2] == 9) && SpriteRenderer.intersects(x, y, w, h, bomb[0] + 2, bomb[1] - 2, 12, 12)) {
            bomb[2] = 0;
        }
    }

    /**
     * An enemy's blow: {x, y, w, h} while it strikes, or null.
     */
    private static int[] attackBox(Enemy e) {
        if (e.state != 8 && !(e.type == 8 && e.state == 14)) {
            return null;
        }
        switch (e.type) {
        case 0:
            return e.spriteFrame == 16 ? new int[]{e.x - 16, e.y + 12, 48, 32} : null;
        case 1:
            if (e.spriteFrame != 19 && e.spriteFrame != 23 && e.spriteFrame != 26) {
                return null;
            }
            e.setHitBox(1, e.spriteFrame);
            return new int[]{e.x + e.hitOffsetX, e.y + e.hitOffsetY, e.hitWidth, e.hitHeight};
        case 2:
            return new int[]{e.x - 8, e.y + 8, 32, 24};
        case 6:
            return new int[]{e.x, e.y, 16, 16};
        case 7:
            return e.frame > 8 ? new int[]{e.x, e.y, 32, 32} : null;
        case 8:
            return new int[]{e.x, e.y, 32, 16};
        default:
            return null;
        }
    }

    /**
     * Enemy blows hurt the visible players they reach, and a spiked box hurts whoever touches it.
     */
    private void hitPlayers() {
        if (GameCanvas.gameState != 7) {
            return;
        }
        for (int k = 0; k < players.length; k++) {
            Actor p = players[k];
            if (!p.enabled || p.hidden) {
                continue;
            }
            for (int i = 0; i < enemies.length; i++) {
                int[] blow = attackBox(enemies[i]);
                if (blow != null && enemies[i].hp > 0 && SpriteRenderer.intersects(blow[0], blow[1], blow[2], blow[3], p.x, p.y, 16, 8)) {
                    hurt(p);
                }
            }
            for (int n = 0; MapScene.npcs != null && n < MapScene.npcs.length; n++) {
                int[] box = MapScene.npcs[n];
                if (box[10] == 1 && SpriteRenderer.intersects(box[0] - 2, box[1] + 2, 36, 36, p.x, p.y, 16, 8)) {
                    hurt(p);
                }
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
     * A fallen enemy's drop: the gates of that group open.
     */
    private void collectDrop() {
        openGates(pendingAction);
        actionReady = false;
        pendingAction = 40;
    }

    /* ===== Effects ===== */

    /**
     * A one-shot animation at a world point that ends by itself.
     */
    public static void addSpriteEffect(int x, int y, int type, int extraFrames) {
        spriteEffects.addElement(new int[]{x, y, type, 6 + extraFrames});
    }

    private void updateSpriteEffects() {
        for (int i = spriteEffects.size() - 1; i >= 0; i--) {
            int[] fx = (int[]) spriteEffects.elementAt(i);
            int radius = 4 + (6 - fx[3]) * 3;
            SpriteRenderer.drawImageRect(SpriteRenderer.TYPE_ARC, fx[0] - radius, fx[1] - radius, radius * 2, radius * 2, 0, 360, false, 20, 0xFFFFFF, fx[1] + 200);
            if (--fx[3] <= 0) {
                spriteEffects.removeElementAt(i);
            }
        }
    }

    /**
     * The foot shadow: a w x h ellipse of colour rgb from (x, y) upward, for this frame only.
     */
    public void spawnEffect(int x, int y, int w, int h, int rgb, int depth) {
        SpriteRenderer.drawImageRect(SpriteRenderer.TYPE_ARC, x, y, w, h, 0, 360, true, 36, rgb, depth);
    }

    public void addEffect(int x, int y, int w, int h, int rgb, int depth) {
        spawnEffect(x, y, w, h, rgb, depth);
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
            int[] shot = (int[]) shots.elementAt(i);
            shot[0] += shot[3];
            shot[1] += shot[4];
            SpriteRenderer.drawRegion(shot[2], shot[0], shot[1], 0, 0, shot[5], shot[6], 36, (byte) 0, shot[1] + 200);
            // Shots fly at body height: they strike the 16 x 24 body, not just the feet.
            boolean hit = SpriteRenderer.intersects(shot[0], shot[1], shot[5], shot[6], leader.x, leader.y, 16, 24);
            if (hit) {
                hurt(leader);
            }
            if (hit || --shot[7] <= 0) {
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
            short[] exit = exits[i];
            if (exit[0] == sceneId && SpriteRenderer.intersects(exit[1], exit[2], exit[3], exit[4], leader.x, leader.y, 16, 8)) {
                changeMap(exit[5], exit[6], exit[7]);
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
            if (nextScene == 15 && directGolem()) {
                sceneActive = false;
                return;
            }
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

    /**
     * Script 15 while the golem stands: each time one of its parts finishes, the next living one
     * (left hand 10, right hand 11, body 12) takes its turn. False once all three are down, so the
     * script itself plays.
     */
    private boolean directGolem() {
        Enemy next = null;
        int alive = 0;
        for (int n = 1; n <= 3; n++) {
            int turn = (golemTurn + n) % 3;
            for (int i = 0; i < enemies.length; i++) {
                Enemy e = enemies[i];
                if (e.type == 10 + turn && e.state != 7) {
                    alive++;
                    if (e.state != 87) {
                        return true;
                    }
                    if (next == null) {
                        next = e;
                        golemTurn = turn;
                    }
                }
            }
        }
        if (alive == 0) {
            return false;
        }
        if (next.type == 12) {
            next.bannerY = next.bannerPositions[0][randomInt(4)];
            next.bannerX = next.bannerPositions[1][randomInt(9)];
            next.setState((byte) 5);
        } else {
            next.setState((byte) 8);
        }
        return true;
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

    /* ===== Puzzles ===== */

    /**
     * A light orb struck while floating stays down; the last one of its group opens the group's
     * gates. A timed group (column 10 > 0) starts its countdown with the first orb.
     */
    private void hitOrb(int i) {
        short[] orb = MapScene.entities[i];
        if (orb[2] != 2 || orb[3] != 0) {
            return;
        }
        level.setObjectState((byte) i, (byte) 2);
        if (orb[10] > 0 && displayValue == 0) {
            displayValue = orb[10];
            showHealth = true;
        }
        // Orbs whose progress the maps keep across visits: the hall's three, the storeroom's one.
        if (sceneId == 6 && i < 3) {
            storyFlags[7 + i] = 1;
        } else if (sceneId == 4 && i == 0) {
            storyFlags[5] = 1;
            showDialogue(52, 9, -1);
        }
        if (level.isLastOfGroup(i)) {
            for (int k = 0; k < MapScene.entities.length; k++) {
                short[] o = MapScene.entities[k];
                if (o[6] == orb[6] && o[7] == 1) {
                    o[3] = 1;
                    o[4] = 0;
                }
            }
            displayValue = 0;
            showHealth = false;
            if (sceneId == 6) {
                storyFlags[i < 3 ? 10 : orb[6] == 2 ? 11 : 12] = 1;
            }
            openGates(orb[6]);
        }
    }

    /**
     * Queues every gate of the group to open.
     */
    private void openGates(int group) {
        for (int k = 0; MapScene.entities != null && k < MapScene.entities.length; k++) {
            short[] o = MapScene.entities[k];
            if (o[6] == group && o[7] == 0 && (o[2] == 3 || o[2] == 6) && o[3] == 1) {
                gateQueue.addElement(new int[]{k, 0});
            }
        }
    }

    /**
     * The camera visits each queued gate, which then moves; MapScene brings the camera back and
     * ends the cut-scene when the gate's bars are done.
     */
    private void updateGates() {
        if (gateQueue.isEmpty() || cutscene && actionDone) {
            return;
        }
        int[] gate = (int[]) gateQueue.elementAt(0);
        short[] o = MapScene.entities[gate[0]];
        cutscene = true;
        if (focusCamera(o[0], o[1])) {
            actionDone = true;
            o[8] = 1;
            level.setObjectState((byte) gate[0], (byte) gate[1]);
            gateQueue.removeElementAt(0);
        }
    }

    private int partySize(int slot) {
        int size = 0;
        for (int i = 0; i < players.length; i++) {
            if (players[i].enabled && partyOrder[i] == partyOrder[slot]) {
                size++;
            }
        }
        return size;
    }

    private boolean standsOn(Actor p, short[] o, int w, int h) {
        return SpriteRenderer.intersects(o[0], o[1], w, h, p.x + 7, p.y - 3, 2, 2);
    }

    /**
     * Plates, heart stones, footprints, barrier pads, the water pot and the ice trail, once a tick.
     */
    private void updatePuzzles() {
        Actor leader = players[activeSlot];
        short[][] entities = MapScene.entities;
        overlapping = false;
        onSwitch = false;
        for (int i = 0; entities != null && i < entities.length; i++) {
            short[] o = entities[i];
            switch (o[2]) {
            case 7:
                updatePlate(i);
                break;
            case 24:
                if (o[3] != 1 && standsOn(leader, o, 16, 16)) {
                    takeHeartStone(leader, i);
                }
                break;
            case 31:
                onSwitch |= activeSlot == 1 && leader.state == 5 && standsOn(leader, o, 16, 16);
                break;
            case 0:
                overlapping |= activeSlot == 0 && standsOn(leader, o, 16, 16);
                break;
            default:
                break;
            }
        }
        if (switchPending) {
            switchPending = false;
            pullHandle(leader);
        }
        if (swapRequested) {
            swapRequested = false;
            if (overlapping) {
                leader.setState((byte) 12);
                leaveParty(activeSlot);
            }
        }
        if (interactPending) {
            interactPending = false;
            blowVent(indexOfItem((byte) 44));
        }
        if (resetRequested) {
            resetRequested = false;
            visitShrine();
        }
        // Luke casts while the water pot is out; it cannot be put away while it carries water.
        Actor luke = players[2];
        if (MapScene.alertActive && activeSlot == 2 && luke.state == 5) {
            luke.setState((byte) 9);
        } else if (!MapScene.alertActive && luke.state == 9) {
            luke.setState((byte) 5);
        }
        short[] pot = level.guard;
        level.chaseFlag = MapScene.alertActive && (level.guardHeld || pot[2] == 0 || pot[2] == 9 || pot[2] == 1);
        showTrail = placingMode;
    }

    /**
     * A plate is down while the weight on it reaches its material (wood 1, stone 2, iron 3): a
     * standing team weighs its size, a box its fill, a wrecked tractor 3.
     */
    private void updatePlate(int i) {
        short[] plate = MapScene.entities[i];
        int weight = 0;
        for (int k = 0; k < players.length; k++) {
            Actor p = players[k];
            if (p.enabled && !p.hidden && SpriteRenderer.intersects(plate[0], plate[1], 32, 32, p.x, p.y, 16, 8)) {
                weight += partySize(k);
            }
        }
        for (int n = 0; MapScene.npcs != null && n < MapScene.npcs.length; n++) {
            int[] box = MapScene.npcs[n];
            if (SpriteRenderer.intersects(plate[0], plate[1], 32, 32, box[0] + 8, box[1] - 8, 16, 16)) {
                weight += box[10] == 2 ? 3 : box[6];
            }
        }
        boolean down = weight >= plate[11] + 1;
        if (down && plate[3] == 0) {
            plate[3] = 2;
            if (level.isLastOfGroup(i)) {
                openGates(plate[6]);
            }
        } else if (!down && plate[3] == 2 && gateQueue.isEmpty() && !level.isHazardTouching()) {
            level.activateGroup(i, (byte) 0);
        }
    }

    /**
     * A heart stone raises the controlled role's maximum hp by one, up to 6, and heals it.
     */
    private void takeHeartStone(Actor p, int i) {
        if (p.maxHp < MAX_HP_LIMIT) {
            p.maxHp++;
            p.hp = p.maxHp;
            level.setObjectState((byte) i, (byte) 1);
            addSpriteEffect(p.x + 8, p.y - 12, 3, 0);
        } else if (p.state == 4) {
            p.setState((byte) 5);
            showDialogue(47, 9, -1);
        }
    }

    /**
     * The second role, on the footprint of a heavy handle, pulls it: its gates open, and the role
     * holds it outside the party (state 14) until the action key lets go.
     */
    private void pullHandle(Actor p) {
        short[][] entities = MapScene.entities;
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][2] == 30 && entities[i][3] == 1 && Math.abs(entities[i][0] - (p.x + 16)) < 16 && Math.abs(entities[i][1] - p.y) < 16) {
                level.setObjectState((byte) i, (byte) 0);
                int gate = level.findGroupMate((byte) i);
                if (gate != -1) {
                    gateQueue.addElement(new int[]{gate, 0});
                }
                p.direction = 3;
                p.setState((byte) 14);
                leaveParty(activeSlot);
                return;
            }
        }
    }

    /**
     * The wind spiral on a vent blows up through its partner: an updraft there, and an upside-down
     * box or a tractor on it turns over.
     */
    private void blowVent(int vent) {
        short[][] entities = MapScene.entities;
        for (int j = 0; vent >= 0 && j < entities.length; j++) {
            if (j == vent || entities[j][2] != 44 || entities[j][6] != entities[vent][6]) {
                continue;
            }
            players[0].addEffect(entities[j][0] - 3, entities[j][1], 80, 0, 0, -2, 0, 0, 0, 0);
            for (int n = 0; MapScene.npcs != null && n < MapScene.npcs.length; n++) {
                int[] box = MapScene.npcs[n];
                if (box[10] == 3 && SpriteRenderer.intersects(entities[j][0], entities[j][1], 16, 16, box[0], box[1], 32, 32)) {
                    level.setNpcState(n, (byte) 2);
                }
            }
            for (int n = 0; n < enemies.length; n++) {
                Enemy tractor = enemies[n];
                if (tractor.type == 7 && tractor.state != 6 && tractor.state != 7
                        && SpriteRenderer.intersects(entities[j][0], entities[j][1], 16, 16, tractor.x, tractor.y, 32, 32)) {
                    tractor.setState((byte) 6);
                }
            }
        }
    }

    /**
     * A shrine saves the game and restores the party's hp.
     */
    private void visitShrine() {
        int shrine = shrineAt(players[activeSlot]);
        if (shrine < 0) {
            return;
        }
        MapScene.entities[shrine][3] = 0;
        MapScene.entities[shrine][4] = 0;
        for (int k = 0; k < players.length; k++) {
            players[k].hp = players[k].maxHp;
        }
        try {
            GameCanvas.instance.saveGame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        showDialogue(50, 9, -1);
    }

    private int shrineAt(Actor p) {
        short[][] entities = MapScene.entities;
        for (int i = 0; entities != null && i < entities.length; i++) {
            if (entities[i][2] == 61 && entities[i][3] != 0
                    && SpriteRenderer.intersects(entities[i][0] - 8, entities[i][1] + 16, 48, 48, p.x, p.y, 16, 8)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The role leaves its team and stands on its own.
     */
    private void leaveParty(int role) {
        byte team = 0;
        while (team == partyOrder[0] || team == partyOrder[1] || team == partyOrder[2]) {
            team++;
        }
        for (int k = 0; k < players.length; k++) {
            if (k != role && partyOrder[k] == partyOrder[role]) {
                players[k].hidden = false;
                players[k].setState((byte) 5);
            }
        }
        partyOrder[role] = team;
    }

    /* ===== Action key (Actor.onKey) ===== */

    /**
     * The point just ahead of the controlled player's feet.
     */
    private int[] ahead(Actor p) {
        switch (p.direction) {
        case 0:
            return new int[]{p.x + 8, p.y - 9};
        case 1:
            return new int[]{p.x + 8, p.y + 1};
        case 2:
            return new int[]{p.x - 1, p.y - 4};
        default:
            return new int[]{p.x + 17, p.y - 4};
        }
    }

    /**
     * Nothing in this game charges up.
     */
    public boolean isCharging() {
        return false;
    }

    public void releaseCharge() {
    }

    /**
     * Luke against water (or a full pit) with no whirlpool there can lay ice: the four segments
     * start on that cell.
     */
    public boolean canStartPlacing() {
        Actor p = players[activeSlot];
        if (activeSlot != 2 || p.state != 5) {
            return false;
        }
        int col = (p.x + 8) / 16;
        int row = (p.y - 4) / 16;
        col += p.direction == 2 ? -1 : p.direction == 3 ? 1 : 0;
        row += p.direction == 0 ? -1 : p.direction == 1 ? 1 : 0;
        int cx = col * 16 + 8;
        int cy = row * 16 + 8;
        int object = level.findObjectAt(cx, cy);
        if (!level.hasTriggerAt(cx, cy, true) && !level.hasTriggerAt(cx, cy, false)
                || object != -1 && MapScene.entities[object][2] == 43) {
            return false;
        }
        tier = 4;
        for (int k = 0; k < MapScene.segments.length; k++) {
            MapScene.segments[k] = new short[]{(short) (col * 16), (short) (row * 16 + 16), 0};
        }
        return true;
    }

    /**
     * A box to hold ahead, someone to talk to, or the item on a pedestal.
     */
    public boolean hasPendingEvent() {
        Actor p = players[activeSlot];
        int[] at = ahead(p);
        return grabTarget(p) >= 0 || talkTarget(at) >= 0 || pedestalAt(at) >= 0;
    }

    public void handlePendingEvent() {
        Actor p = players[activeSlot];
        int[] at = ahead(p);
        int box = grabTarget(p);
        if (box >= 0) {
            interactIndex = box;
            MapScene.npcs[box][7] = 1;
            offsetX = p.x - MapScene.npcs[box][0];
            offsetY = MapScene.npcs[box][1] - p.y;
            p.setState((byte) 87);
            return;
        }
        int npc = talkTarget(at);
        if (npc >= 0) {
            showDialogue(npcs[npc].variant, 9, -1);
            return;
        }
        int pedestal = pedestalAt(at);
        if (pedestal >= 0) {
            level.setObjectState((byte) pedestal, (byte) 1);
            showDialogue(42, 2, -1);
        }
    }

    /**
     * The box ahead can be held when it is idle, not spiked, lined up with its track and no fuller
     * than the team is big (one: empty, two: half full, three: full).
     */
    private int grabTarget(Actor p) {
        if (p.state != 5 || MapScene.npcs == null) {
            return -1;
        }
        int[] at = ahead(p);
        int boxIndex = level.findNpcAt(at[0], at[1]);
        if (boxIndex < 0) {
            return -1;
        }
        int[] box = MapScene.npcs[boxIndex];
        if (box[8] != 7 || box[10] == 1 || box[6] > partySize(activeSlot)) {
            return -1;
        }
        if (p.direction >= 2 ? p.y - 1 < box[4] || p.y - 1 > box[5] : p.x + 1 < box[2] || p.x + 1 > box[3]) {
            return -1;
        }
        return boxIndex;
    }

    private int talkTarget(int[] at) {
        int i = level.findItemAt(at[0], at[1]);
        return i >= 0 && npcs[i].variant > 0 ? i : -1;
    }

    private int pedestalAt(int[] at) {
        int i = level.findObjectAt(at[0], at[1]);
        return i >= 0 && MapScene.entities[i][2] == 32 && MapScene.entities[i][3] == 0 ? i : -1;
    }

    /**
     * The entity of the type under the controlled player's feet (vents 44 only for the first
     * role; water channels 47 and pits 49), or -1.
     */
    public int indexOfItem(byte type) {
        Actor p = players[activeSlot];
        short[][] entities = MapScene.entities;
        if (type == 44 && activeSlot != 0) {
            return -1;
        }
        int w = type == 44 ? 16 : 32;
        int h = type == 44 ? 16 : type == 47 ? 64 : 32;
        for (int i = 0; entities != null && i < entities.length; i++) {
            if (entities[i][2] == type && standsOn(p, entities[i], w, h)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Facing a shrine: the action key saves there.
     */
    public boolean canReset() {
        return shrineAt(players[activeSlot]) >= 0;
    }
}
