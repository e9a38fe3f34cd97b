/*
 * Drives one character of a tile-map game. loadState fills it from a short array and loads its
 * sprite tables. updateState advances a per-role, per-state animation each tick, and draw renders
 * the frame and origin that updateState last chose. Movement goes through moveWithCollision, which
 * probes tiles, scene NPC rows, objects and items along the leading edge and snaps the character
 * flush against whatever blocks it. onKey turns key codes into state changes for the player that
 * GameWorld.activeSlot selects, and also runs a segment-placing mode and a guard-cursor mode kept
 * in the level. Effects are int[10] records in a static Vector that addEffect fills and the static
 * updateEffects and drawEffects advance and draw, so every instance shares them, along with the
 * world reference and several flags.
 */
import java.util.Vector;

/**
 * Fields such as x, y, role, state, direction, frame, frames, gotoOffsets, facingLeft, hp and
 * maxHp are written here without being declared, so they come down through Actor2.
 */
public final class Actor extends Actor2
{

    /**
     * Pixels per tick for states 10 and 11. updateState passes it to moveWithCollision in place of
     * speed. Because it is static, changing it affects every Actor.
     */
    public static byte stepSize = 2;
    public static final byte ROLE_FIRST = 0;
    public static final byte ROLE_SECOND = 1;
    public static final byte ROLE_THIRD = 2;
    public static GameWorld game;
    /**
     * Shared axis flags. updateState sets them each tick from the axis it moves on, and
     * moveWithCollision clears the matching one when a step is blocked. Key '0' and the orbiting
     * type-93 effect set both to true.
     */
    public static boolean horizontalMove = true;
    public static boolean verticalMove = true;
    public static boolean actionPending = false;
    public static int currentIndex = -1;
    byte variant;
    byte flags;
    // 特效集合
    static Vector effects = new Vector();
    // 裁剪数据 [角色][裁剪索引]
    short[][][] clipData = new short[3][][];
    // 帧数据 [角色][帧]
    byte[][][] frameData = new byte[3][][];
    /**
     * Collision unit in pixels. Every grid snap in moveWithCollision divides and multiplies by it,
     * so those snaps assume tiles of this size. The clamp at the end of moveWithCollision, the
     * cursor steps and the segment steps in onKey use a literal 16 instead.
     */
    int tileSize = 16;
    /**
     * Draw origin that updateState computes as the position minus the current gotoOffsets entry.
     * draw passes it to drawFrames.
     */
    int drawX;
    int drawY;
    /**
     * Hit box relative to the actor. Only setHitBox writes it, and only for a few frame ids; every
     * other id leaves the last values in place.
     */
    int hitOffsetX;
    int hitOffsetY;
    int hitWidth;
    int hitHeight;
    /**
     * Static, so these record the last setState call made on any Actor, not just on this one.
     */
    public static byte previousState;
    public static byte nextState;
    /**
     * Zeroed at the top of each updateState call and then increased once by x and y in every
     * handled state. After an update they therefore equal the position, and they stay 0 when no
     * case handles the role or state.
     */
    int sumX;
    int sumY;
    /**
     * Countdown shared by all actors. State 17 sets it to 30 when it ends, and each updateState
     * call on any actor lowers it by one until it reaches 0.
     */
    static byte cooldown;
    boolean active;
    /**
     * While true, onKey returns at once and ignores every key.
     */
    static boolean suspended = false;
    /**
     * Frame id into frameData[role], chosen each tick by updateState from the current frames
     * table. drawFrames uses it to fetch the list of parts to draw.
     */
    byte frameIndex;
    byte[][] hitBoxes = {
            {
                    0, 0, 22, 7
                }, {
                    0, 7, 25, 11
                }, {
                    26, 0, 32, 24
                }, {
                    58, 0, 32, 29
                }, {
                    0, 24, 30, 11
                }, {
                    30, 24, 28, 8
                }
            };
    /**
     * One clip per role. draw uses it from image 33 in place of the body once the state 7
     * animation has stopped on frame 8.
     */
    byte[][] deathClips = {
            {
                    7, 27, 42, 31
                }, {
                    0, 0, 32, 27
                }, {
                    32, 0, 32, 24
                }
            };
    // 当前的图像索引
    byte animIndex = 0;
    /**
     * onKey lowers this by one per call, and the guard-cursor block at the end of onKey runs only
     * when it is 0. Setting it to 1 after the decrement blocks only the rest of the current call.
     */
    byte inputCooldown = 1;
    /**
     * Set by resetOnLand during states 10 and 11. updateState checks it only when the walk cycle
     * wraps to frame 0, then enters state 87 and clears it, so the switch always happens on a
     * cycle boundary.
     */
    boolean pendingTurn = false;
    /**
     * setMode copies the old mode into previousMode before overwriting it, so the pair holds the
     * current and the previous value.
     */
    byte previousMode = 1;
    byte mode = 1;
    /**
     * Raised by role 1 state 22 when it spawns a type-93 effect. updateEffects lowers it on every
     * path that removes a type-93 record, and state 22 stays pinned on frame 5 until it falls.
     */
    static boolean effectActive = false;
    /**
     * Four clip rectangles in image 4 for type-4 effects. drawEffects picks entry 2 or 3 for
     * directions 0 and 1 and entry 0 or 1 for directions 2 and 3, selected by fx[9].
     */
    static byte[][] effectFrames = {
            {
                    0, 0, 29, 28
                }, {
                    29, 0, 30, 28
                }, {
                    1, 29, 28, 30
                }, {
                    30, 29, 30, 30
                }
            };
    /**
     * Four clip rectangles in image 86 for types 86 and 93. fx[9] indexes them directly, so
     * updateEffects keeps it within 0..3 for both types.
     */
    static byte[][] trailFrames = {
            {
                    0, 0, 21, 21
                }, {
                    22, 0, 21, 21
                }, {
                    44, 0, 21, 21
                }, {
                    66, 0, 21, 21
                }
            };
    /**
     * Two clip rectangles in image 105 for type-80 effects. fx[9] indexes them, and updateEffects
     * keeps it at 0 or 1 for that type.
     */
    static byte[][] burstFrames = {
            {
                    0, 0, 22, 29
                }, {
                    23, 0, 23, 30
                }
            };

    /**
     * Stores the world in the static game field, so the most recently constructed Actor decides
     * which GameWorld all instances and the static effect methods use.
     */
    public Actor(GameWorld world)
    {
        game = world;
    }

    // 初始化角色参数
    public void loadState(short[] gs)
    {
        // 初始化参数
        x = gs[0];
        // gs is a fixed-layout record: 0 x, 1 y, 2 role, 3 state, 4 direction, 5 enabled, 6
        // hidden, 7 speed, 8 variant, 9 kind, 10 maxHp, 11 flags, 12 hp. It must hold at least 13
        // entries. Nonzero counts as true for entries 5 and 6.
        y = gs[1];
        role = (byte)gs[2];
        state = (byte)gs[3];
        direction = (byte)gs[4];
        enabled = gs[5] != 0;
        hidden = gs[6] != 0;
        speed = (byte)gs[7];
        variant = (byte)gs[8];
        // The byte cast keeps the low 8 bits and sign-extends them, so a stored 200 becomes -56.
        // kind and hp therefore always land in -128..127, while maxHp is copied unchanged.
        kind = (short)(byte)gs[9];
        maxHp = gs[10];
        flags = (byte)gs[11];
        hp = (short)(byte)gs[12];
        // cooldown is static, so loading any actor also clears the shared state-17 countdown for
        // all of them.
        delay = 10;
        interval = 10;
        cooldown = 0;
        // Each role loads its own body image plus its own clip table and frame table. A role
        // outside 0..2 loads neither table, and draw then renders nothing for it.
        switch(role)
        {
        case 0: // '\0'
            SpriteRenderer.loadImage(80);
            // The tables are fetched once per instance and role. Calling loadState again on the
            // same Actor reuses them and only repeats the image loads.
            if(clipData[role] == null)
            {
                clipData[role] = game.loadRectTable("role0ClipData.dat");
                frameData[role] = game.loadByteTable("eFrame0.dat");
            }
            break;

        case 1: // '\001'
            SpriteRenderer.loadImage(81);
            if(clipData[role] == null)
            {
                clipData[role] = game.loadRectTable("role1ClipData.dat");
                frameData[role] = game.loadByteTable("eFrame1.dat");
            }
            break;

        case 2: // '\002'
            SpriteRenderer.loadImage(82);
            if(clipData[role] == null)
            {
                clipData[role] = game.loadRectTable("role2ClipData.dat");
                frameData[role] = game.loadByteTable("eFrame2.dat");
            }
            break;

        default:
            break;
        }
        // Images loaded whatever the role. They include ids this class draws with directly, such
        // as 4, 20, 33 and 86.
        SpriteRenderer.loadImage(0);
        SpriteRenderer.loadImage(1);
        SpriteRenderer.loadImage(3);
        SpriteRenderer.loadImage(4);
        SpriteRenderer.loadImage(13);
        SpriteRenderer.loadImage(15);
        SpriteRenderer.loadImage(4);
        SpriteRenderer.loadImage(16);
        SpriteRenderer.loadImage(17);
        SpriteRenderer.loadImage(18);
        SpriteRenderer.loadImage(20);
        SpriteRenderer.loadImage(21);
        SpriteRenderer.loadImage(22);
        SpriteRenderer.loadImage(33);
        SpriteRenderer.loadImage(34);
        SpriteRenderer.loadImage(37);
        SpriteRenderer.loadImage(39);
        SpriteRenderer.loadImage(40);
        SpriteRenderer.loadImage(42);
        SpriteRenderer.loadImage(44);
        SpriteRenderer.loadImage(45);
        SpriteRenderer.loadImage(61);
        SpriteRenderer.loadImage(62);
        SpriteRenderer.loadImage(64);
        SpriteRenderer.loadImage(71);
        SpriteRenderer.loadImage(72);
        SpriteRenderer.loadImage(85);
        SpriteRenderer.loadImage(86);
        SpriteRenderer.loadImage(88);
        SpriteRenderer.loadImage(89);
        SpriteRenderer.loadImage(90);
        SpriteRenderer.loadImage(98);
    }

    /**
     * Returns true when (px, py) is outside the rectangle held by level NPC game.interactIndex,
     * edges included. Column 2 is min x, 3 max x, 4 min y and 5 max y. In state 4 nothing is
     * blocked, so plain walking ignores this rectangle.
     */
    public boolean isBlocked(int px, int py)
    {
        if(state == 4)
            return false;
        // Example: for a row whose columns 2..5 hold 64, 160, 32 and 96, the point (100, 50) lies
        // inside and gives false, while (170, 50) gives true. moveWithCollision uses this to keep
        // states 10 and 11 within that rectangle.
        if(px <= game.level.npcs[game.interactIndex][3] && px >= game.level.npcs[game.interactIndex][2] && py <= game.level.npcs[game.interactIndex][5] && py >= game.level.npcs[game.interactIndex][4])
            return false;
        else
            return true;
    }

    /**
     * Moves the actor by i on x and j on y, with separate rules for states 4, 10 and 11; in any
     * other state the axis switches do nothing. Each axis block probes the leading edge, snaps the
     * coordinate flush against the blocker it found, and clears that axis flag; in state 4 it also
     * drops to state 5. The step itself is added only when every probe is clear. Every call in
     * this class passes at most one nonzero delta. The ledge checks and the map clamp then run in
     * all states.
     */
    public void moveWithCollision(int i, int j)
    {
        MapScene scene = game.level;
        // Rightward step. The leading edge is the right side of the footprint: x + tileSize in
        // states 4 and 11, and x + 3 * tileSize in state 10.
        if(i > 0)
            switch(state)
            {
            // The state 4 footprint is tileSize wide and is tested on rows y - 1 and y - tileSize
            // / 2 + 1. Any blocker ends the walk in state 5. setState resets frame to 0, so the
            // caller's later gotoOffsets lookup and frame increment act on frame 0.
            case 4: // '\004'
                if(!scene.canStand(x + tileSize + i, y - 1) || !scene.canStand(x + tileSize + i, (y - tileSize / 2) + 1))
                {
                    // Places the right edge x + tileSize on the blocked tile's start. With x = 30
                    // and i = 2 the probe is at 48, and 48 / 16 * 16 - 16 gives x = 32, so the
                    // edge sits at 48. Integer division truncates toward zero, so negative sums
                    // round up, not down.
                    x = ((x + tileSize) + i) / tileSize * tileSize - tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                // The index from findNpcAt selects a row of scene.npcs. Column 0 of that row is
                // used as the blocker's left edge, and the actor is placed tileSize to its left.
                if(scene.findNpcAt(x + tileSize + i, (y - tileSize / 2) + 1) != -1)
                {
                    int npc = scene.findNpcAt(x + tileSize + i, (y - tileSize / 2) + 1);
                    x = scene.npcs[npc][0] - tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                if(scene.findNpcAt(x + tileSize + i, y - 1) != -1)
                {
                    int npc = scene.findNpcAt(x + tileSize + i, y - 1);
                    x = scene.npcs[npc][0] - tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                // Objects work the same way through rows of scene.entities, again reading column
                // 0.
                if(scene.findObjectAt(x + tileSize + i, (y - tileSize / 2) + 1) != -1)
                {
                    int obj = scene.findObjectAt(x + tileSize + i, (y - tileSize / 2) + 1);
                    x = scene.entities[obj][0] - tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                if(scene.findObjectAt(x + tileSize + i, y - 1) != -1)
                {
                    int obj = scene.findObjectAt(x + tileSize + i, y - 1);
                    x = scene.entities[obj][0] - tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                // findItemAt's index is used on game.npcs, whose elements carry x and y fields,
                // not on a row of scene.npcs as in the NPC checks.
                if(scene.findItemAt(x + tileSize + i, (y - tileSize / 2) + 1) != -1)
                {
                    int item = scene.findItemAt(x + tileSize + i, (y - tileSize / 2) + 1);
                    x = game.npcs[item].x - tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                if(scene.findItemAt(x + tileSize + i, y - 1) != -1)
                {
                    int item = scene.findItemAt(x + tileSize + i, y - 1);
                    x = game.npcs[item].x - tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                // The step is added only when all eight probes are clear at the current x, which
                // may already have been snapped above. After a snap, i is added too only if the
                // snapped position is clear one step further on.
                if(scene.canStand(x + tileSize + i, y - 1) && scene.canStand(x + tileSize + i, (y - tileSize / 2) + 1) && scene.findNpcAt(x + tileSize + i, y - 1) == -1 && scene.findNpcAt(x + tileSize + i, (y - tileSize / 2) + 1) == -1 && scene.findObjectAt(x + tileSize + i, (y - tileSize / 2) + 1) == -1 && scene.findObjectAt(x + tileSize + i, y - 1) == -1 && scene.findItemAt(x + tileSize + i, (y - tileSize / 2) + 1) == -1 && scene.findItemAt(x + tileSize + i, y - 1) == -1)
                    x += i;
                break;

            // The state 10 rightward front lies 3 * tileSize past x and is tested on three rows
            // shifted by game.offsetY. Blockers only stop the step and clear horizontalMove; the
            // state is kept. Items are not probed in this state.
            case 10: // '\n'
                if(!scene.canStand((x + tileSize * 3) + i, (y + game.offsetY) - 1) || !scene.canStand((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize * 2) + 1) || !scene.canStand((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize) + 1))
                {
                    // Puts the front x + 3 * tileSize on the blocked tile's start. x = 94 and i =
                    // 2 probe 144, giving x = 144 - 48 = 96.
                    x = ((x + tileSize * 3) + i) / tileSize * tileSize - 3 * tileSize;
                    horizontalMove = false;
                }
                if(scene.findObjectAt((x + tileSize * 3) + i, (y + game.offsetY) - 1) != -1)
                {
                    int obj = scene.findObjectAt((x + tileSize * 3) + i, (y + game.offsetY) - 1);
                    x = scene.entities[obj][0] - tileSize * 3;
                    horizontalMove = false;
                }
                if(scene.findObjectAt((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize * 2) + 1) != -1)
                {
                    int obj = scene.findObjectAt((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize * 2) + 1);
                    x = scene.entities[obj][0] - tileSize * 3;
                    horizontalMove = false;
                }
                if(scene.findObjectAt((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize) + 1) != -1)
                {
                    int obj = scene.findObjectAt((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize) + 1);
                    x = scene.entities[obj][0] - tileSize * 3;
                    horizontalMove = false;
                }
                if(scene.findNpcAt((x + tileSize * 3) + i, (y + game.offsetY) - 1) != -1)
                {
                    int npc = scene.findNpcAt((x + tileSize * 3) + i, (y + game.offsetY) - 1);
                    x = scene.npcs[npc][0] - 3 * tileSize;
                    horizontalMove = false;
                }
                if(scene.findNpcAt((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize * 2) + 1) != -1)
                {
                    int npc = scene.findNpcAt((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize * 2) + 1);
                    x = scene.npcs[npc][0] - 3 * tileSize;
                    horizontalMove = false;
                }
                // Probing the same front at row y - 1 against the interactIndex rectangle. Leaving
                // it pins x so that x + 3 * tileSize equals the rectangle's max x in column 3.
                if(isBlocked((x + tileSize * 3) + i, y - 1))
                {
                    x = game.level.npcs[game.interactIndex][3] - 3 * tileSize;
                    horizontalMove = false;
                }
                if(scene.canStand((x + tileSize * 3) + i, (y + game.offsetY) - 1) && scene.canStand((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize * 2) + 1) && scene.canStand((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize) + 1) && scene.findObjectAt((x + tileSize * 3) + i, (y + game.offsetY) - 1) == -1 && scene.findObjectAt((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize * 2) + 1) == -1 && scene.findObjectAt((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize) + 1) == -1 && scene.findNpcAt((x + tileSize * 3) + i, (y + game.offsetY) - 1) == -1 && scene.findNpcAt((x + tileSize * 3) + i, ((y + game.offsetY) - tileSize * 2) + 1) == -1 && !isBlocked((x + tileSize * 3) + i, y - 1))
                    x += i;
                break;

            // State 11 moving right tests two spans. One is the actor's own right edge x +
            // tileSize + i on the state 4 rows; the other is the point x + i on three rows shifted
            // by game.offsetY. Each span has its own snap formula.
            case 11: // '\013'
                if(!scene.canStand(x + i, (y + game.offsetY) - 1) || !scene.canStand(x + i, ((y + game.offsetY) - tileSize * 2) + 1) || !scene.canStand(x + i, ((y + game.offsetY) - tileSize) + 1))
                {
                    // Rounds x + i down to a tile boundary. x = 33 and i = 2 give 35 / 16 * 16 =
                    // 32.
                    x = (x + i) / tileSize * tileSize;
                    horizontalMove = false;
                }
                if(!scene.canStand(x + tileSize + i, y - 1) || !scene.canStand(x + tileSize + i, (y - tileSize / 2) + 1))
                {
                    x = ((x + tileSize) + i) / tileSize * tileSize - tileSize;
                    horizontalMove = false;
                }
                if(scene.findNpcAt(x + i, (y + game.offsetY) - 1) != -1)
                {
                    int npc = scene.findNpcAt(x + i, (y + game.offsetY) - 1);
                    x = scene.npcs[npc][0];
                    horizontalMove = false;
                }
                if(scene.findNpcAt(x + i, ((y + game.offsetY) - tileSize * 2) + 1) != -1)
                {
                    int npc = scene.findNpcAt(x + i, ((y + game.offsetY) - tileSize * 2) + 1);
                    x = scene.npcs[npc][0];
                    horizontalMove = false;
                }
                if(scene.findNpcAt(x + tileSize + i, y - 1) != -1)
                {
                    int npc = scene.findNpcAt(x + tileSize + i, y - 1);
                    x = scene.npcs[npc][0] - tileSize;
                    horizontalMove = false;
                }
                if(scene.findNpcAt(x + tileSize + i, (y - tileSize / 2) + 1) != -1)
                {
                    int npc = scene.findNpcAt(x + tileSize + i, (y - tileSize / 2) + 1);
                    x = scene.npcs[npc][0] - tileSize;
                    horizontalMove = false;
                }
                // Leaving the rectangle at x + i pins x to its max x in column 3.
                if(isBlocked(x + i, y - 1))
                {
                    x = game.level.npcs[game.interactIndex][3];
                    horizontalMove = false;
                }
                if(scene.canStand(x + i, (y + game.offsetY) - 1) && scene.canStand(x + i, ((y + game.offsetY) - tileSize * 2) + 1) && scene.canStand(x + i, ((y + game.offsetY) - tileSize) + 1) && scene.canStand(x + tileSize + i, y - 1) && scene.canStand(x + tileSize + i, (y - tileSize / 2) + 1) && scene.findNpcAt(x + i, (y + game.offsetY) - 1) == -1 && scene.findNpcAt(x + i, ((y + game.offsetY) - tileSize * 2) + 1) == -1 && scene.findNpcAt(x + tileSize + i, y - 1) == -1 && scene.findNpcAt(x + tileSize + i, (y - tileSize / 2) + 1) == -1 && !isBlocked(x + i, y - 1))
                    x += i;
                break;
            }
        // Leftward step. The leading edge is x + i in states 4 and 11, and x - 2 * tileSize + i
        // for the wider state 10 footprint.
        if(i < 0)
            switch(state)
            {
            // Same rows as the rightward state 4 case, probed at the left edge. Every blocker
            // snaps x, clears horizontalMove and switches to state 5.
            case 4: // '\004'
                if(!scene.canStand(x + i, y - 1) || !scene.canStand(x + i, (y - tileSize / 2) + 1))
                {
                    // Puts the left edge at the end of the blocked tile. x = 33 and i = -2 probe
                    // 31, and 31 / 16 * 16 + 16 gives x = 32.
                    x = (x + i) / tileSize * tileSize + tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                if(scene.findNpcAt(x + i, (y - tileSize / 2) + 1) != -1)
                {
                    int npc = scene.findNpcAt(x + i, (y - tileSize / 2) + 1);
                    // A scene NPC row stops the actor 2 * tileSize right of its column 0. An
                    // object uses scene.hitWidth and an item uses tileSize, so each blocker kind
                    // has its own width.
                    x = scene.npcs[npc][0] + 2 * tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                if(scene.findNpcAt(x + i, y - 1) != -1)
                {
                    int npc = scene.findNpcAt(x + i, y - 1);
                    x = scene.npcs[npc][0] + 2 * tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                if(scene.findObjectAt(x + i, (y - tileSize / 2) + 1) != -1)
                {
                    int obj = scene.findObjectAt(x + i, (y - tileSize / 2) + 1);
                    x = scene.entities[obj][0] + scene.hitWidth;
                    horizontalMove = false;
                    setState((byte)5);
                }
                if(scene.findObjectAt(x + i, y - 1) != -1)
                {
                    int obj = scene.findObjectAt(x + i, y - 1);
                    x = scene.entities[obj][0] + scene.hitWidth;
                    horizontalMove = false;
                    setState((byte)5);
                }
                if(scene.findItemAt(x + i, (y - tileSize / 2) + 1) != -1)
                {
                    int item = scene.findItemAt(x + i, (y - tileSize / 2) + 1);
                    x = game.npcs[item].x + tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                if(scene.findItemAt(x + i, y - 1) != -1)
                {
                    int item = scene.findItemAt(x + i, y - 1);
                    x = game.npcs[item].x + tileSize;
                    horizontalMove = false;
                    setState((byte)5);
                }
                if(scene.canStand(x + i, y - 1) && scene.canStand(x + i, (y - tileSize / 2) + 1) && scene.findNpcAt(x + i, y - 1) == -1 && scene.findNpcAt(x + i, (y - tileSize / 2) + 1) == -1 && scene.findObjectAt(x + i, (y - tileSize / 2) + 1) == -1 && scene.findObjectAt(x + i, y - 1) == -1 && scene.findItemAt(x + i, (y - tileSize / 2) + 1) == -1 && scene.findItemAt(x + i, y - 1) == -1)
                    x += i;
                break;

            // The state 10 leftward front starts 2 * tileSize left of x. Tile and object probes
            // share one combined test and one snap here, whereas the rightward case snaps objects
            // to their entity position.
            case 10: // '\n'
                if(!scene.canStand((x - tileSize * 2) + i, (y + game.offsetY) - 1) || !scene.canStand((x - tileSize * 2) + i, ((y + game.offsetY) - tileSize * 2) + 1) || !scene.canStand((x - tileSize * 2) + i, ((y + game.offsetY) - tileSize) + 1) || scene.findObjectAt((x - tileSize * 2) + i, (y + game.offsetY) - 1) != -1 || scene.findObjectAt((x - tileSize * 2) + i, ((y + game.offsetY) - tileSize * 2) + 1) != -1 || scene.findObjectAt((x - tileSize * 2) + i, ((y + game.offsetY) - tileSize) + 1) != -1)
                {
                    // x = 96 and i = -2 probe 62, which lies in the tile starting at 48. 48 + 3 *
                    // 16 gives x = 96 again, so the front x - 32 stays at 64, the end of that
                    // tile.
                    x = ((x - tileSize * 2) + i) / tileSize * tileSize + 3 * tileSize;
                    horizontalMove = false;
                }
                if(scene.findNpcAt((x - tileSize * 2) + i, (y + game.offsetY) - 1) != -1)
                {
                    int npc = scene.findNpcAt((x - tileSize * 2) + i, (y + game.offsetY) - 1);
                    x = scene.npcs[npc][0] + 4 * tileSize;
                    horizontalMove = false;
                }
                if(scene.findNpcAt((x - tileSize * 2) + i, ((y + game.offsetY) - tileSize * 2) + 1) != -1)
                {
                    int npc = scene.findNpcAt((x - tileSize * 2) + i, ((y + game.offsetY) - tileSize * 2) + 1);
                    x = scene.npcs[npc][0] + 4 * tileSize;
                    horizontalMove = false;
                }
                if(isBlocked((x - tileSize * 2) + i, y - 1))
                {
                    // Leaving the rectangle pins the front x - 2 * tileSize to its min x in column
                    // 2.
                    x = game.level.npcs[game.interactIndex][2] + 2 * tileSize;
                    horizontalMove = false;
                }
                if(scene.canStand((x - tileSize * 2) + i, (y + game.offsetY) - 1) && scene.canStand((x - tileSize * 2) + i, ((y + game.offsetY) - tileSize * 2) + 1) && scene.canStand((x - tileSize * 2) + i, ((y + game.offsetY) - tileSize) + 1) && scene.findObjectAt((x - tileSize * 2) + i, (y + game.offsetY) - 1) == -1 && scene.findObjectAt((x - tileSize * 2) + i, ((y + game.offsetY) - tileSize * 2) + 1) == -1 && scene.findObjectAt((x - tileSize * 2) + i, ((y + game.offsetY) - tileSize) + 1) == -1 && scene.findNpcAt((x - tileSize * 2) + i, (y + game.offsetY) - 1) == -1 && scene.findNpcAt((x - tileSize * 2) + i, ((y + game.offsetY) - tileSize * 2) + 1) == -1 && !isBlocked((x - tileSize * 2) + i, y - 1))
                    x += i;
                break;

            // State 11 leftward probes x + tileSize + i on two offsetY rows and the actor's left
            // edge x + i on the state 4 rows. NPC snaps place x tileSize or 2 * tileSize past the
            // NPC's column 0, depending on which span hit.
            case 11: // '\013'
                if(!scene.canStand((x + tileSize) + i, (y + game.offsetY) - 1) || !scene.canStand((x + tileSize) + i, ((y + game.offsetY) - tileSize * 2) + 1))
                {
                    x = ((x + tileSize) + i) / tileSize * tileSize;
                    horizontalMove = false;
                }
                if(!scene.canStand(x + i, y - 1) || !scene.canStand(x + i, (y - tileSize / 2) + 1))
                {
                    x = (x + i) / tileSize * tileSize + tileSize;
                    horizontalMove = false;
                }
                if(scene.findNpcAt((x + tileSize) + i, (y + game.offsetY) - 1) != -1)
                {
                    int npc = scene.findNpcAt((x + tileSize) + i, (y + game.offsetY) - 1);
                    x = scene.npcs[npc][0] + tileSize;
                    horizontalMove = false;
                }
                if(scene.findNpcAt((x + tileSize) + i, ((y + game.offsetY) - tileSize * 2) + 1) != -1)
                {
                    int npc = scene.findNpcAt((x + tileSize) + i, ((y + game.offsetY) - tileSize * 2) + 1);
                    x = scene.npcs[npc][0] + tileSize;
                    horizontalMove = false;
                }
                if(scene.findNpcAt(x + i, y - 1) != -1)
                {
                    int npc = scene.findNpcAt(x + i, y - 1);
                    x = scene.npcs[npc][0] + tileSize * 2;
                    horizontalMove = false;
                }
                if(scene.findNpcAt(x + i, (y - tileSize / 2) + 1) != -1)
                {
                    int npc = scene.findNpcAt(x + i, (y - tileSize / 2) + 1);
                    x = scene.npcs[npc][0] + tileSize * 2;
                    horizontalMove = false;
                }
                if(isBlocked((x + tileSize) + i, y - 1))
                {
                    x = game.level.npcs[game.interactIndex][2] - tileSize;
                    horizontalMove = false;
                }
                if(scene.canStand((x + tileSize) + i, (y + game.offsetY) - 1) && scene.canStand((x + tileSize) + i, ((y + game.offsetY) - tileSize * 2) + 1) && scene.canStand(x + i, y - 1) && scene.canStand(x + i, (y - tileSize / 2) + 1) && scene.findNpcAt((x + tileSize) + i, (y + game.offsetY) - 1) == -1 && scene.findNpcAt((x + tileSize) + i, ((y + game.offsetY) - tileSize * 2) + 1) == -1 && scene.findNpcAt(x + i, y - 1) == -1 && scene.findNpcAt(x + i, (y - tileSize / 2) + 1) == -1 && !isBlocked((x + tileSize) + i, y - 1))
                    x += i;
                break;
            }
        // Downward step. The leading edge is the bottom row, y + j in state 4.
        if(j > 0)
            switch(state)
            {
            // The bottom edge is probed at x + 1 and x + tileSize - 1, one pixel inside each side,
            // so a column touching the side from outside is not tested.
            case 4: // '\004'
                if(!scene.canStand(x + 1, y + j) || !scene.canStand((x + tileSize) - 1, y + j))
                {
                    // Puts y on the blocked tile's start. y = 46 and j = 2 probe 48, and 48 / 16 *
                    // 16 gives y = 48.
                    y = (y + j) / tileSize * tileSize;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findNpcAt(x + 1, y + j) != -1)
                {
                    int npc = scene.findNpcAt(x + 1, y + j);
                    // A scene NPC below puts y 2 * tileSize above its column 1. An object uses
                    // scene.hitHeight instead, and an item uses tileSize / 2 above its y.
                    y = scene.npcs[npc][1] - 2 * tileSize;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findNpcAt((x + tileSize) - 1, y + j) != -1)
                {
                    int npc = scene.findNpcAt((x + tileSize) - 1, y + j);
                    y = scene.npcs[npc][1] - 2 * tileSize;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findObjectAt(x + 1, y + j) != -1)
                {
                    int obj = scene.findObjectAt(x + 1, y + j);
                    y = scene.entities[obj][1] - scene.hitHeight;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findObjectAt((x + tileSize) - 1, y + j) != -1)
                {
                    int obj = scene.findObjectAt((x + tileSize) - 1, y + j);
                    y = scene.entities[obj][1] - scene.hitHeight;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findItemAt(x + 1, y + j) != -1)
                {
                    int item = scene.findItemAt(x + 1, y + j);
                    y = game.npcs[item].y - tileSize / 2;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findItemAt((x + tileSize) - 1, y + j) != -1)
                {
                    int item = scene.findItemAt((x + tileSize) - 1, y + j);
                    y = game.npcs[item].y - tileSize / 2;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.canStand(x + 1, y + j) && scene.canStand((x + tileSize) - 1, y + j) && scene.findNpcAt(x + 1, y + j) == -1 && scene.findNpcAt((x + tileSize) - 1, y + j) == -1 && scene.findObjectAt(x + 1, y + j) == -1 && scene.findObjectAt((x + tileSize) - 1, y + j) == -1 && scene.findItemAt(x + 1, y + j) == -1 && scene.findItemAt((x + tileSize) - 1, y + j) == -1)
                    y += j;
                break;

            // State 10 downward probes three x positions shifted by game.offsetX, 2 * tileSize
            // below y. Tile and object hits share one snap: y = 30 and j = 2 give (30 + 32 + 2) /
            // 16 * 16 - 32 = 32.
            case 10: // '\n'
                if(!scene.canStand((x - game.offsetX) + 1, y + tileSize * 2 + j) || !scene.canStand((x - game.offsetX) + tileSize * 2 - 1, y + tileSize * 2 + j) || !scene.canStand((x - game.offsetX) + tileSize - 1, y + tileSize * 2 + j) || scene.findObjectAt((x - game.offsetX) + 1, y + tileSize * 2 + j) != -1 || scene.findObjectAt((x - game.offsetX) + tileSize * 2 - 1, y + tileSize * 2 + j) != -1 || scene.findObjectAt((x - game.offsetX) + tileSize - 1, y + tileSize * 2 + j) != -1)
                {
                    y = (y + tileSize * 2 + j) / tileSize * tileSize - tileSize * 2;
                    verticalMove = false;
                }
                if(scene.findNpcAt((x - game.offsetX) + 1, y + tileSize * 2 + j) != -1)
                {
                    int npc = scene.findNpcAt((x - game.offsetX) + 1, y + tileSize * 2 + j);
                    y = scene.npcs[npc][1] - 4 * tileSize;
                    verticalMove = false;
                }
                if(scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, y + tileSize * 2 + j) != -1)
                {
                    int npc = scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, y + tileSize * 2 + j);
                    y = scene.npcs[npc][1] - 4 * tileSize;
                    verticalMove = false;
                }
                if(isBlocked(x + 1, y + tileSize * 2 + j))
                {
                    // Leaving the rectangle when probed at x + 1 pins y so that y + 2 * tileSize
                    // equals the rectangle's max y in column 5.
                    y = game.level.npcs[game.interactIndex][5] - 2 * tileSize;
                    verticalMove = false;
                }
                if(scene.canStand((x - game.offsetX) + 1, y + tileSize * 2 + j) && scene.canStand((x - game.offsetX) + tileSize * 2 - 1, y + tileSize * 2 + j) && scene.canStand((x - game.offsetX) + tileSize - 1, y + tileSize * 2 + j) && scene.findObjectAt((x - game.offsetX) + 1, y + tileSize * 2 + j) == -1 && scene.findObjectAt((x - game.offsetX) + tileSize * 2 - 1, y + tileSize * 2 + j) == -1 && scene.findObjectAt((x - game.offsetX) + tileSize - 1, y + tileSize * 2 + j) == -1 && scene.findNpcAt((x - game.offsetX) + 1, y + tileSize * 2 + j) == -1 && scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, y + tileSize * 2 + j) == -1 && !isBlocked(x + 1, y + tileSize * 2 + j))
                    y += j;
                break;

            // State 11 downward tests two rows: y - 8 + j for the offsetX span, probed at two x
            // positions, and y + j for the actor's own bottom edge. Each row has its own snap.
            case 11: // '\013'
                if(!scene.canStand((x - game.offsetX) + 1, (y - 8) + j) || !scene.canStand((x - game.offsetX) + tileSize * 2 - 1, (y - 8) + j))
                {
                    // Rounds the row y - 8 to a tile boundary and adds the 8 back. y = 30 and j =
                    // 2 give (24 / 16 * 16) + 8 = 24.
                    y = ((y - 8) + j) / tileSize * tileSize + 8;
                    verticalMove = false;
                }
                if(!scene.canStand(x + 1, y + j) || !scene.canStand((x + tileSize) - 1, y + j))
                {
                    y = (y + j) / tileSize * tileSize;
                    verticalMove = false;
                }
                if(scene.findNpcAt((x - game.offsetX) + 1, (y - 8) + j) != -1)
                {
                    int npc = scene.findNpcAt((x - game.offsetX) + 1, (y - 8) + j);
                    y = scene.npcs[npc][1] - tileSize * 2 + 8;
                    verticalMove = false;
                }
                if(scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, (y - 8) + j) != -1)
                {
                    // With tileSize 16, y - tileSize / 2 + j is the same point as the y - 8 + j
                    // tested in the condition above.
                    int npc = scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, (y - tileSize / 2) + j);
                    y = scene.npcs[npc][1] - tileSize * 2 + 8;
                    verticalMove = false;
                }
                if(scene.findNpcAt(x + 1, y + j) != -1)
                {
                    int npc = scene.findNpcAt(x + 1, y + j);
                    y = scene.npcs[npc][1] - tileSize * 2;
                    verticalMove = false;
                }
                if(scene.findNpcAt((x + tileSize) - 1, y + j) != -1)
                {
                    int npc = scene.findNpcAt((x + tileSize) - 1, y + j);
                    y = scene.npcs[npc][1] - tileSize * 2;
                    verticalMove = false;
                }
                if(scene.findObjectAt(x + 1, y + j) != -1)
                {
                    int obj = scene.findObjectAt(x + 1, y + j);
                    y = scene.entities[obj][1] - scene.hitHeight;
                    verticalMove = false;
                }
                if(scene.findObjectAt(x + tileSize - 1, y + j) != -1)
                {
                    int obj = scene.findObjectAt(x + tileSize - 1, y + j);
                    y = scene.entities[obj][1] - scene.hitHeight;
                    verticalMove = false;
                }
                if(isBlocked(x + 1, (y - 8) + j))
                {
                    // Leaving the rectangle pins y to its max y plus 8, from column 5.
                    y = game.level.npcs[game.interactIndex][5] + 8;
                    verticalMove = false;
                }
                if(scene.canStand((x - game.offsetX) + 1, (y - 8) + j) && scene.canStand((x - game.offsetX) + tileSize * 2 - 1, (y - 8) + j) && scene.canStand(x + 1, y + j) && scene.canStand((x + tileSize) - 1, y + j) && scene.findNpcAt((x - game.offsetX) + 1, (y - 8) + j) == -1 && scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, (y - 8) + j) == -1 && scene.findNpcAt(x + 1, y + j) == -1 && scene.findNpcAt((x + tileSize) - 1, y + j) == -1 && scene.findObjectAt(x + 1, y + j) == -1 && scene.findObjectAt(x + tileSize - 1, y + j) == -1 && !isBlocked(x + 1, (y - 8) + j))
                    y += j;
                break;
            }
        // Upward step. State 4's top edge is y - 8, so its probes sit at y - 8 + j.
        if(j < 0)
            switch(state)
            {
            case 4: // '\004'
                if(!scene.canStand(x + 1, (y - 8) + j) || !scene.canStand((x + tileSize) - 1, (y - 8) + j))
                {
                    // y = 40 and j = -2 probe 30, which lies in the tile starting at 16. 16 + 16 +
                    // 8 gives y = 40, so the top edge y - 8 stays at 32, the end of that tile.
                    y = ((y - 8) + j) / tileSize * tileSize + tileSize + 8;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findNpcAt(x + 1, (y - 8) + j) != -1)
                {
                    int npc = scene.findNpcAt(x + 1, (y - 8) + j);
                    y = scene.npcs[npc][1] + 8;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findNpcAt((x + tileSize) - 1, (y - 8) + j) != -1)
                {
                    int npc = scene.findNpcAt((x + tileSize) - 1, (y - 8) + j);
                    y = scene.npcs[npc][1] + 8;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findObjectAt(x + 1, (y - 8) + j) != -1)
                {
                    int obj = scene.findObjectAt(x + 1, (y - 8) + j);
                    y = scene.entities[obj][1] + 8;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findItemAt(x + 1, (y - 8) + j) != -1)
                {
                    int item = scene.findItemAt(x + 1, (y - 8) + j);
                    y = game.npcs[item].y + tileSize / 2;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findObjectAt((x + tileSize) - 1, (y - 8) + j) != -1)
                {
                    int obj = scene.findObjectAt((x + tileSize) - 1, (y - 8) + j);
                    y = scene.entities[obj][1] + 8;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.findItemAt((x + tileSize) - 1, (y - 8) + j) != -1)
                {
                    int item = scene.findItemAt((x + tileSize) - 1, (y - 8) + j);
                    y = game.npcs[item].y + tileSize / 2;
                    verticalMove = false;
                    setState((byte)5);
                }
                if(scene.canStand(x + 1, (y - 8) + j) && scene.canStand((x + tileSize) - 1, (y - 8) + j) && scene.findNpcAt(x + 1, (y - 8) + j) == -1 && scene.findNpcAt((x + tileSize) - 1, (y - 8) + j) == -1 && scene.findObjectAt(x + 1, (y - 8) + j) == -1 && scene.findObjectAt((x + tileSize) - 1, (y - 8) + j) == -1 && scene.findItemAt(x + 1, (y - 8) + j) == -1 && scene.findItemAt((x + tileSize) - 1, (y - 8) + j) == -1)
                    y += j;
                break;

            // State 10 upward probes 2 * tileSize above the top edge. y = 72 and j = -2 probe 30,
            // which snaps to 16 + 48 + 8 = 72.
            case 10: // '\n'
                if(!scene.canStand((x - game.offsetX) + 1, ((y - 8) - tileSize * 2) + j) || !scene.canStand((x - game.offsetX) + tileSize * 2 - 1, ((y - 8) - tileSize * 2) + j) || !scene.canStand((x - game.offsetX) + tileSize - 1, ((y - 8) - tileSize * 2) + j) || scene.findObjectAt((x - game.offsetX) + 1, ((y - 8) - tileSize * 2) + j) != -1 || scene.findObjectAt((x - game.offsetX) + tileSize * 2 - 1, ((y - 8) - tileSize * 2) + j) != -1 || scene.findObjectAt((x - game.offsetX) + tileSize - 1, ((y - 8) - tileSize * 2) + j) != -1)
                {
                    y = (((y - 8) - tileSize * 2) + j) / tileSize * tileSize + 3 * tileSize + 8;
                    verticalMove = false;
                }
                if(scene.findNpcAt((x - game.offsetX) + 1, ((y - 8) - tileSize * 2) + j) != -1)
                {
                    int npc = scene.findNpcAt((x - game.offsetX) + 1, ((y - 8) - tileSize * 2) + j);
                    y = scene.npcs[npc][1] + 2 * tileSize + 8;
                    verticalMove = false;
                }
                if(scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, ((y - 8) - tileSize * 2) + j) != -1)
                {
                    int npc = scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, ((y - 8) - tileSize * 2) + j);
                    y = scene.npcs[npc][1] + 2 * tileSize + 8;
                    verticalMove = false;
                }
                if(isBlocked(x + 1, ((y - 8) - tileSize * 2) + j))
                {
                    // Leaving the rectangle pins y so that its top probe row sits at the
                    // rectangle's min y in column 4.
                    y = game.level.npcs[game.interactIndex][4] + 2 * tileSize + 8;
                    verticalMove = false;
                }
                if(scene.canStand((x - game.offsetX) + 1, ((y - 8) - tileSize * 2) + j) && scene.canStand((x - game.offsetX) + tileSize * 2 - 1, ((y - 8) - tileSize * 2) + j) && scene.canStand((x - game.offsetX) + tileSize - 1, ((y - 8) - tileSize * 2) + j) && scene.findObjectAt((x - game.offsetX) + 1, ((y - 8) - tileSize * 2) + j) == -1 && scene.findObjectAt((x - game.offsetX) + tileSize * 2 - 1, ((y - 8) - tileSize * 2) + j) == -1 && scene.findObjectAt((x - game.offsetX) + tileSize - 1, ((y - 8) - tileSize * 2) + j) == -1 && scene.findNpcAt((x - game.offsetX) + 1, ((y - 8) - tileSize * 2) + j) == -1 && scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, ((y - 8) - tileSize * 2) + j) == -1 && !isBlocked(x + 1, ((y - 8) - tileSize * 2) + j))
                    y += j;
                break;

            // State 11 upward tests y + j for the offsetX span and y - 8 + j for the actor's own
            // top edge, each with its own snap. NPC and object hits set y to their column 1, or to
            // column 1 plus 8.
            case 11: // '\013'
                if(!scene.canStand((x - game.offsetX) + 1, y + j) || !scene.canStand((x - game.offsetX) + tileSize * 2 - 1, y + j) || !scene.canStand((x - game.offsetX) + tileSize - 1, y + j))
                {
                    y = (y + j) / tileSize * tileSize + tileSize;
                    verticalMove = false;
                }
                if(!scene.canStand(x + 1, (y - 8) + j) || !scene.canStand((x + tileSize) - 1, (y - 8) + j))
                {
                    y = ((y - 8) + j) / tileSize * tileSize + tileSize + 8;
                    verticalMove = false;
                }
                if(scene.findNpcAt((x - game.offsetX) + 1, y + j) != -1)
                {
                    int npc = scene.findNpcAt((x - game.offsetX) + 1, y + j);
                    y = scene.npcs[npc][1];
                    verticalMove = false;
                }
                if(scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, y + j) != -1)
                {
                    int npc = scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, y + j);
                    y = scene.npcs[npc][1];
                    verticalMove = false;
                }
                if(scene.findNpcAt(x + 1, (y - 8) + j) != -1)
                {
                    int npc = scene.findNpcAt(x + 1, (y - 8) + j);
                    y = scene.npcs[npc][1] + 8;
                    verticalMove = false;
                }
                if(scene.findNpcAt((x + tileSize) - 1, (y - 8) + j) != -1)
                {
                    int npc = scene.findNpcAt((x + tileSize) - 1, (y - 8) + j);
                    y = scene.npcs[npc][1] + 8;
                    verticalMove = false;
                }
                if(scene.findObjectAt(x + 1, (y - 8) + j) != -1)
                {
                    int obj = scene.findObjectAt(x + 1, (y - 8) + j);
                    y = scene.entities[obj][1] + 8;
                    verticalMove = false;
                }
                if(scene.findObjectAt((x + tileSize) - 1, (y - 8) + j) != -1)
                {
                    int obj = scene.findObjectAt((x + tileSize) - 1, (y - 8) + j);
                    y = scene.entities[obj][1] + 8;
                    verticalMove = false;
                }
                if(isBlocked(x + 1, y + j))
                {
                    y = game.level.npcs[game.interactIndex][4];
                    verticalMove = false;
                }
                if(scene.canStand((x - game.offsetX) + 1, y + j) && scene.canStand((x - game.offsetX) + tileSize * 2 - 1, y + j) && scene.canStand(x + 1, (y - 8) + j) && scene.canStand((x + tileSize) - 1, (y - 8) + j) && scene.findNpcAt((x - game.offsetX) + 1, y + j) == -1 && scene.findNpcAt(((x - game.offsetX) + tileSize * 2) - 1, y + j) == -1 && scene.findNpcAt(x + 1, (y - 8) + j) == -1 && scene.findNpcAt((x + tileSize) - 1, (y - 8) + j) == -1 && scene.findObjectAt(x + 1, (y - 8) + j) == -1 && scene.findObjectAt((x + tileSize) - 1, (y - 8) + j) == -1 && !isBlocked(x + 1, y + j))
                    y += j;
                break;
            }
        // After both axes, a step down that finds a ledge under the midpoint (x + tileSize / 2, y
        // + j / 2) snaps y and starts state 13. This check runs in every state: y = 47 and j = 2
        // probe 48, and y snaps to 48.
        if(j > 0 && scene.isLedgeBelow(x + tileSize / 2, y + j / 2))
        {
            y = (y + j / 2) / tileSize * tileSize;
            setState((byte)13);
        }
        // A side ledge counts only when the static MapScene.facing is 0 for a leftward step or 1
        // for a rightward one. The actor is snapped against the tile and given direction 2 or 3,
        // the only directions state 20 handles.
        if(i < 0 && scene.isLedgeSide(x + i, y + tileSize / 4) && MapScene.facing == 0)
        {
            x = (x + i) / tileSize * tileSize + tileSize;
            direction = 2;
            setState((byte)20);
        }
        if(i > 0 && scene.isLedgeSide((x + tileSize) + i, y + tileSize / 4) && MapScene.facing == 1)
        {
            x = ((x + tileSize) + i) / tileSize * tileSize - tileSize;
            direction = 3;
            setState((byte)20);
        }
        // Only while the canvas is in state 7: x is kept within 0 to mapSize[0] * 16 - 16 and y
        // within 8 to mapSize[1] * 16. A 20-column map therefore limits x to 304.
        if(GameCanvas.gameState == 7)
        {
            x = (short)Math.max(0, x);
            x = (short)Math.min(x, scene.mapSize[0] * 16 - 16);
            y = (short)Math.max(8, y);
            y = (short)Math.min(y, scene.mapSize[1] * 16);
        }
    }

    /**
     * Renders the body with drawFrames from the drawX, drawY and frameIndex left by the last
     * updateState. It skips the body when hidden, in state 24 where updateState draws a bubble, in
     * state 17 where it draws an icon, and on the last frame of state 7, where a deathClips clip
     * from image 33 replaces it. The three role cases differ only in that clip's offset.
     */
    public void draw()
    {
        int baseDepth = 40;
        int depth;
        if(!game.overlayMode)
            depth = 30 + y;
        else
            depth = 40;
        switch(role)
        {
        case 0: // '\0'
            if(!hidden && state != 24 && (state != 7 || frame != 8) && state != 17)
            {
                // This is GameWorld's six-argument addEffect, not this class's ten-argument one,
                // and it is called on every draw that shows the body.
                game.addEffect(x, y, 16, 8, 0, 25);
                // Passing !facingLeft means facingLeft true draws the parts unmirrored, while
                // false uses each part's mirrored x with its flag bit toggled.
                drawFrames(drawX, drawY, frameIndex, !facingLeft, depth);
            }
            if(state == 7 && frame == 8)
                SpriteRenderer.drawClip(33, x - 21, y + 3, deathClips[0], 36, (byte)0, depth);
            break;

        case 1: // '\001'
            if(!hidden && state != 24 && (state != 7 || frame != 8) && state != 17)
            {
                game.addEffect(x, y, 16, 8, 0, 25);
                drawFrames(drawX, drawY, frameIndex, !facingLeft, depth);
            }
            if(state == 7 && frame == 8)
                SpriteRenderer.drawClip(33, x - 10, y + 7, deathClips[1], 36, (byte)0, depth);
            break;

        case 2: // '\002'
            if(!hidden && state != 24 && (state != 7 || frame != 8) && state != 17)
            {
                game.addEffect(x, y, 16, 8, 0, 25);
                drawFrames(drawX, drawY, frameIndex, !facingLeft, depth);
            }
            if(state == 7 && frame == 8)
                SpriteRenderer.drawClip(33, x - 8, y, deathClips[2], 36, (byte)0, depth);
            break;

        default:
            return;
        }
    }

    /**
     * Draws one step of a 12-entry sequence over three clips of image 83 and advances animIndex.
     * At the end of the sequence it restarts only in states 9 and 21, and state 21 also enters
     * state 22, so state 21 plays the sequence once and then hands over.
     */
    public void drawCycle(int px, int py)
    {
        byte clips[][] = {
            {
                0, 0, 22, 35
            }, {
                23, 0, 22, 35
            }, {
                47, 0, 22, 35
            }
        };
        byte sequence[] = {
            0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 
            1, 0
        };
        // The depth py + 31 is one more than the 30 + y that draw() gives the actor body.
        SpriteRenderer.drawClip(83, px - 3, py, clips[sequence[animIndex]], 36, (byte)0, py + 31);
        if(++animIndex >= sequence.length)
        {
            if(state == 9)
                animIndex = 0;
            if(state == 21)
            {
                animIndex = 0;
                setState((byte)22);
            }
        }
    }
    
    /**
     * index picks one of three clips of image 77 and a matching x shift, and must be 0..2.
     * updateState passes the role number while in state 17, so each role shows its own icon. Depth
     * is a fixed 24.
     */
    public void drawIcon(int px, int py, byte index)
    {
        byte clips[][] = {
            {
                0, 0, 22, 17
            }, {
                23, 0, 28, 17
            }, {
                52, 0, 22, 17
            }
        };
        byte offsets[] = {
            -3, -6, -3
        };
        SpriteRenderer.drawClip(77, px + offsets[index], py, clips[index], 36, (byte)0, 24);
    }

    /**
     * index selects one of five entries, and clipOrder maps entries 0 and 1 to the same clip. Each
     * call draws the clip twice at depth 9000, the second time with flag 3 and its own offset.
     */
    public void drawBubble(int px, int py, int index)
    {
        byte clips[][] = {
            {
                0, 0, 56, 32
            }, {
                56, 0, 48, 30
            }, {
                60, 31, 42, 16
            }, {
                0, 32, 59, 32
            }
        };
        byte clipOrder[] = {
            0, 0, 1, 2, 3
        };
        byte firstX[] = {
            -20, -20, -16, -13, -19
        };
        byte firstY[] = {
            -18, -18, -18, -18, -18
        };
        byte secondX[] = {
            -20, -20, -16, -13, -24
        };
        byte secondY[] = {
            14, 14, 12, -2, 14
        };
        // Example: index 3 maps to clip 2 (60, 31, 42, 16), drawn first at (px - 13, py - 18) and
        // then at (px - 13, py - 2).
        SpriteRenderer.drawClip(20, px + firstX[index], py + firstY[index], clips[clipOrder[index]], 36, (byte)0, 9000);
        SpriteRenderer.drawClip(20, px + secondX[index], py + secondY[index], clips[clipOrder[index]], 36, (byte)3, 9000);
        if(index >= clipOrder.length)
            return;
    }

    /**
     * One tick for the actor: resets the position sums, lowers the shared cooldown, forces state 7
     * at zero hp and raises the level's flashing flag at low hp, then dispatches on role and
     * state. Each handled state sets frames and gotoOffsets for the direction, picks frameIndex,
     * may move through moveWithCollision, computes drawX and drawY, and advances frame, looping or
     * switching state past the end. An unhandled role or state leaves everything but the zeroed
     * sums untouched.
     */
    public void updateState()
    {
        MapScene scene = game.level;
        sumX = 0;
        sumY = 0;
        if(cooldown > 0)
            cooldown--;
        // hp is clamped to 0 and state 7 is entered only once; later ticks skip this because the
        // state is already 7.
        if(hp <= 0 && state != 7)
        {
            hp = 0;
            setState((byte)7);
        }
        // The threshold depends on maxHp: with maxHp 4 or less it is hp 1 or lower, otherwise hp 2
        // or lower. This method only ever sets scene.flashing to true.
        if(maxHp <= 4)
        {
            if(hp <= 1)
                scene.flashing = true;
        } else
        if(hp <= 2)
            scene.flashing = true;
        // Roles share state numbers but not frame ids or offsets, which index each role's own
        // frameData and clipData tables.
        switch(role)
        {
        case 0: // '\0'
            switch(state)
            {
            // Role 0 state 4 loops an 8-frame step cycle and moves speed pixels per tick toward
            // the facing side. Here gotoOffsets holds one (x, y) pair per frame, read as
            // gotoOffsets[frame][0] and [1].
            case 4: // '\004'
                switch(direction)
                {
                // A direction outside 0..3 leaves frames and gotoOffsets as the last state set
                // them.
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        9, 9, 10, 10, 11, 11, 10, 10
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 3
                        }, {
                            1, 3
                        }, {
                            1, 6
                        }, {
                            1, 6
                        }, {
                            1, 3
                        }, {
                            1, 3
                        }, {
                            1, 6
                        }, {
                            1, 6
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        3, 3, 4, 4, 5, 5, 4, 4
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            4, 1
                        }, {
                            4, 1
                        }, {
                            3, 3
                        }, {
                            3, 3
                        }, {
                            4, 1
                        }, {
                            4, 1
                        }, {
                            3, 3
                        }, {
                            3, 3
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        6, 6, 7, 7, 8, 8, 7, 7
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            0, 2
                        }, {
                            0, 2
                        }, {
                            3, 2
                        }, {
                            3, 2
                        }, {
                            0, 2
                        }, {
                            0, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        6, 6, 7, 7, 8, 8, 7, 7
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            9, 2
                        }, {
                            9, 2
                        }, {
                            8, 2
                        }, {
                            8, 2
                        }, {
                            8, 2
                        }, {
                            8, 2
                        }, {
                            8, 2
                        }, {
                            8, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                // Direction 0 moves toward -y, 1 toward +y, 2 toward -x and 3 toward +x, the same
                // mapping every moving state uses. The axis flags are written after the call, so a
                // block that moveWithCollision reported by clearing the moved axis's flag does not
                // last past this tick.
                if(direction == 1)
                {
                    moveWithCollision(0, speed);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 0)
                {
                    moveWithCollision(0, -speed);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 2)
                {
                    moveWithCollision(-speed, 0);
                    horizontalMove = true;
                    verticalMove = false;
                } else
                if(direction == 3)
                {
                    moveWithCollision(speed, 0);
                    horizontalMove = true;
                    verticalMove = false;
                }
                // sumX and sumY were zeroed at the top of updateState, so after this they equal x
                // and y.
                sumX += x;
                sumY += y;
                // The offset is subtracted to get the draw origin. x = 100 with the pair (1, 3)
                // draws at (99, y - 3).
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                // Wraps to 0 after the eighth frame, so the cycle repeats for as long as the state
                // stays 4.
                if(++frame >= frames.length)
                    frame = 0;
                break;
                
            // Role 0 state 5 is a 13-frame loop without movement. For directions 1 to 3, frames 9
            // and 12 show a second sprite.
            case 5: // '\005'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 
                        2, 2, 2
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 2
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 
                        0, 0, 12
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            8, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        1, 1, 1, 1, 1, 1, 1, 1, 1, 13, 
                        1, 1, 13
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            -1, 1
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        1, 1, 1, 1, 1, 1, 1, 1, 1, 13, 
                        1, 1, 13
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            7, 1
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                sumX += x;
                sumY += y;
                // A single offset pair serves every frame, so only gotoOffsets[0] is read.
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                if(++frame >= frames.length)
                    frame = 0;
                break;

            // Nine frames cycling sprites 0, 1, 2, 1. Here gotoOffsets has two rows, x offsets
            // then y offsets, each indexed by frame.
            case 7: // '\007'
                frames = (new byte[] {
                    0, 1, 2, 1, 0, 1, 2, 1, 0
                });
                frameIndex = frames[frame];
                gotoOffsets = (new byte[][] {
                    {
                        8, -1, 0, 7, 8, -1, 0, 7, 8
                    }, {
                        2, 1, 2, 1, 2, 1, 2, 1, 2
                    }
                });
                // Spawns a sprite effect once, on the tick that shows frame 1, above and to the
                // left of the actor.
                if(frame == 1)
                {
                    GameWorld.addSpriteEffect(x - 9, y - 27, 4, 0);
                }
                // facingLeft is false only on frames 3 and 7, so those two frames are drawn
                // mirrored.
                if(frame == 3 || frame == 7)
                    facingLeft = false;
                else
                    facingLeft = true;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][frame];
                drawY = y - gotoOffsets[1][frame];
                // The death animation stops on its last frame, index 8, instead of looping. draw()
                // tests state 7 with frame 8 to swap in the deathClips clip. Once hp is 0, the
                // canvas is sent to state 15 on this and every later tick.
                if(++frame >= frames.length)
                {
                    frame = frames.length - 1;
                    if(hp <= 0)
                        GameCanvas.setState((byte)15);
                }
                break;

            // Role 0 state 8 plays a six-frame sequence for the facing direction without moving,
            // then returns to state 5.
            case 8: // '\b'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        2, 22, 24, 25, 23, 2
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 2
                        }, {
                            1, 1
                        }, {
                            13, 1
                        }, {
                            13, 1
                        }, {
                            12, 1
                        }, {
                            0, 2
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        0, 14, 16, 17, 15, 0
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            8, 2
                        }, {
                            5, 2
                        }, {
                            11, -16
                        }, {
                            1, -9
                        }, {
                            1, 1
                        }, {
                            8, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        1, 18, 20, 21, 19, 1
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            -1, 1
                        }, {
                            2, 2
                        }, {
                            16, 1
                        }, {
                            15, 1
                        }, {
                            4, 1
                        }, {
                            -1, 1
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        1, 18, 20, 21, 19, 1
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            7, 1
                        }, {
                            19, 2
                        }, {
                            6, 1
                        }, {
                            6, 1
                        }, {
                            6, 1
                        }, {
                            7, 1
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                // With both deltas zero, none of the axis blocks or ledge checks in
                // moveWithCollision run. The call only applies the map clamp while the canvas is
                // in state 7.
                moveWithCollision(0, 0);
                verticalMove = false;
                horizontalMove = false;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    setState((byte)5);
                }
                break;

            // Role 0 state 10 walks toward the facing side at stepSize while keeping NPC row
            // game.interactIndex next to the actor. Before each step it writes column 1 as y + 32
            // or y - 8, or column 0 as x - 32 or x + 16. gotoOffsets is two rows of eight values,
            // x then y.
            case 10: // '\n'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        41, 41, 42, 42, 41, 41, 42, 42
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 1, 0, 0, 1, 1, 0, 0
                        }, {
                            2, 2, 3, 3, 2, 2, 3, 3
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        39, 39, 40, 40, 39, 39, 40, 40
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 0, 1, 1, 0, 0, 1, 1
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        33, 33, 34, 34, 33, 33, 34, 34
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        33, 33, 34, 34, 33, 33, 34, 34
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            7, 7, 5, 5, 7, 7, 5, 5
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                // The row is positioned from the coordinates before the step, so until the next
                // tick it lags the actor by the step just taken.
                if(direction == 1)
                {
                    game.level.npcs[game.interactIndex][1] = y + 32;
                    moveWithCollision(0, stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 0)
                {
                    game.level.npcs[game.interactIndex][1] = y - 8;
                    moveWithCollision(0, -stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 2)
                {
                    game.level.npcs[game.interactIndex][0] = x - 32;
                    moveWithCollision(-stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                } else
                if(direction == 3)
                {
                    game.level.npcs[game.interactIndex][0] = x + 16;
                    moveWithCollision(stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][frame];
                drawY = y - gotoOffsets[1][frame];
                // pendingTurn is tested only on the wrap, so state 87 begins at a cycle boundary
                // and never in mid-cycle.
                if(++frame >= frames.length)
                {
                    frame = 0;
                    if(pendingTurn)
                    {
                        setState((byte)87);
                        pendingTurn = false;
                    }
                }
                break;
                
            // Role 0 state 11 writes the same row positions as state 10 but steps against the
            // facing direction, moving the actor away from the side where the row is placed.
            case 11: // '\013'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        41, 41, 42, 42, 41, 41, 42, 42
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 1, 0, 0, 1, 1, 0, 0
                        }, {
                            2, 2, 3, 3, 2, 2, 3, 3
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        38, 38, 37, 37, 38, 38, 37, 37
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 1, 0, 0, 1, 1, 0, 0
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        36, 36, 35, 35, 36, 36, 35, 35
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }, {
                            1, 1, 1, 1, 1, 1, 1, 1
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        36, 36, 35, 35, 36, 36, 35, 35
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            4, 4, 0, 0, 4, 4, 0, 0
                        }, {
                            1, 1, 1, 1, 1, 1, 1, 1
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                // Direction 1 steps toward -y here and direction 0 toward +y; directions 2 and 3
                // are swapped the same way.
                if(direction == 1)
                {
                    game.level.npcs[game.interactIndex][1] = y + 32;
                    moveWithCollision(0, -stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 0)
                {
                    game.level.npcs[game.interactIndex][1] = y - 8;
                    moveWithCollision(0, stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 2)
                {
                    game.level.npcs[game.interactIndex][0] = x - 32;
                    moveWithCollision(stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                } else
                if(direction == 3)
                {
                    game.level.npcs[game.interactIndex][0] = x + 16;
                    moveWithCollision(-stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][frame];
                drawY = y - gotoOffsets[1][frame];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    if(pendingTurn)
                    {
                        setState((byte)87);
                        pendingTurn = false;
                    }
                }
                break;

            // Role 0 state 12 is a 14-frame sequence. It raises the drawn sprite gradually over
            // frames 5 to 10, moves y by -65 in one step at frame 11, and ends facing direction 0
            // in state 5.
            case 12: // '\f'
            {
                facingLeft = true;
                frames = (new byte[] {
                    2, 26, 26, 26, 26, 27, 28, 27, 28, 27, 
                    28, 26, 26, 2
                });
                byte yShift[] = {
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, -65, 0, 0
                };
                gotoOffsets = (new byte[][] {
                    {
                        0, 2
                    }, {
                        4, 2
                    }, {
                        4, 2
                    }, {
                        4, 2
                    }, {
                        4, 2
                    }, {
                        11, 11
                    }, {
                        11, 22
                    }, {
                        11, 33
                    }, {
                        11, 44
                    }, {
                        11, 55
                    }, {
                        11, 66
                    }, {
                        4, 2
                    }, {
                        4, 2
                    }, {
                        0, 2
                    }
                });
                frameIndex = frames[frame];
                // At frame 10 y is still Y, and the offset 66 draws at Y - 66. At frame 11 y
                // becomes Y - 65 and the offset 2 draws at Y - 67, so the sprite rises smoothly
                // while y jumps once.
                y += yShift[frame];
                verticalMove = true;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    direction = 0;
                    setState((byte)5);
                }
                break;
            }
                
            // State 13 is entered from the ledge check in moveWithCollision. It moves y by +64 at
            // frame 5 and lets the sprite catch up over the following frames, then ends facing
            // direction 1 in state 5.
            case 13: // '\r'
            {
                facingLeft = true;
                frames = (new byte[] {
                    0, 30, 30, 30, 30, 29, 29, 29, 29, 29, 
                    30, 30, 0
                });
                byte yShift[] = {
                    0, 0, 0, 0, 0, 64, 0, 0, 0, 0, 
                    0, 0, 0
                };
                gotoOffsets = (new byte[][] {
                    {
                        8, 2
                    }, {
                        13, -2
                    }, {
                        13, -2
                    }, {
                        13, -2
                    }, {
                        13, -2
                    }, {
                        13, 65
                    }, {
                        13, 52
                    }, {
                        13, 37
                    }, {
                        13, 24
                    }, {
                        13, 11
                    }, {
                        13, -2
                    }, {
                        13, -2
                    }, {
                        8, 2
                    }
                });
                frameIndex = frames[frame];
                // At frame 4 the draw y is Y + 2. At frame 5 y becomes Y + 64, and the offset 65
                // draws at Y - 1; the offsets 52, 37, 24, 11 and -2 then draw at Y + 12, Y + 27, Y
                // + 40, Y + 53 and Y + 66.
                y += yShift[frame];
                verticalMove = true;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    direction = 1;
                    setState((byte)5);
                }
                break;
            }
                
            // State 17 leaves the body to draw's skip and shows the role's icon for 30 ticks.
            // frame serves here as a plain tick counter, not as a table index.
            case 17: // '\021'
                drawIcon(x, y, (byte)0);
                sumX += x;
                sumY += y;
                if(++frame >= 30)
                {
                    GameWorld.addSpriteEffect(x - 6, y + 4, 14, 0);
                    setState((byte)5);
                    // Because cooldown is static, every actor's updateState call lowers this same
                    // counter.
                    cooldown = 30;
                }
                break;
                
            // State 20 is entered from the side-ledge check. At frame 5 it shifts x by 35 toward
            // the facing side and y by 32. Shift and offset tables exist only for directions 2 and
            // 3, which moveWithCollision sets just before entering the state.
            case 20: // '\024'
            {
                frames = (new byte[] {
                    1, 32, 32, 32, 32, 31, 31, 31, 32, 32, 
                    1
                });
                byte yShift[] = new byte[1];
                byte xShift[] = new byte[1];
                switch(direction)
                {
                case 2: // '\002'
                    facingLeft = true;
                    xShift = (new byte[] {
                        0, 0, 0, 0, 0, -35, 0, 0, 0, 0, 
                        0
                    });
                    yShift = (new byte[] {
                        0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 
                        0
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            -1, 1
                        }, {
                            10, 2
                        }, {
                            10, 2
                        }, {
                            10, 2
                        }, {
                            10, 2
                        }, {
                            -14, 38
                        }, {
                            -6, 20
                        }, {
                            -3, 8
                        }, {
                            10, 2
                        }, {
                            10, 2
                        }, {
                            -1, 1
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    xShift = (new byte[] {
                        0, 0, 0, 0, 0, 35, 0, 0, 0, 0, 
                        0
                    });
                    yShift = (new byte[] {
                        0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 
                        0
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            7, 1
                        }, {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            30, 38
                        }, {
                            22, 20
                        }, {
                            19, 8
                        }, {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            7, 1
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                // With direction 3 and x = 100, y = 50, frame 5 moves to (135, 82), and the offset
                // (30, 38) draws at (105, 44), near the previous spot. Frames 6 to 8 then draw at
                // (113, 62), (116, 74) and (130, 80).
                x += xShift[frame];
                y += yShift[frame];
                verticalMove = true;
                horizontalMove = true;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    switch(direction)
                    {
                    case 2: // '\002'
                        direction = 2;
                        break;

                    case 3: // '\003'
                        direction = 3;
                        break;
                    }
                    setState((byte)5);
                }
                break;
            }
                
            // Role 0 state 21 holds a pose for eight frames and launches a type-4 effect on frame
            // 5. The effect starts beside the actor on the facing side and travels 8 pixels per
            // tick in that direction.
            case 21: // '\025'
                switch(direction)
                {
                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        2, 22, 22, 22, 22, 25, 23, 2
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 2
                        }, {
                            1, 1
                        }, {
                            1, 1
                        }, {
                            1, 1
                        }, {
                            1, 1
                        }, {
                            13, 1
                        }, {
                            12, 1
                        }, {
                            0, 2
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        0, 14, 14, 14, 14, 17, 15, 0
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            8, 2
                        }, {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            1, -9
                        }, {
                            1, 1
                        }, {
                            8, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        1, 18, 18, 18, 18, 21, 19, 1
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            -1, 1
                        }, {
                            2, 2
                        }, {
                            2, 2
                        }, {
                            2, 2
                        }, {
                            2, 2
                        }, {
                            15, 1
                        }, {
                            4, 1
                        }, {
                            -1, 1
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        1, 18, 18, 18, 18, 21, 19, 1
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            7, 1
                        }, {
                            19, 2
                        }, {
                            19, 2
                        }, {
                            19, 2
                        }, {
                            19, 2
                        }, {
                            6, 1
                        }, {
                            6, 1
                        }, {
                            7, 1
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                verticalMove = false;
                horizontalMove = false;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                // The ten arguments fill fx[0..9] in order. updateEffects moves a type-4 record by
                // fx[4] and fx[5] each tick and counts its age in fx[8] from the 0 given here.
                if(frame == 5)
                    switch(direction)
                    {
                    case 0: // '\0'
                        addEffect(x, y - 8, 4, 0, 0, -8, 16, 16, 0, 0);
                        break;

                    case 1: // '\001'
                        addEffect(x, y + 8, 4, 1, 0, 8, 16, 16, 0, 0);
                        break;

                    case 2: // '\002'
                        addEffect(x - 16, y, 4, 2, -8, 0, 16, 16, 0, 0);
                        break;

                    case 3: // '\003'
                        addEffect(x + 16, y, 4, 3, 8, 0, 16, 16, 0, 0);
                        break;
                    }
                if(++frame >= frames.length)
                {
                    frame = 0;
                    setState((byte)5);
                }
                break;
                
            // Role 0 state 22 plays four frames and then returns to state 5.
            case 22: // '\026'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        47, 48, 47, 48
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            -3, -2
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        43, 44, 43, 44
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            -3, 4
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        45, 46, 45, 46
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            -7, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        45, 46, 45, 46
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                sumX += x;
                sumY += y;
                // Unlike every other state, this offset is added rather than subtracted, so (-3,
                // -2) draws 3 left and 2 above the position.
                drawX = x + gotoOffsets[0][0];
                drawY = y + gotoOffsets[0][1];
                if(++frame >= frames.length)
                    setState((byte)5);
                break;
                
            // State 24 shows a bubble for five ticks while draw hides the body. drawBubble
            // receives frame, so each tick uses the next of its five entries, and the actor is
            // turned to direction 1.
            case 24: // '\030'
                facingLeft = true;
                frames = (new byte[] {
                    0, 0, 0, 0, 0
                });
                gotoOffsets = (new byte[][] {
                    {
                        8, 2
                    }
                });
                frameIndex = frames[frame];
                direction = 1;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                drawBubble(x, y, frame);
                if(++frame >= frames.length)
                {
                    frame = 0;
                    setState((byte)5);
                }
                break;
                
            // State 87 holds one pose and keeps the interactIndex row next to the actor each tick,
            // with the same offsets as states 10 and 11. frame never advances here, so the state
            // lasts until onKey or '5' changes it.
            case 87: // 'W'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frameIndex = 42;
                    gotoOffsets = (new byte[][] {
                        {
                            0, 3
                        }
                    });
                    game.level.npcs[game.interactIndex][1] = y - 8;
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frameIndex = 37;
                    gotoOffsets = (new byte[][] {
                        {
                            0, 2
                        }
                    });
                    game.level.npcs[game.interactIndex][1] = y + 32;
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frameIndex = 35;
                    gotoOffsets = (new byte[][] {
                        {
                            2, 1
                        }
                    });
                    game.level.npcs[game.interactIndex][0] = x - 32;
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frameIndex = 35;
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }
                    });
                    game.level.npcs[game.interactIndex][0] = x + 16;
                    break;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                break;

            default:
                break;
            }
            break;
        // Role 1 repeats role 0's structure with its own frame ids and offsets.
        case 1: // '\001'
            switch(state)
            {
            // Here gotoOffsets is two rows of eight values, unlike role 0 state 4's per-frame
            // pairs, and frame is the second index.
            case 4: // '\004'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        14, 14, 15, 15, 16, 16, 15, 15
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2, 3, 3, 3, 3, 3, 3
                        }, {
                            2, 2, 6, 6, 2, 2, 6, 6
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        8, 8, 9, 9, 10, 10, 9, 9
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            6, 6, 6, 6, 6, 6, 6, 6
                        }, {
                            2, 2, 5, 5, 2, 2, 5, 5
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        11, 11, 12, 12, 13, 13, 12, 12
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            5, 5, 5, 5, 12, 12, 5, 5
                        }, {
                            2, 2, 1, 1, 2, 2, 1, 1
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        11, 11, 12, 12, 13, 13, 12, 12
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            6, 6, -1, -1, 7, 7, -1, -1
                        }, {
                            2, 2, 1, 1, 2, 2, 1, 1
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                if(direction == 1)
                {
                    moveWithCollision(0, speed);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 0)
                {
                    moveWithCollision(0, -speed);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 2)
                {
                    moveWithCollision(-speed, 0);
                    horizontalMove = true;
                    verticalMove = false;
                } else
                if(direction == 3)
                {
                    moveWithCollision(speed, 0);
                    horizontalMove = true;
                    verticalMove = false;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][frame];
                drawY = y - gotoOffsets[1][frame];
                if(++frame >= frames.length)
                    frame = 0;
                break;

            // Same 13-frame standing loop as role 0; frames 9 and 12 show the alternate sprite for
            // directions 1 to 3.
            case 5: // '\005'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 
                        4, 4, 4
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 2
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 
                        0, 0, 1
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            6, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 
                        2, 2, 3
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            9, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 
                        2, 2, 3
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            3, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                if(++frame >= frames.length)
                    frame = 0;
                break;

            // Like role 0 state 7, it spawns a sprite effect on frame 1, stops on frame 8, and
            // sends the canvas to state 15 on every tick once hp is 0.
            case 7: // '\007'
                frames = (new byte[] {
                    0, 2, 4, 2, 0, 2, 4, 2, 0
                });
                frameIndex = frames[frame];
                gotoOffsets = (new byte[][] {
                    {
                        6, 9, 1, 3, 6, 9, 1, 3, 6
                    }, {
                        2, 2, 2, 2, 2, 2, 2, 2, 2
                    }
                });
                if(frame == 3 || frame == 7)
                    facingLeft = false;
                else
                    facingLeft = true;
                if(frame == 1)
                {
                    GameWorld.addSpriteEffect(x - 9, y - 28, 4, 0);
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][frame];
                drawY = y - gotoOffsets[1][frame];
                if(++frame >= frames.length)
                {
                    frame = frames.length - 1;
                    if(hp <= 0)
                        GameCanvas.setState((byte)15);
                }
                break;
                
            // Role 1 state 8 runs nine frames: one pose repeated four times, then three distinct
            // ones, then back to the standing sprite.
            case 8: // '\b'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        4, 25, 25, 25, 25, 27, 28, 26, 4
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 2
                        }, {
                            2, 1
                        }, {
                            2, 1
                        }, {
                            2, 1
                        }, {
                            2, 1
                        }, {
                            16, 1
                        }, {
                            15, 1
                        }, {
                            14, 1
                        }, {
                            1, 2
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        0, 17, 17, 17, 17, 19, 20, 18, 0
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            6, 2
                        }, {
                            3, 1
                        }, {
                            3, 1
                        }, {
                            3, 1
                        }, {
                            3, 1
                        }, {
                            5, -9
                        }, {
                            2, -1
                        }, {
                            2, 1
                        }, {
                            6, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        2, 21, 21, 21, 21, 23, 24, 22, 2
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            9, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            22, 0
                        }, {
                            19, 0
                        }, {
                            11, 0
                        }, {
                            9, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        2, 21, 21, 21, 21, 23, 24, 22, 2
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            3, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 0
                        }, {
                            4, 0
                        }, {
                            4, 0
                        }, {
                            3, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                moveWithCollision(0, 0);
                verticalMove = false;
                horizontalMove = false;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    setState((byte)5);
                }
                break;
                
            // Same stepping and row placement as role 0 state 10, using role 1 sprites.
            case 10: // '\n'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        38, 38, 37, 37, 38, 38, 37, 37
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 1, 1, 1, 1, 1, 1, 1
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        29, 29, 30, 30, 29, 29, 30, 30
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 1, 1, 1, 1, 1, 1, 1
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        34, 34, 33, 33, 34, 34, 33, 33
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        34, 34, 33, 33, 34, 34, 33, 33
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            6, 6, 5, 5, 6, 6, 5, 5
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                if(direction == 1)
                {
                    game.level.npcs[game.interactIndex][1] = y + 32;
                    moveWithCollision(0, stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 0)
                {
                    game.level.npcs[game.interactIndex][1] = y - 8;
                    moveWithCollision(0, -stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 2)
                {
                    game.level.npcs[game.interactIndex][0] = x - 32;
                    moveWithCollision(-stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                } else
                if(direction == 3)
                {
                    game.level.npcs[game.interactIndex][0] = x + 16;
                    moveWithCollision(stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][frame];
                drawY = y - gotoOffsets[1][frame];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    if(pendingTurn)
                    {
                        setState((byte)87);
                        pendingTurn = false;
                    }
                }
                break;
                
            // Same reversed stepping as role 0 state 11.
            case 11: // '\013'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        38, 38, 37, 37, 38, 38, 37, 37
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 1, 1, 1, 1, 1, 1, 1
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        32, 32, 31, 31, 32, 32, 31, 31
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 1, 1, 1, 1, 1, 1, 1
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        36, 36, 35, 35, 36, 36, 35, 35
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        36, 36, 35, 35, 36, 36, 35, 35
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            7, 7, 2, 2, 7, 7, 2, 2
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                if(direction == 1)
                {
                    game.level.npcs[game.interactIndex][1] = y + 32;
                    moveWithCollision(0, -stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 0)
                {
                    game.level.npcs[game.interactIndex][1] = y - 8;
                    moveWithCollision(0, stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 2)
                {
                    game.level.npcs[game.interactIndex][0] = x - 32;
                    moveWithCollision(stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                } else
                if(direction == 3)
                {
                    game.level.npcs[game.interactIndex][0] = x + 16;
                    moveWithCollision(-stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][frame];
                drawY = y - gotoOffsets[1][frame];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    if(pendingTurn)
                    {
                        setState((byte)87);
                        pendingTurn = false;
                    }
                }
                break;
                
            // Same timing as role 0 state 13. y jumps by 64 at frame 5, and the offsets 61, 46,
            // 35, 21 and 8 let the sprite follow.
            case 13: // '\r'
            {
                facingLeft = true;
                frames = (new byte[] {
                    0, 40, 40, 40, 40, 39, 39, 39, 39, 39, 
                    40, 40, 0
                });
                byte yShift[] = {
                    0, 0, 0, 0, 0, 64, 0, 0, 0, 0, 
                    0, 0, 0
                };
                gotoOffsets = (new byte[][] {
                    {
                        6, 2
                    }, {
                        11, 1
                    }, {
                        11, 1
                    }, {
                        11, 1
                    }, {
                        11, 1
                    }, {
                        4, 61
                    }, {
                        4, 46
                    }, {
                        4, 35
                    }, {
                        4, 21
                    }, {
                        4, 8
                    }, {
                        11, 1
                    }, {
                        11, 1
                    }, {
                        6, 2
                    }
                });
                frameIndex = frames[frame];
                y += yShift[frame];
                verticalMove = true;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    direction = 1;
                    setState((byte)5);
                }
                break;
            }
                
            // State 14 holds one fixed frame at a fixed offset without moving. In onKey, '5'
            // leaves it only for the player in slot 1, and '0' is also accepted in it.
            case 14: // '\016'
                facingLeft = false;
                frameIndex = 6;
                sumX += x;
                sumY += y;
                drawX = x - 6;
                drawY = y - 2;
                break;
                
            // Same 30-tick icon hold as role 0, with icon 1.
            case 17: // '\021'
                drawIcon(x, y, (byte)1);
                sumX += x;
                sumY += y;
                if(++frame >= 30)
                {
                    GameWorld.addSpriteEffect(x - 6, y + 4, 14, 0);
                    setState((byte)5);
                    cooldown = 30;
                }
                break;
                
            // Same as role 0 state 20, but the sideways shift is 34 pixels.
            case 20: // '\024'
            {
                frames = (new byte[] {
                    2, 41, 41, 41, 41, 42, 42, 42, 41, 41, 
                    2
                });
                byte yShift[] = new byte[1];
                byte xShift[] = new byte[1];
                switch(direction)
                {
                case 2: // '\002'
                    facingLeft = true;
                    xShift = (new byte[] {
                        0, 0, 0, 0, 0, -34, 0, 0, 0, 0, 
                        0
                    });
                    yShift = (new byte[] {
                        0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 
                        0
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            9, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            -19, 37
                        }, {
                            -6, 24
                        }, {
                            0, 10
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            9, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    xShift = (new byte[] {
                        0, 0, 0, 0, 0, 34, 0, 0, 0, 0, 
                        0
                    });
                    yShift = (new byte[] {
                        0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 
                        0
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            3, 2
                        }, {
                            0, 2
                        }, {
                            0, 2
                        }, {
                            0, 2
                        }, {
                            0, 2
                        }, {
                            29, 37
                        }, {
                            16, 24
                        }, {
                            10, 10
                        }, {
                            0, 2
                        }, {
                            0, 2
                        }, {
                            3, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                x += xShift[frame];
                y += yShift[frame];
                verticalMove = true;
                horizontalMove = true;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    switch(direction)
                    {
                    case 2: // '\002'
                        direction = 2;
                        break;

                    case 3: // '\003'
                        direction = 3;
                        break;
                    }
                    setState((byte)5);
                }
                break;
            }
                
            // Role 1 state 21 holds for 16 frames and launches a type-86 effect on frame 2.
            // updateEffects moves that effect 32 pixels out, pauses it and brings it back.
            case 21: // '\025'
                switch(direction)
                {
                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        4, 7, 7, 7, 7, 7, 7, 7, 7, 7, 
                        7, 7, 7, 7, 7, 4
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 
                        5, 5, 5, 5, 5, 0
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            6, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            6, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        2, 6, 6, 6, 6, 6, 6, 6, 6, 6, 
                        6, 6, 6, 6, 6, 2
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            9, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            9, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        2, 6, 6, 6, 6, 6, 6, 6, 6, 6, 
                        6, 6, 6, 6, 6, 2
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            3, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            3, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                verticalMove = false;
                horizontalMove = false;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                // For direction 1 the effect starts 16 pixels below y, not 8 as in role 0.
                if(frame == 2)
                    switch(direction)
                    {
                    case 0: // '\0'
                        addEffect(x, y - 8, 86, 0, 0, -8, 16, 16, 0, 0);
                        break;

                    case 1: // '\001'
                        addEffect(x, y + 16, 86, 1, 0, 8, 16, 16, 0, 0);
                        break;

                    case 2: // '\002'
                        addEffect(x - 16, y, 86, 2, -8, 0, 16, 16, 0, 0);
                        break;

                    case 3: // '\003'
                        addEffect(x + 16, y, 86, 3, 8, 0, 16, 16, 0, 0);
                        break;
                    }
                if(++frame >= frames.length)
                {
                    frame = 0;
                    setState((byte)5);
                }
                break;
                
            // Role 1 state 22 holds one pose, launches a single type-93 effect on frame 1, and
            // then waits on frame 5 until updateEffects clears effectActive.
            case 22: // '\026'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frameIndex = 7;
                    gotoOffsets = (new byte[][] {
                        {
                            1, 2
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frameIndex = 5;
                    gotoOffsets = (new byte[][] {
                        {
                            4, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frameIndex = 6;
                    gotoOffsets = (new byte[][] {
                        {
                            6, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frameIndex = 6;
                    gotoOffsets = (new byte[][] {
                        {
                            6, 2
                        }
                    });
                    break;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                if(frame == 1)
                {
                    effectActive = true;
                    switch(direction)
                    {
                    case 0: // '\0'
                        // Starts at (x + 8, y - 16) with angle 0 in fx[4], orbiting a centre 56
                        // pixels further in the facing direction. The other directions start at
                        // angles 180, 90 and 270.
                        addEffect(x + 8, y - 8 - 8, 93, 0, 0, 0, x + 8, y - 8 - 8 - 56, 0, 0);
                        break;

                    case 1: // '\001'
                        addEffect(x + 8, (y + 16) - 8, 93, 0, 180, 0, x + 8, (y + 16) - 8 + 56, 0, 0);
                        break;

                    case 2: // '\002'
                        addEffect(x - 16 + 8, y - 8, 93, 0, 90, 0, (x - 16 + 8) - 56, y - 8, 0, 0);
                        break;

                    case 3: // '\003'
                        addEffect(x + 16 + 8, y - 8, 93, 0, 270, 0, x + 16 + 8 + 56, y - 8, 0, 0);
                        break;
                    }
                }
                // frame stays pinned at 5, so this test repeats every tick until effectActive
                // falls.
                if(++frame >= 5)
                {
                    frame = 5;
                    if(!effectActive)
                        setState((byte)5);
                }
                break;

            // Same five-tick bubble as role 0 state 24.
            case 24: // '\030'
                facingLeft = true;
                frames = (new byte[] {
                    0, 0, 0, 0, 0
                });
                gotoOffsets = (new byte[][] {
                    {
                        6, 2
                    }
                });
                frameIndex = frames[frame];
                direction = 1;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                drawBubble(x, y, frame);
                if(++frame >= frames.length)
                {
                    frame = 0;
                    setState((byte)5);
                }
                break;
                
            // Role 1 state 37 holds three frames and calls placeAt on frame 1, which writes a
            // target position into the level's intruder array.
            case 37: // '%'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        7, 7, 7
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 2
                        }, {
                            1, 2
                        }, {
                            1, 2
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        5, 5, 5
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        6, 6, 6
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        6, 6, 6
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                verticalMove = false;
                horizontalMove = false;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(frame == 1)
                    placeAt(direction, x, y);
                if(++frame >= frames.length)
                {
                    frame = 0;
                    setState((byte)5);
                }
                break;
                
            // Role 1 holding pose, keeping the interactIndex row next to the actor as in role 0
            // state 87.
            case 87: // 'W'
                switch(direction)
                {
                case 0: // '\0'
                    facingLeft = true;
                    frameIndex = 37;
                    gotoOffsets = (new byte[][] {
                        {
                            1, 2
                        }
                    });
                    game.level.npcs[game.interactIndex][1] = y - 8;
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frameIndex = 31;
                    gotoOffsets = (new byte[][] {
                        {
                            1, 2
                        }
                    });
                    game.level.npcs[game.interactIndex][1] = y + 32;
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frameIndex = 35;
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2
                        }
                    });
                    game.level.npcs[game.interactIndex][0] = x - 32;
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frameIndex = 35;
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2
                        }
                    });
                    game.level.npcs[game.interactIndex][0] = x + 16;
                    break;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                break;

            default:
                break;
            }
            break;
        // Role 2 also handles states 9 and 21 through drawCycle, states 34 and 35 used by placing
        // mode, and a state 22 that restores hp when it ends.
        case 2: // '\002'
            switch(state)
            {
            // Role 2 state 4 uses one (x, y) pair per frame, like role 0.
            case 4: // '\004'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        13, 13, 11, 11, 12, 12, 11, 11
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, 1
                        }, {
                            1, 1
                        }, {
                            3, 6
                        }, {
                            3, 6
                        }, {
                            2, 1
                        }, {
                            2, 1
                        }, {
                            3, 6
                        }, {
                            3, 6
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        6, 6, 5, 5, 7, 7, 5, 5
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }, {
                            0, 1
                        }, {
                            1, 6
                        }, {
                            1, 6
                        }, {
                            3, 1
                        }, {
                            3, 1
                        }, {
                            1, 6
                        }, {
                            1, 6
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        8, 8, 9, 9, 10, 10, 9, 9
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            1, 1
                        }, {
                            1, 1
                        }, {
                            5, 1
                        }, {
                            5, 1
                        }, {
                            1, 1
                        }, {
                            1, 1
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        8, 8, 9, 9, 10, 10, 9, 9
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            0, 1
                        }, {
                            0, 1
                        }, {
                            5, 1
                        }, {
                            5, 1
                        }, {
                            0, 1
                        }, {
                            0, 1
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                if(direction == 1)
                {
                    moveWithCollision(0, speed);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 0)
                {
                    moveWithCollision(0, -speed);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 2)
                {
                    moveWithCollision(-speed, 0);
                    horizontalMove = true;
                    verticalMove = false;
                } else
                if(direction == 3)
                {
                    moveWithCollision(speed, 0);
                    horizontalMove = true;
                    verticalMove = false;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                    frame = 0;
                break;

            // Same 13-frame standing loop, with one offset pair for all frames.
            case 5: // '\005'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 
                        4, 4, 4
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 
                        0, 0, 1
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 
                        2, 2, 3
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 
                        2, 2, 3
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                if(++frame >= frames.length)
                    frame = 0;
                break;

            // Role 2 state 7 uses a single offset pair for all nine frames.
            case 7: // '\007'
                frames = (new byte[] {
                    0, 2, 4, 2, 0, 2, 4, 2, 0
                });
                frameIndex = frames[frame];
                gotoOffsets = (new byte[][] {
                    {
                        0, 1
                    }
                });
                if(frame == 3 || frame == 7)
                    facingLeft = false;
                else
                    facingLeft = true;
                if(frame == 1)
                {
                    GameWorld.addSpriteEffect(x - 9, y - 27, 4, 0);
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                if(++frame >= frames.length)
                {
                    frame = frames.length - 1;
                    if(hp <= 0)
                        GameCanvas.setState((byte)15);
                }
                break;
                
            // Role 2 state 8 is ten frames long and returns to state 5 when it ends.
            case 8: // '\b'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        4, 27, 28, 27, 28, 30, 31, 32, 29, 4
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }, {
                            3, 1
                        }, {
                            3, 1
                        }, {
                            3, 1
                        }, {
                            3, 1
                        }, {
                            3, 1
                        }, {
                            3, 1
                        }, {
                            3, 1
                        }, {
                            3, 1
                        }, {
                            0, 1
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        0, 21, 22, 21, 22, 24, 25, 26, 23, 0
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }, {
                            3, -1
                        }, {
                            5, -1
                        }, {
                            3, -1
                        }, {
                            5, -1
                        }, {
                            1, -27
                        }, {
                            1, -36
                        }, {
                            1, -43
                        }, {
                            1, -1
                        }, {
                            0, 1
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        2, 46, 33, 46, 33, 35, 36, 37, 34, 2
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            6, 2
                        }, {
                            39, 2
                        }, {
                            40, 2
                        }, {
                            47, 2
                        }, {
                            10, 2
                        }, {
                            0, 1
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        2, 46, 33, 46, 33, 35, 36, 37, 34, 2
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }, {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            5, 2
                        }, {
                            2, 2
                        }, {
                            2, 2
                        }, {
                            2, 2
                        }, {
                            2, 2
                        }, {
                            0, 1
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                moveWithCollision(0, 0);
                verticalMove = false;
                horizontalMove = false;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    setState((byte)5);
                }
                break;
                
            // States 9 and 21 show a fixed body frame and let drawCycle play its 12-step sequence.
            // State 9 loops it; state 21 ends when drawCycle switches to state 22.
            case 9: // '\t'
            case 21: // '\025'
                facingLeft = true;
                direction = 1;
                sumX += x;
                sumY += y;
                frameIndex = 14;
                drawX = x - 3;
                drawY = y - 2;
                // drawCycle draws straight from updateState rather than from draw, and advances
                // animIndex once per call.
                drawCycle(x, y);
                break;
                
            // Same stepping and row placement as role 0 state 10, using role 2 sprites.
            case 10: // '\n'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        45, 45, 44, 44, 45, 45, 44, 44
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }, {
                            1, 1, 1, 1, 1, 1, 1, 1
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        43, 43, 42, 42, 43, 43, 42, 42
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 0, 0, 0, 0, 0, 0, 0
                        }, {
                            2, 2, 1, 1, 2, 2, 1, 1
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        38, 38, 39, 39, 38, 38, 39, 39
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        38, 38, 39, 39, 38, 38, 39, 39
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            4, 4, 5, 5, 4, 4, 5, 5
                        }, {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                if(direction == 1)
                {
                    game.level.npcs[game.interactIndex][1] = y + 32;
                    moveWithCollision(0, stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 0)
                {
                    game.level.npcs[game.interactIndex][1] = y - 8;
                    moveWithCollision(0, -stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 2)
                {
                    game.level.npcs[game.interactIndex][0] = x - 32;
                    moveWithCollision(-stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                } else
                if(direction == 3)
                {
                    game.level.npcs[game.interactIndex][0] = x + 16;
                    moveWithCollision(stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][frame];
                drawY = y - gotoOffsets[1][frame];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    if(pendingTurn)
                    {
                        setState((byte)87);
                        pendingTurn = false;
                    }
                }
                break;
                
            // Same reversed stepping as role 0 state 11.
            case 11: // '\013'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        45, 45, 44, 44, 45, 45, 44, 44
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }, {
                            1, 1, 1, 1, 1, 1, 1, 1
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        43, 43, 42, 42, 43, 43, 42, 42
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 0, 0, 0, 0, 0, 0, 0
                        }, {
                            2, 2, 1, 1, 2, 2, 1, 1
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        40, 40, 41, 41, 40, 40, 41, 41
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2, 2, 2, 2, 2, 2, 2
                        }, {
                            1, 1, 2, 2, 1, 1, 2, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        40, 40, 41, 41, 40, 40, 41, 41
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2, 1, 1, 2, 2, 1, 1
                        }, {
                            1, 1, 2, 2, 1, 1, 2, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                if(direction == 1)
                {
                    game.level.npcs[game.interactIndex][1] = y + 32;
                    moveWithCollision(0, -stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 0)
                {
                    game.level.npcs[game.interactIndex][1] = y - 8;
                    moveWithCollision(0, stepSize);
                    horizontalMove = false;
                    verticalMove = true;
                } else
                if(direction == 2)
                {
                    game.level.npcs[game.interactIndex][0] = x - 32;
                    moveWithCollision(stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                } else
                if(direction == 3)
                {
                    game.level.npcs[game.interactIndex][0] = x + 16;
                    moveWithCollision(-stepSize, 0);
                    horizontalMove = true;
                    verticalMove = false;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][frame];
                drawY = y - gotoOffsets[1][frame];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    if(pendingTurn)
                    {
                        setState((byte)87);
                        pendingTurn = false;
                    }
                }
                break;
                
            // Same 64-pixel drop at frame 5 as the other roles' state 13, with role 2 offsets.
            case 13: // '\r'
            {
                facingLeft = true;
                frames = (new byte[] {
                    0, 18, 18, 18, 18, 17, 17, 17, 17, 17, 
                    18, 18, 0
                });
                byte yShift[] = {
                    0, 0, 0, 0, 0, 64, 0, 0, 0, 0, 
                    0, 0, 0
                };
                gotoOffsets = (new byte[][] {
                    {
                        0, 1
                    }, {
                        5, 3
                    }, {
                        5, 3
                    }, {
                        5, 3
                    }, {
                        5, 3
                    }, {
                        4, 57
                    }, {
                        4, 44
                    }, {
                        4, 35
                    }, {
                        4, 28
                    }, {
                        4, 10
                    }, {
                        5, 3
                    }, {
                        5, 3
                    }, {
                        0, 1
                    }
                });
                frameIndex = frames[frame];
                y += yShift[frame];
                verticalMove = true;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    direction = 1;
                    setState((byte)5);
                }
                break;
            }
                
            // Same 30-tick icon hold, with icon 2.
            case 17: // '\021'
                drawIcon(x, y, (byte)2);
                sumX += x;
                sumY += y;
                if(++frame >= 30)
                {
                    GameWorld.addSpriteEffect(x - 6, y + 4, 14, 0);
                    setState((byte)5);
                    cooldown = 30;
                }
                break;
                
            // Same ledge drop as role 1 state 20, shifting 34 pixels sideways.
            case 20: // '\024'
            {
                frames = (new byte[] {
                    2, 20, 20, 20, 20, 19, 19, 19, 20, 20, 
                    2
                });
                byte yShift[] = new byte[1];
                byte xShift[] = new byte[1];
                switch(direction)
                {
                case 2: // '\002'
                    facingLeft = true;
                    xShift = (new byte[] {
                        0, 0, 0, 0, 0, -34, 0, 0, 0, 0, 
                        0
                    });
                    yShift = (new byte[] {
                        0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 
                        0
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }, {
                            2, 2
                        }, {
                            2, 2
                        }, {
                            2, 2
                        }, {
                            2, 2
                        }, {
                            -16, 34
                        }, {
                            -7, 24
                        }, {
                            -1, 8
                        }, {
                            2, 2
                        }, {
                            2, 2
                        }, {
                            0, 1
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    xShift = (new byte[] {
                        0, 0, 0, 0, 0, 34, 0, 0, 0, 0, 
                        0
                    });
                    yShift = (new byte[] {
                        0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 
                        0
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            20, 34
                        }, {
                            11, 24
                        }, {
                            5, 8
                        }, {
                            4, 2
                        }, {
                            4, 2
                        }, {
                            0, 1
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                x += xShift[frame];
                y += yShift[frame];
                verticalMove = true;
                horizontalMove = true;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                {
                    frame = 0;
                    switch(direction)
                    {
                    case 2: // '\002'
                        direction = 2;
                        break;

                    case 3: // '\003'
                        direction = 3;
                        break;
                    }
                    setState((byte)5);
                }
                break;
            }
                
            // Role 2 state 22 is forced to face direction 1 and plays five frames.
            case 22: // '\026'
                facingLeft = true;
                direction = 1;
                frames = (new byte[] {
                    15, 15, 16, 16, 0
                });
                frameIndex = frames[frame];
                gotoOffsets = (new byte[][] {
                    {
                        2, 2
                    }, {
                        2, 2
                    }, {
                        1, 2
                    }, {
                        1, 2
                    }, {
                        0, 1
                    }
                });
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                // The last-frame work runs once; setState then resets frame, so the next tick
                // starts state 5 at frame 0.
                if(++frame >= frames.length)
                {
                    GameWorld.addSpriteEffect(x - 6, y - 9, 3, 0);
                    // 恢复全体角色的生命值
                    for(int k = 0; k < game.players.length; k++)
                        game.players[k].hp = game.players[k].maxHp;

                    frame = 0;
                    setState((byte)5);
                }
                break;
                
            // Same five-tick bubble as the other roles.
            case 24: // '\030'
                facingLeft = true;
                frames = (new byte[] {
                    0, 0, 0, 0, 0
                });
                gotoOffsets = (new byte[][] {
                    {
                        0, 1
                    }
                });
                frameIndex = frames[frame];
                direction = 1;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                drawBubble(x, y, frame);
                if(++frame >= frames.length)
                {
                    frame = 0;
                    setState((byte)5);
                }
                break;
                
            // State 34 loops two frames while placing mode is active, until onKey's '5' switches
            // it to state 35.
            case 34: // '"'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        27, 28
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            3, 1
                        }, {
                            3, 1
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        21, 22
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            3, -1
                        }, {
                            5, -1
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        46, 33
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            6, 2
                        }, {
                            6, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        46, 33
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            5, 2
                        }, {
                            5, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                verticalMove = false;
                horizontalMove = false;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[frame][0];
                drawY = y - gotoOffsets[frame][1];
                if(++frame >= frames.length)
                    frame = 0;
                break;
                
            // State 35 holds one pose for five ticks, then returns to state 5.
            case 35: // '#'
                switch(direction)
                {
                default:
                    break;

                case 0: // '\0'
                    facingLeft = true;
                    frames = (new byte[] {
                        29, 29, 29, 29, 29
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            3, 1
                        }
                    });
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frames = (new byte[] {
                        23, 23, 23, 23, 23
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            1, -1
                        }
                    });
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frames = (new byte[] {
                        34, 34, 34, 34, 34
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            10, 2
                        }
                    });
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frames = (new byte[] {
                        34, 34, 34, 34, 34
                    });
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2
                        }
                    });
                    break;
                }
                frameIndex = frames[frame];
                verticalMove = false;
                horizontalMove = false;
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                if(++frame >= frames.length)
                    setState((byte)5);
                break;
                
            // Role 2 holding pose, keeping the interactIndex row next to the actor.
            case 87: // 'W'
                switch(direction)
                {
                case 0: // '\0'
                    facingLeft = true;
                    frameIndex = 44;
                    gotoOffsets = (new byte[][] {
                        {
                            2, 1
                        }
                    });
                    game.level.npcs[game.interactIndex][1] = y - 8;
                    break;

                case 1: // '\001'
                    facingLeft = true;
                    frameIndex = 42;
                    gotoOffsets = (new byte[][] {
                        {
                            0, 1
                        }
                    });
                    game.level.npcs[game.interactIndex][1] = y + 32;
                    break;

                case 2: // '\002'
                    facingLeft = true;
                    frameIndex = 41;
                    gotoOffsets = (new byte[][] {
                        {
                            2, 2
                        }
                    });
                    game.level.npcs[game.interactIndex][0] = x - 32;
                    break;

                case 3: // '\003'
                    facingLeft = false;
                    frameIndex = 41;
                    gotoOffsets = (new byte[][] {
                        {
                            1, 2
                        }
                    });
                    game.level.npcs[game.interactIndex][0] = x + 16;
                    break;
                }
                sumX += x;
                sumY += y;
                drawX = x - gotoOffsets[0][0];
                drawY = y - gotoOffsets[0][1];
                break;

            default:
                break;
            }
            break;

        // An unknown role returns with the sums already zeroed and no drawing data updated.
        default:
            return;
        }
    }
    
    /**
     * Moves the level's intruder record to (px, py), sets its element 2 to 7 and clears elements 4
     * and 5, leaving element 3 as it was. updateEffects also writes element 2, setting it to 9,
     * and onKey tests it for 1.
     */
    private void setTarget(int px, int py)
    {
        game.level.intruder[0] = (short)px;
        game.level.intruder[1] = (short)py;
        game.level.intruder[2] = 7;
        game.level.intruder[4] = 0;
        game.level.intruder[5] = 0;
    }
    
    /**
     * Picks a target two cells, one cell or zero cells from (px, py) in direction dir. It takes the
     * farthest cell for which isRestricted holds at both probe points, and passes it to setTarget.
     */
    private void placeAt(byte dir, int px, int py)
    {
        // Example for direction 3 with px = 100: the first test probes x = 147, the last pixel of
        // the cell starting at 132, on rows py - 1 and py - 15. If both pass the target is (132,
        // py); otherwise x = 131 is probed for the cell at 116; failing that, the target is (100,
        // py).
        switch(dir)
        {
        default:
            break;

        case 0: // '\0'
            // Direction 0 uses different targets from the other directions: py - 24, py - 8, and
            // py + 8 when neither probe pair passes.
            if(game.level.isRestricted(px + 1, (py - 8 - tileSize - tileSize) + 1) && game.level.isRestricted((px + tileSize) - 1, (py - 8 - tileSize - tileSize) + 1))
                setTarget(px, ((py - 8 - tileSize)));
            else
            if(game.level.isRestricted(px + 1, (py - 8 - tileSize) + 1) && game.level.isRestricted((px + tileSize) - 1, (py - 8 - tileSize) + 1))
                setTarget(px, (py - 8));
            else
                setTarget(px, (py + 8));
            break;

        case 1: // '\001'
            if(game.level.isRestricted(px + 1, (py + tileSize + tileSize) - 1) && game.level.isRestricted((px + tileSize) - 1, (py + tileSize + tileSize) - 1))
                setTarget(px, (py + tileSize + tileSize));
            else
            if(game.level.isRestricted(px + 1, (py + tileSize) - 1) && game.level.isRestricted((px + tileSize) - 1, (py + tileSize) - 1))
                setTarget(px, (py + tileSize));
            else
                setTarget(px, py);
            break;

        case 2: // '\002'
            if(game.level.isRestricted((px - tileSize - tileSize) + 1, py - 1) && game.level.isRestricted((px - tileSize - tileSize) + 1, (py - tileSize) + 1))
                setTarget(px - tileSize - tileSize, py);
            else
            if(game.level.isRestricted((px - tileSize) + 1, py - 1) && game.level.isRestricted((px - tileSize) + 1, (py - tileSize) + 1))
                setTarget(px - tileSize, py);
            else
                setTarget(px, py);
            break;

        case 3: // '\003'
            if(game.level.isRestricted((px + tileSize + tileSize + tileSize) - 1, py - 1) && game.level.isRestricted((px + tileSize + tileSize + tileSize) - 1, (py - tileSize) + 1))
                setTarget(px + tileSize + tileSize, py);
            else
            if(game.level.isRestricted((px + tileSize + tileSize) - 1, py - 1) && game.level.isRestricted((px + tileSize + tileSize) - 1, (py - tileSize) + 1))
                setTarget(px + tileSize, py);
            else
                setTarget(px, py);
            break;
        }
    }

    /**
     * Handles one key code for the player that GameWorld.activeSlot selects, which need not be
     * this Actor; only setMode acts on this instance. Three blocks run in order within one call:
     * normal control when neither placing mode nor the level alert is active, segment placing when
     * placingMode is set, and the guard cursor while the alert is active. Branches that switch
     * modes return early or set inputCooldown, so the same key is not handled again by the next
     * block.
     */
    public void onKey(int key)
    {
        if(suspended)
            return;
        // The countdown falls on every key, whatever mode is active.
        if(inputCooldown > 0)
            inputCooldown--;
        // slot indexes game.players, and every state test below reads that player.
        byte slot = GameWorld.activeSlot;
        if(!GameWorld.placingMode && !game.level.alertActive)
            switch(key)
            {
            default:
                break;

            // 54 is the character code of '6'. In state 5 it turns the player to direction 3 and
            // starts state 4. In state 87 it enters state 10 when facing 3 and state 11 when
            // facing 2.
            case 54: // '6'
            case -4: // '\374'
                if(game.players[slot].state == 5)
                {
                    game.players[slot].direction = 3;
                    setMode((byte)3);
                    game.players[slot].setState((byte)4);
                }
                if(game.players[slot].state == 87 && game.players[slot].direction == 2)
                    game.players[slot].setState((byte)11);
                if(game.players[slot].state == 87 && game.players[slot].direction == 3)
                    game.players[slot].setState((byte)10);
                break;

            // '4' mirrors '6': direction 2 and state 4 from state 5, and in state 87 it enters
            // state 10 when facing 2 and state 11 when facing 3.
            case 52: // '4'
            case -3: // '\375'
                if(game.players[slot].state == 5)
                {
                    game.players[slot].direction = 2;
                    setMode((byte)2);
                    game.players[slot].setState((byte)4);
                }
                if(game.players[slot].state == 87 && game.players[slot].direction == 2)
                    game.players[slot].setState((byte)10);
                if(game.players[slot].state == 87 && game.players[slot].direction == 3)
                    game.players[slot].setState((byte)11);
                break;

            // '2' walks toward direction 0. If game.overlapping is set, it only raises
            // game.swapRequested instead. In state 87 it enters state 10 when facing 0 and state
            // 11 when facing 1.
            case 50: // '2'
            case -1: // '\377'
                if(game.players[slot].state == 5)
                    if(!game.overlapping)
                    {
                        game.players[slot].direction = 0;
                        setMode((byte)0);
                        game.players[slot].setState((byte)4);
                    } else
                    {
                        game.swapRequested = true;
                    }
                if(game.players[slot].state == 87 && game.players[slot].direction == 0)
                    game.players[slot].setState((byte)10);
                if(game.players[slot].state == 87 && game.players[slot].direction == 1)
                    game.players[slot].setState((byte)11);
                break;

            // '8' is the reverse of '2': direction 1 from state 5, and in state 87 state 10 when
            // facing 1 and state 11 when facing 0.
            case 56: // '8'
            case -2: // '\376'
                if(game.players[slot].state == 5)
                {
                    game.players[slot].direction = 1;
                    setMode((byte)1);
                    game.players[slot].setState((byte)4);
                }
                if(game.players[slot].state == 87 && game.players[slot].direction == 0)
                    game.players[slot].setState((byte)11);
                if(game.players[slot].state == 87 && game.players[slot].direction == 1)
                    game.players[slot].setState((byte)10);
                break;

            // '0' raises recenterRequested in state 5 or 14 when game.canRecenter allows it, and
            // sets both shared axis flags.
            case 48: // '0'
                if(game.canRecenter && (game.players[slot].state == 5 || game.players[slot].state == 14))
                {
                    game.recenterRequested = true;
                    horizontalMove = true;
                    verticalMove = true;
                }
                break;

            // '1' and '3' only raise request flags on the world, and only in state 5.
            case 49: // '1'
                if(game.players[slot].state == 5)
                    game.statusRequested = true;
                break;

            case 51: // '3'
                if(game.players[slot].state == 5)
                    game.cycleForward = true;
                break;

            // '5' in state 5 outside overlay mode tries the actions below in priority order, and
            // the first one that applies ends the case. Each break leaves only the switch, so the
            // placing and cursor blocks further down still see this key.
            case 53: // '5'
            case -5: // '\373'
                if(game.players[slot].state == 5 && !game.overlayMode)
                {
                    // A running charge is released, and nothing else happens on that press.
                    if(game.isCharging())
                    {
                        game.releaseCharge();
                        break;
                    }
                    // Placing starts only when the world allows it and no guard is near an NPC.
                    // The player enters state 34, targetIndex 0 becomes the head, and the guard
                    // state is set to 1.
                    if(game.canStartPlacing() && !game.level.isGuardNearNpc())
                    {
                        game.players[slot].setState((byte)34);
                        GameWorld.placingMode = true;
                        game.level.targetIndex = 0;
                        game.level.setGuardState((byte)1);
                        // The return matters here: placingMode is now true, so without it the
                        // placing block below would see this same '5' and, with targetIndex 0
                        // below game.tier, switch the player straight on to state 35.
                        return;
                    }
                    if(game.hasPendingEvent())
                    {
                        game.handlePendingEvent();
                        break;
                    }
                    if(game.onSwitch)
                    {
                        game.switchPending = true;
                        break;
                    }
                    if(game.level.alertActive)
                    {
                        game.level.alertActive = false;
                        break;
                    }
                    // When indexOfItem finds item 44, the press marks an interaction pending and
                    // starts state 22.
                    if(game.indexOfItem((byte)44) != -1)
                    {
                        game.interactPending = true;
                        game.players[slot].setState((byte)22);
                        break;
                    }
                    if(game.canReset())
                    {
                        game.resetRequested = true;
                        break;
                    }                   
                    // pendingAction 40 dispatches on game.item: 0 starts state 8, 1 starts state
                    // 21, 2 starts the alert or state 22 depending on slot, and 3 starts state 37
                    // for slot 1 when intruder element 2 is 1. pendingAction is cleared afterwards
                    // even when no state changed.
                    if(game.pendingAction == 40)
                    {
                        switch(game.item)
                        {
                        case 0: // '\0'
                            game.players[slot].setState((byte)8);
                            break;

                        case 1: // '\001'
                            game.players[slot].setState((byte)21);
                            break;

                        case 2: // '\002'
                            if(slot == 2 && game.indexOfItem((byte)49) == -1 && game.indexOfItem((byte)47) == -1)
                            {
                                game.level.alertActive = true;
                                // The cursor starts on the grid cell holding the player, one tile
                                // lower. With tileWidth 16 and the player at (37, 50), it becomes
                                // (32, 64).
                                game.level.playerPos[0] = (short)(game.players[slot].x / game.level.tileWidth * game.level.tileWidth);
                                game.level.playerPos[1] = (short)(game.players[slot].y / game.level.tileWidth * game.level.tileWidth + game.level.tileWidth);
                                // Set after this call's decrement, so the cursor block at the end
                                // of this same call is skipped; the next key press is the first
                                // one the cursor sees.
                                inputCooldown = 1;
                            }
                            if(slot == 1)
                                game.players[slot].setState((byte)22);
                            break;

                        case 3: // '\003'
                            if(slot == 1 && game.level.intruder[2] == 1)
                                game.players[slot].setState((byte)37);
                            break;
                        }
                        game.pendingAction = 0;
                    }
                    break;
                }
                // Reached only when the first branch did not apply. In state 87, '5' returns to
                // state 5 only if the level reports sight in the facing direction, and then clears
                // column 7 of the interactIndex row and resets the NPCs.
                if(game.players[slot].state == 87)
                {
                    if(game.level.isInSightDirection(game.players[slot].direction))
                    {
                        game.players[slot].setState((byte)5);
                        game.level.npcs[game.interactIndex][7] = 0;
                        game.level.resetNpcs();
                    }
                    break;
                }
                // For slot 1 in state 14, '5' returns to state 5 and updates the plates when no
                // hazard touches; otherwise it starts a map transition.
                if(GameWorld.activeSlot == 1 && game.players[1].state == 14)
                    if(!game.level.isHazardTouching())
                    {
                        game.players[1].setState((byte)5);
                        game.level.updatePlates();
                    } else
                    {
                        game.startMapTransition(48, -1, 9);
                    }
                break;
            }
        // Placing mode moves a chain of level segments one 16-pixel cell at a time. targetIndex is
        // the head, and only indices below game.tier respond.
        if(GameWorld.placingMode)
        {
            short segs[][] = game.level.segments;
            byte index = game.level.targetIndex;
            if(index < game.tier)
                switch(key)
                {
                default:
                    break;

                case 52: // '4'
                case -3: // '\375'
                    // Pressing back toward the previous segment's coordinate on this axis retracts
                    // the head. With heads at x 80 and 64 and targetIndex 1, '4' sees 80 - 16 ==
                    // 64, moves the head to 64 and drops targetIndex to 0. Only this axis is
                    // compared.
                    if(index > 0 && segs[index][0] - 16 == segs[index - 1][0])
                    {
                        game.level.segments[index][0] -= 16;
                        game.level.targetIndex--;
                        return;
                    }
                    // A step is allowed if hasTriggerAt passes with either flag value. The
                    // probe is the centre of the neighbouring 16 px cell: x - 8 for the cell to
                    // the left, x + 24 to the right, y - 24 above and y + 8 below. The next
                    // segment is moved 16 px from its own stored position and becomes the head.
                    if((game.level.hasTriggerAt(segs[index][0] - 8, segs[index][1] - 8, true) || game.level.hasTriggerAt(segs[index][0] - 8, segs[index][1] - 8, false)) && index != game.tier - 1)
                    {
                        game.level.segments[index + 1][0] -= 16;
                        game.level.targetIndex++;
                    }
                    break;

                case 54: // '6'
                case -4: // '\374'
                    if(index > 0 && segs[index][0] + 16 == segs[index - 1][0])
                    {
                        game.level.segments[index][0] += 16;
                        game.level.targetIndex--;
                        return;
                    }
                    if((game.level.hasTriggerAt(segs[index][0] + 24, segs[index][1] - 8, true) || game.level.hasTriggerAt(segs[index][0] + 24, segs[index][1] - 8, false)) && index != game.tier - 1)
                    {
                        game.level.segments[index + 1][0] += 16;
                        game.level.targetIndex++;
                    }
                    break;

                case 50: // '2'
                case -1: // '\377'
                    if(index > 0 && segs[index][1] - 16 == segs[index - 1][1])
                    {
                        game.level.segments[index][1] -= 16;
                        game.level.targetIndex--;
                        return;
                    }
                    if((game.level.hasTriggerAt(segs[index][0] + 8, segs[index][1] - 24, true) || game.level.hasTriggerAt(segs[index][0] + 8, segs[index][1] - 24, false)) && index != game.tier - 1)
                    {
                        game.level.segments[index + 1][1] -= 16;
                        game.level.targetIndex++;
                    }
                    break;

                case 56: // '8'
                case -2: // '\376'
                    if(index > 0 && segs[index][1] + 16 == segs[index - 1][1])
                    {
                        game.level.segments[index][1] += 16;
                        game.level.targetIndex--;
                        return;
                    }
                    if((game.level.hasTriggerAt(segs[index][0] + 8, segs[index][1] + 8, true) || game.level.hasTriggerAt(segs[index][0] + 8, segs[index][1] + 8, false)) && index != game.tier - 1)
                    {
                        game.level.segments[index + 1][1] += 16;
                        game.level.targetIndex++;
                    }
                    break;

                // '5' leaves placing only while the player is still in state 34: it enters state
                // 35, sets the guard state to 0, turns placing mode off and sets targetIndex to
                // -1.
                case 53: // '5'
                case -5: // '\373'
                    if(game.players[slot].state == 34)
                    {
                        game.players[slot].setState((byte)35);
                        game.level.setGuardState((byte)0);
                        GameWorld.placingMode = false;
                        game.level.targetIndex = -1;
                    }
                    break;
                }
        }
        // Runs only while the alert is active, element 2 of guard is 2 or 7, and inputCooldown has
        // reached 0.
        if(game.level.alertActive && (game.level.guard[2] == 2 || game.level.guard[2] == 7) && inputCooldown == 0)
        {
            short cursor[] = game.level.playerPos;
            switch(key)
            {
            case 53: // '5'
            case -5: // '\373'
                // The first '5' grabs the guard to the cursor and marks it held. A later '5'
                // either releases it in place when the cursor has not moved, or sends it toward
                // the cursor.
                if(game.level.canGrabGuard() && !game.level.guardHeld)
                {
                    game.level.guard[0] = cursor[0];
                    game.level.guard[1] = cursor[1];
                    game.level.guard[2] = 0;
                    game.level.guardHeld = true;
                    break;
                }
                if(game.level.canSendGuard() && game.level.guardHeld)
                {
                    short guardPos[] = game.level.guard;
                    short target[] = game.level.playerPos;
                    if(guardPos[0] == target[0] && guardPos[1] == target[1])
                    {
                        game.level.guard[2] = 1;
                        game.level.guardHeld = false;
                        break;
                    }
                    // 按 8 像素一步计算移动步数与每步位移
                    game.level.guardSteps = (byte)(Math.max(Math.abs(guardPos[0] - target[0]), Math.abs(guardPos[1] - target[1])) / 8);
                    // Example: guard (32, 64) and cursor (64, 48) give guardSteps 32 / 8 = 4,
                    // guardStepX 8 and guardStepY -4. Both divisions need guardSteps to be
                    // nonzero, which holds whenever the larger distance is at least 8 pixels.
                    game.level.guardStepX = (byte)((target[0] - guardPos[0]) / game.level.guardSteps);
                    game.level.guardStepY = (byte)((target[1] - guardPos[1]) / game.level.guardSteps);
                    game.level.guard[2] = 9;
                    game.level.guardHeld = false;
                }
                break;

            case 50: // '2'
            case -1: // '\377'
                // A set wasTeleported, ascendedStairs or descendedTrap flag replaces the next
                // cursor move with a one-off offset, applied only if isInSightGrid accepts the
                // destination. The flags are checked in that order, only the first set one is
                // used, and it is cleared only when its move happens. For '2' the offsets are (8,
                // -11), (8, -24) and (8, -40).
                if(game.level.wasTeleported)
                {
                    if(game.level.isInSightGrid(cursor[0] + 8, cursor[1] - 11))
                    {
                        game.level.playerPos[0] += 8;
                        game.level.playerPos[1] -= 11;
                        game.level.wasTeleported = false;
                    }
                    break;
                }
                if(game.level.ascendedStairs)
                {
                    if(game.level.isInSightGrid(cursor[0] + 8, cursor[1] - 24))
                    {
                        game.level.playerPos[0] += 8;
                        game.level.playerPos[1] -= 24;
                        game.level.ascendedStairs = false;
                    }
                    break;
                }
                if(game.level.descendedTrap)
                {
                    if(game.level.isInSightGrid(cursor[0] + 8, cursor[1] - 40))
                    {
                        game.level.playerPos[0] += 8;
                        game.level.playerPos[1] -= 40;
                        game.level.descendedTrap = false;
                    }
                    break;
                }
                // With no flag set, the cursor moves one 16-pixel cell up if the target is in the
                // sight grid.
                if(game.level.isInSightGrid(cursor[0], cursor[1] - 16))
                    game.level.playerPos[1] -= 16;
                break;

            // '4' uses (-24, 5), (-24, 8) and (-24, 8) for the three flags, then a plain 16-pixel
            // step left.
            case 52: // '4'
            case -3: // '\375'
                if(game.level.wasTeleported)
                {
                    if(game.level.isInSightGrid(cursor[0] - 24, cursor[1] + 5))
                    {
                        game.level.playerPos[0] -= 24;
                        game.level.playerPos[1] += 5;
                        game.level.wasTeleported = false;
                    }
                    break;
                }
                if(game.level.ascendedStairs)
                {
                    if(game.level.isInSightGrid(cursor[0] - 24, cursor[1] + 8))
                    {
                        game.level.playerPos[0] -= 24;
                        game.level.playerPos[1] += 8;
                        game.level.ascendedStairs = false;
                    }
                    break;
                }
                if(game.level.descendedTrap)
                {
                    if(game.level.isInSightGrid(cursor[0] - 24, cursor[1] + 8))
                    {
                        game.level.playerPos[0] -= 24;
                        game.level.playerPos[1] += 8;
                        game.level.descendedTrap = false;
                    }
                    break;
                }
                if(game.level.isInSightGrid(cursor[0] - 16, cursor[1]))
                    game.level.playerPos[0] -= 16;
                break;

            // '8' uses (-8, 37), (-8, 24) and (-8, 40) for the three flags, then a 16-pixel step
            // down.
            case 56: // '8'
            case -2: // '\376'
                if(game.level.wasTeleported)
                {
                    if(game.level.isInSightGrid(cursor[0] - 8, cursor[1] + 37))
                    {
                        game.level.playerPos[0] -= 8;
                        game.level.playerPos[1] += 37;
                        game.level.wasTeleported = false;
                    }
                    break;
                }
                if(game.level.ascendedStairs)
                {
                    if(game.level.isInSightGrid(cursor[0] - 8, cursor[1] + 24))
                    {
                        game.level.playerPos[0] -= 8;
                        game.level.playerPos[1] += 24;
                        game.level.ascendedStairs = false;
                    }
                    break;
                }
                if(game.level.descendedTrap)
                {
                    if(game.level.isInSightGrid(cursor[0] - 8, cursor[1] + 40))
                    {
                        game.level.playerPos[0] -= 8;
                        game.level.playerPos[1] += 40;
                        game.level.descendedTrap = false;
                    }
                    break;
                }
                if(game.level.isInSightGrid(cursor[0], cursor[1] + 16))
                    game.level.playerPos[1] += 16;
                break;

            // '6' uses (24, 5), (24, 8) and (24, -8) for the three flags, then a 16-pixel step
            // right.
            case 54: // '6'
            case -4: // '\374'
                if(game.level.wasTeleported)
                {
                    if(game.level.isInSightGrid(cursor[0] + 24, cursor[1] + 5))
                    {
                        game.level.playerPos[0] += 24;
                        game.level.playerPos[1] += 5;
                        game.level.wasTeleported = false;
                    }
                    break;
                }
                if(game.level.ascendedStairs)
                {
                    if(game.level.isInSightGrid(cursor[0] + 24, cursor[1] + 8))
                    {
                        game.level.playerPos[0] += 24;
                        game.level.playerPos[1] += 8;
                        game.level.ascendedStairs = false;
                    }
                    break;
                }
                if(game.level.descendedTrap)
                {
                    if(game.level.isInSightGrid(cursor[0] + 24, cursor[1] - 8))
                    {
                        game.level.playerPos[0] += 24;
                        game.level.playerPos[1] -= 8;
                        game.level.descendedTrap = false;
                    }
                    break;
                }
                if(game.level.isInSightGrid(cursor[0] + 16, cursor[1]))
                    game.level.playerPos[0] += 16;
                break;
            }
        }
    }

    /**
     * Switches state 4 straight to 5. In state 10 or 11 it only sets pendingTurn, so updateState
     * enters state 87 when the current cycle wraps.
     */
    public void resetOnLand()
    {
        if(state == 4)
            setState((byte)5);
        if(state == 10 || state == 11)
            pendingTurn = true;
    }

    /**
     * roleIndex selects one of three tables (0..2) and frameId the frame. Only the listed ids
     * change the box, and any other frameId keeps the previous values. The sideways boxes read
     * facingLeft, so it must already be set.
     */
    public void setHitBox(int roleIndex, int frameId)
    {
        switch(roleIndex)
        {
        case 0: // '\0'
            switch(frameId)
            {
            default:
                break;

            // The ids in all three roles are frame ids that appear in that role's state 8
            // sequences; for role 0, 24, 16 and 20 belong to directions 0, 1, and 2 or 3.
            case 16: // '\020'
                hitOffsetX = -15;
                hitOffsetY = 17;
                hitWidth = 48;
                hitHeight = 26;
                break;

            case 24: // '\030'
                hitOffsetX = -13;
                hitOffsetY = -8;
                hitWidth = 44;
                hitHeight = 45;
                break;

            case 20: // '\024'
                // The sideways box sits just outside the tileSize-wide body. With facingLeft true
                // the 24-wide box spans x - 24 to x; otherwise it spans x + 16 to x + 40.
                hitOffsetX = (!facingLeft) ? 16 : -24;
                hitOffsetY = 0;
                hitWidth = 24;
                hitHeight = 39;
                break;
            }
            break;

        case 1: // '\001'
            switch(frameId)
            {
            default:
                break;

            case 19: // '\023'
                hitOffsetX = -10;
                hitOffsetY = 14;
                hitWidth = 48;
                hitHeight = 22;
                break;

            case 27: // '\033'
                hitOffsetX = -16;
                hitOffsetY = -8;
                hitWidth = 44;
                hitHeight = 42;
                break;

            case 23: // '\027'
                hitOffsetX = (!facingLeft) ? 16 : -25;
                hitOffsetY = 0;
                hitWidth = 25;
                hitHeight = 40;
                break;
            }
            break;

        case 2: // '\002'
            switch(frameId)
            {
            default:
                break;

            case 30: // '\036'
                hitOffsetX = -6;
                hitOffsetY = 0;
                hitWidth = 31;
                hitHeight = 62;
                break;

            case 35: // '#'
                hitOffsetX = (!facingLeft) ? 16 : -39;
                hitOffsetY = 0;
                hitWidth = 39;
                hitHeight = 26;
                break;

            case 24: // '\030'
                hitOffsetX = -6;
                hitOffsetY = 27;
                hitWidth = 32;
                hitHeight = 35;
                break;
            }
            break;
        }
    }

    // 每个部件 5 字节: 裁剪索引, x, y, 镜像x, 翻转标志
    private void drawFrames(int px, int py, int frameId, boolean flip, int depth)
    {
        // Example part (3, 2, -5, 10, 0): with flip false it draws clip 3 at (px + 2, py - 5) with
        // flag 0; with flip true it draws at (px + 10, py - 5) with flag 1. The flag is XORed with
        // 1, so a part already flagged 1 becomes 0.
        byte parts[] = frameData[role][frameId];
        // Image 80, 81 or 82 by role, the ids loadState loads for roles 0, 1 and 2; any role other
        // than 0 or 1 gets 82.
        int imageId = role != 0 ? role != 1 ? 82 : 81 : 80;
        for(int p = 0; p < parts.length; p += 5)
            SpriteRenderer.drawClip(imageId, px + parts[p + (!flip ? 1 : 3)], py + parts[p + 2], clipData[role][parts[p]], 36, (byte)(!flip ? parts[p + 4] : (parts[p + 4] ^ 1)), depth);

    }

    /**
     * Restarts the animation at frame 0 even when newState equals the current state, so
     * re-entering a state replays it from the start.
     */
    public void setState(byte newState)
    {
        frame = 0;
        previousState = state;
        nextState = newState;
        state = nextState;
    }

    /**
     * Records only this instance's mode. onKey calls it on the receiving Actor even when the state
     * change goes to game.players[slot].
     */
    public void setMode(byte mode)
    {
        previousMode = this.mode;
        this.mode = mode;
    }

    /**
     * Advances every effect record by one tick according to its type: 4 flies straight, 80 drifts
     * and then expires, 86 goes out and back, and 93 orbits a point. Type 4 returns after removing
     * a record, which ends the whole pass, so records at lower indices are not advanced on that
     * call.
     */
    public static void updateEffects()
    {
        // Iterating from the end keeps the lower indices valid after removeElementAt.
        for(int n = effects.size() - 1; n >= 0; n--)
        {
            int fx[] = (int[])effects.elementAt(n);
            switch(fx[2])
            {
            // Moves by (fx[4], fx[5]), counts age in fx[8] and alternates fx[9] between 0 and 1
            // for the two-clip animation. Vertical directions are tested as 16 pixels tall and
            // horizontal ones as 8.
            case 4: // '\004'
            {
                fx[0] = fx[0] + fx[4];
                fx[1] = fx[1] + fx[5];
                fx[8]++;
                fx[9] = fx[8] % 2;
                byte offset[] = {
                    0, 0
                };
                int height = 0;
                switch(fx[3])
                {
                case 0: // '\0'
                    offset = new byte[] {
                        -6, 7
                    };
                    height = 16;
                    break;

                case 1: // '\001'
                    offset = new byte[] {
                        -5, 6
                    };
                    height = 16;
                    break;

                case 2: // '\002'
                    offset = new byte[] {
                        -5, 0
                    };
                    height = 8;
                    break;

                case 3: // '\003'
                    offset = new byte[] {
                        -8, 0
                    };
                    height = 8;
                    break;
                }
                // Expires on its 15th update, after 15 steps, which is 120 pixels of travel at 8
                // pixels per step, leaving sprite effect 9 at its last spot.
                if(fx[8] >= 15)
                {
                    GameWorld.addSpriteEffect(fx[0] + offset[0] + 4, fx[1] + offset[1] - 4, 9, 0);
                    effects.removeElementAt(n);
                    return;
                }
                // Tests the corners of a 14-pixel-wide box of the given height; any corner that is
                // not clear of a barrier ends the effect.
                if(!game.level.isClearOfBarrier(fx[0] + 1, fx[1] - 1) || !game.level.isClearOfBarrier(fx[0] + 15, fx[1] - 1) || !game.level.isClearOfBarrier(fx[0] + 1, (fx[1] - height) + 1) || !game.level.isClearOfBarrier(fx[0] + 15, (fx[1] - height) + 1))
                {
                    GameWorld.addSpriteEffect(fx[0] + offset[0] + 4, fx[1] + offset[1] - 4, 9, 0);
                    effects.removeElementAt(n);
                    return;
                }
                if(game.level.findObjectAt(fx[0] + 8, fx[1] - 8) != -1)
                {
                    int obj = game.level.findObjectAt(fx[0] + 8, fx[1] - 8);
                    // Over an object of kind 3 or 6 (column 2) the effect ends. Over any other
                    // object, the break leaves the type switch for this record, so the intruder
                    // and NPC tests are skipped this tick and the effect keeps flying.
                    if(game.level.entities[obj][2] != 3 && game.level.entities[obj][2] != 6)
                        break;
                    GameWorld.addSpriteEffect(fx[0] + offset[0] + 4, fx[1] + offset[1] - 4, 9, 0);
                    effects.removeElementAt(n);
                    return;
                }
                // Overlapping the intruder's 12-pixel box ends the effect, writes 9 to intruder
                // element 2 and the effect's direction to element 3, and clears element 4.
                if(SpriteRenderer.intersects(fx[0] + 1, fx[1] - 1, 14, 14, game.level.intruder[0] + 2, game.level.intruder[1] - 2, 12, 12))
                {
                    GameWorld.addSpriteEffect(fx[0] + offset[0] + 4, fx[1] + offset[1] - 4, 9, 0);
                    game.level.intruder[2] = 9;
                    game.level.intruder[3] = (short)fx[3];
                    game.level.intruder[4] = 0;
                    effects.removeElementAt(n);
                    return;
                }
                // An NPC hit whose column 6 is 1 gets a new state from the effect's direction: 0
                // gives 5, 1 gives 6, 2 gives 3, and 3 gives 4. The splash is placed from the
                // NPC's row position, and the effect ends either way.
                if(game.level.findNpcInRect(fx[0] + 1, fx[1] - 1, 14, 14) != -1)
                {
                    int npc = game.level.findNpcInRect(fx[0] + 1, fx[1] - 1, 14, 14);
                    switch(fx[3])
                    {
                    case 0: // '\0'
                        GameWorld.addSpriteEffect(fx[0] + offset[0] + 4, game.level.npcs[npc][1], 9, 0);
                        if(game.level.npcs[npc][6] == 1)
                            game.level.setNpcState(npc, (byte)5);
                        break;

                    case 1: // '\001'
                        GameWorld.addSpriteEffect(fx[0] + offset[0] + 4, game.level.npcs[npc][1] - 36, 9, 0);
                        if(game.level.npcs[npc][6] == 1)
                            game.level.setNpcState(npc, (byte)6);
                        break;

                    case 2: // '\002'
                        GameWorld.addSpriteEffect(game.level.npcs[npc][0] + 20, fx[1] + offset[1] - 4, 9, 0);
                        if(game.level.npcs[npc][6] == 1)
                            game.level.setNpcState(npc, (byte)3);
                        break;

                    case 3: // '\003'
                        GameWorld.addSpriteEffect(game.level.npcs[npc][0] - 10, fx[1] + offset[1] - 4, 9, 0);
                        if(game.level.npcs[npc][6] == 1)
                            game.level.setNpcState(npc, (byte)4);
                        break;
                    }
                    effects.removeElementAt(n);
                    return;
                }
                break;
            }

            // Moves by fx[5] in y on every tick except one where fx[8] is still 0. After 30 ticks
            // it leaves sprite effect 19 with last argument 2 and is removed. fx[9] alternates
            // between 0 and 1 for burstFrames.
            case 80: // 'P'
                if(fx[8] != 0)
                    fx[1] += fx[5];
                fx[8]++;
                fx[9] = fx[8] % 2;
                if(fx[8] >= 30)
                {
                    GameWorld.addSpriteEffect(fx[0], fx[1], 19, 2);
                    effects.removeElementAt(n);
                }
                break;

            // Follows a fixed 13-step script: four 8-pixel steps outward, four still ticks, then
            // four 8-pixel steps back, ending where it started. fx[8] is the script position and
            // advances only while the game is not paused.
            case 86: // 'V'
            {
                byte frameSeq[] = {
                    0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 
                    2, 3, 0
                };
                byte stepX[] = {
                    0
                };
                byte stepY[] = {
                    0
                };
                int height = 16;
                byte offset[] = {
                    0, 0
                };
                switch(fx[3])
                {
                case 0: // '\0'
                    stepX = new byte[] {
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                        0, 0, 0
                    };
                    stepY = new byte[] {
                        0, -8, -8, -8, -8, 0, 0, 0, 0, 8, 
                        8, 8, 8
                    };
                    height = 16;
                    offset = new byte[] {
                        -3, -3
                    };
                    break;

                case 1: // '\001'
                    stepX = new byte[] {
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                        0, 0, 0
                    };
                    stepY = new byte[] {
                        0, 8, 8, 8, 8, 0, 0, 0, 0, -8, 
                        -8, -8, -8
                    };
                    height = 16;
                    offset = new byte[] {
                        -3, 16
                    };
                    break;

                case 2: // '\002'
                    stepX = new byte[] {
                        0, -8, -8, -8, -8, 0, 0, 0, 0, 8, 
                        8, 8, 8
                    };
                    stepY = new byte[] {
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                        0, 0, 0
                    };
                    height = 8;
                    offset = new byte[] {
                        -16, -7
                    };
                    break;

                case 3: // '\003'
                    stepX = new byte[] {
                        0, 8, 8, 8, 8, 0, 0, 0, 0, -8, 
                        -8, -8, -8
                    };
                    stepY = new byte[] {
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                        0, 0, 0
                    };
                    height = 8;
                    offset = new byte[] {
                        -16, -7
                    };
                    break;
                }
                // fx[9] and the step both use the same script index. fx[8] is at most 12 at this
                // point, because the record is removed as soon as it passes 12.
                fx[9] = frameSeq[fx[8]];
                if(!game.paused)
                {
                    fx[0] = fx[0] + stepX[fx[8]];
                    fx[1] = fx[1] + stepY[fx[8]];
                    fx[8]++;
                }
                // After the 13th advance fx[8] is 13, and the record is removed without a splash.
                if(fx[8] > frameSeq.length - 1)
                {
                    effects.removeElementAt(n);
                    break;
                }
                // Barrier test as for type 4, but the splash is sprite effect 1 at its own offset.
                if(!game.level.isClearOfBarrier(fx[0] + 1, fx[1] - 1) || !game.level.isClearOfBarrier(fx[0] + 15, fx[1] - 1) || !game.level.isClearOfBarrier(fx[0] + 1, (fx[1] - height) + 1) || !game.level.isClearOfBarrier(fx[0] + 15, (fx[1] - height) + 1))
                {
                    GameWorld.addSpriteEffect(fx[0] + offset[0] + 6, fx[1] + offset[1] - 5, 1, 0);
                    effects.removeElementAt(n);
                    break;
                }
                if(game.level.findObjectAt(fx[0] + 8, fx[1] - 8) != -1)
                {
                    int obj = game.level.findObjectAt(fx[0] + 8, fx[1] - 8);
                    if(game.level.entities[obj][2] == 3 || game.level.entities[obj][2] == 6)
                    {
                        GameWorld.addSpriteEffect(fx[0] + offset[0] + 6, fx[1] + offset[1] - 5, 1, 0);
                        effects.removeElementAt(n);
                    }
                }
                break;
            }

            // On every unpaused tick the camera follows the effect, the position is set on a
            // 48-pixel circle around (fx[6], fx[7]), and a trail sprite is added. fx[4] rises by
            // 10 per tick and the record lives 36 ticks, adding 360 to the angle in total.
            case 93: // ']'
            {
                if(!game.paused)
                    game.level.followCamera(fx[0], fx[1]);
                game.level.scrollSpeed = 10;
                horizontalMove = true;
                verticalMove = true;
                int radius = 48;
                byte frameSeq[] = {
                    0, 1, 2, 3
                };
                // The game.trig.dx and dy results are multiplied by the radius and divided by
                // 1000, so they are treated as thousandths; integer division truncates toward
                // zero.
                if(!game.paused)
                {
                    // 绕 (fx[6], fx[7]) 旋转, fx[4] 为角度
                    fx[0] = fx[6] + game.trig.dx(fx[4]) * radius / 1000;
                    fx[1] = fx[7] + game.trig.dy(fx[4]) * radius / 1000;
                    fx[9] = frameSeq[fx[8] % 4];
                    fx[8]++;
                    fx[4] += 10;
                    GameWorld.addSpriteEffect(fx[0] - 11, fx[1] + 11, 15, 0);
                }
                // Every path that removes a type-93 record also clears effectActive, which role 1
                // state 22 waits on.
                if(fx[8] >= 36)
                {
                    effects.removeElementAt(n);
                    effectActive = false;
                    break;
                }
                if(!game.level.isClearOfBarrier(fx[0] + 2, fx[1] - 2) || !game.level.isClearOfBarrier(fx[0] + 12, fx[1] - 2) || !game.level.isClearOfBarrier(fx[0] + 2, fx[1] - 12) || !game.level.isClearOfBarrier(fx[0] + 12, fx[1] - 12))
                {
                    GameWorld.addSpriteEffect(fx[0] + 6, fx[1] - 5, 1, 0);
                    effects.removeElementAt(n);
                    effectActive = false;
                    break;
                }
                if(game.level.findObjectAt(fx[0] + 8, fx[1] - 8) != -1)
                {
                    int obj = game.level.findObjectAt(fx[0] + 8, fx[1] - 8);
                    if(game.level.entities[obj][2] == 3 || game.level.entities[obj][2] == 6)
                    {
                        GameWorld.addSpriteEffect(fx[0] + 6, fx[1] - 5, 1, 0);
                        effects.removeElementAt(n);
                        effectActive = false;
                    }
                }
                break;
            }
            }
        }

    }

    /**
     * Advances all effects through updateEffects first, then draws each remaining record, so each
     * call is one effect tick. count is read after the update, so removed records are not drawn.
     * Depth is 200 + fx[1] for types 4, 86 and 93, and 40 + fx[1] for type 80.
     */
    public static void drawEffects()
    {
        updateEffects();
        int count = effects.size();
        for(int n = 0; n < count; n++)
        {
            int fx[] = (int[])effects.elementAt(n);
            switch(fx[2])
            {
            // Directions 0 and 1 use clips 2 and 3, with a one-pixel left shift on the second;
            // directions 2 and 3 use clips 0 and 1. The flag is 2 for direction 0, 1 for direction
            // 3, and 0 otherwise.
            case 4: // '\004'
            {
                byte clipSel[] = {
                    0
                };
                byte shiftX[] = {
                    0
                };
                byte shiftY[] = {
                    0
                };
                byte base[] = {
                    0, 0
                };
                int flip = 0;
                switch(fx[3])
                {
                case 0: // '\0'
                    clipSel = new byte[] {
                        2, 3
                    };
                    shiftX = new byte[] {
                        0, -1
                    };
                    shiftY = new byte[] {
                        0, 0
                    };
                    base = new byte[] {
                        -6, 7
                    };
                    flip = 2;
                    break;

                case 1: // '\001'
                    clipSel = new byte[] {
                        2, 3
                    };
                    shiftX = new byte[] {
                        0, -1
                    };
                    shiftY = new byte[] {
                        0, 0
                    };
                    base = new byte[] {
                        -5, 6
                    };
                    flip = 0;
                    break;

                case 2: // '\002'
                    clipSel = new byte[] {
                        0, 1
                    };
                    shiftX = new byte[] {
                        0, 0
                    };
                    shiftY = new byte[] {
                        0, 0
                    };
                    base = new byte[] {
                        -5, 0
                    };
                    flip = 0;
                    break;

                case 3: // '\003'
                    clipSel = new byte[] {
                        0, 1
                    };
                    shiftX = new byte[] {
                        0, 0
                    };
                    shiftY = new byte[] {
                        0, 0
                    };
                    base = new byte[] {
                        -8, 0
                    };
                    flip = 1;
                    break;
                }
                SpriteRenderer.drawClip(4, fx[0] + base[0] + shiftX[fx[9]], fx[1] + base[1] + shiftY[fx[9]], effectFrames[clipSel[fx[9]]], 36, (byte)flip, 200 + fx[1] + shiftY[fx[9]]);
                break;
            }

            case 80: // 'P'
                // fx[9] is 0 or 1 for this type, matching the two burstFrames entries.
                SpriteRenderer.drawClip(105, fx[0] - 10, fx[1] + 20, burstFrames[fx[9]], 36, (byte)2, 40 + fx[1]);
                break;

            // Direction 2 runs on into the direction 3 assignment, so both draw at (-2, -6) from
            // the effect position.
            case 86: // 'V'
            {
                byte offset[] = {
                    0, 0
                };
                switch(fx[3])
                {
                case 0: // '\0'
                    offset = new byte[] {
                        -2, 3
                    };
                    break;

                case 1: // '\001'
                    offset = new byte[] {
                        -3, 3
                    };
                    break;

                case 2: // '\002'
                    {
                        byte leftOffset[] = {
                            -3, -6
                        };
                    }
                    // fall through

                case 3: // '\003'
                    offset = new byte[] {
                        -2, -6
                    };
                    break;
                }
                SpriteRenderer.drawClip(86, fx[0] + offset[0], fx[1] + offset[1], trailFrames[fx[9]], 36, (byte)0, 200 + fx[1]);
                break;
            }

            case 93: // ']'
                // Draws 10 left of and 11 below the orbit position, using the fx[9] value of 0..3
                // set by updateEffects.
                SpriteRenderer.drawClip(86, fx[0] - 2 - 8, fx[1] + 3 + 8, trailFrames[fx[9]], 36, (byte)0, 200 + fx[1]);
                break;
            }
        }

    }
    
    /**
     * Packs one effect into an int[10] and appends it to the static list, so effects from every
     * actor advance together. Layout: 3 direction, 4 x step or start angle, 5 y step, 6 and 7 the
     * orbit centre for type 93, 8 tick counter, 9 clip index.
     */
    public void addEffect(int posX, int posY, int type, int dir, int stepXOrAngle, int stepY, int orbitX, int orbitY, int counter, int frameNo)
    {
        int fx[] = new int[10];
        // position X
        fx[0] = posX;
        // position Y
        fx[1] = posY;
        // Type
        fx[2] = type;
        fx[3] = dir;
        fx[4] = stepXOrAngle;
        fx[5] = stepY;
        fx[6] = orbitX;
        fx[7] = orbitY;
        fx[8] = counter;
        fx[9] = frameNo;
        effects.addElement(fx);
    }

}
