/**
 * Loads a creature from a spawn record, steps its animation and wandering on each advanceAnimation
 * call, and draws it from sprite sheets picked by kind. load sets position, kind and starting
 * state. For some kinds it also loads a sheet and builds that kind's region table in the static
 * frameRegions, which every creature of the same kind then shares. advanceAnimation chooses
 * frameSeq and frameOffsets from kind, moveStep and subState, calls move for walking steps, and
 * writes frame, drawX and drawY. draw reads those fields, so what it shows follows the latest
 * advanceAnimation call, and the static game world supplies the level, random numbers and
 * spawnEffect.
 */
public final class Creature
extends Actor2 {
    static GameWorld game;
    /**
     * Set by advanceAnimation from frameSeq. draw passes it as the frame case to drawKind2Frame,
     * drawKind3Frame and drawKind6Frame, or as the frameRegions row for kinds 4 and 8.
     */
    int frame;
    public static final byte KIND_ZERO = 0;
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    public static final byte KIND_THREE = 3;
    public static final byte KIND_FOUR = 4;
    public static final byte KIND_FIVE = 5;
    public static final byte KIND_SIX = 6;
    public static final byte KIND_SEVEN = 7;
    public static final byte KIND_EIGHT = 8;
    public static final byte KIND_NINE = 9;
    /**
     * Indexed by kind, then by region; each row holds four values passed to drawSprite as the
     * source region. load fills it only for kinds 2, 3, 4, 6 and 8, so every other kind keeps a
     * null entry.
     */
    static short[][][] frameRegions;
    static byte[][] frameDataA;
    static byte[][] frameDataB;
    /**
     * Set by advanceAnimation as x and y plus a per-kind offset; kind 4 sets only drawY. load
     * leaves both untouched.
     */
    int drawX;
    int drawY;
    short speed;
    byte jumpVelocity;
    byte fallVelocity;
    boolean hasEffect;
    byte variant;
    boolean grounded;
    /**
     * When an idle sequence ends, one entry is picked with game.randomInt(3). The three subState
     * tables choose the next subState for kinds 2/6, 5 and 3, and idleOrWalkSteps the next moveStep.
     */
    final byte[] leftRightSubStates;
    final byte[] upDownSubStates;
    final byte[] anySubStates;
    final byte[] idleOrWalkSteps;
    /**
     * Cycles 0 to 3 in drawEffect to choose the effect region. It starts at 0 for a new creature,
     * and load does not reset it.
     */
    byte effectIndex;

    static {
        // Only the outer array of 10 slots, one per kind 0 to 9, is created here. A kind's inner
        // table is built by the first load of that kind and reused by every later creature of that
        // kind.
        frameRegions = new short[10][][];
    }

    /**
     * Each instance gets its own copies of the four pick tables. game is assigned only while it is
     * still null, so later creatures built with another world leave the first non-null world in
     * place.
     */
    public Creature(GameWorld gameWorld) {
        this.leftRightSubStates = new byte[]{2, 3, 2, 3};
        this.upDownSubStates = new byte[]{0, 1, 0, 1};
        this.anySubStates = new byte[]{0, 1, 2, 3};
        this.idleOrWalkSteps = new byte[]{5, 4, 5, 4};
        this.effectIndex = 0;
        if (Creature.game == null) {
            Creature.game = gameWorld;
        }
    }

    // Each part takes 5 bytes: region index, x offset, y offset, x offset when flipped, transform.
    private void drawKind2Frame(int x, int y, int frameIndex, boolean flip, int depth) {
        // x and y are the draw origin. depth is passed unchanged
        // to every drawSprite call. Frames 0-3 are defined.
        byte[] parts = null;
        // Any other frameIndex leaves parts null, and the loop below then throws
        // NullPointerException when it reads parts.length.
        switch (frameIndex) {
            case 0: {
                // Frame 0 puts body region 3 at the origin and head region 0 at (x + 2, y - 16),
                // or at (x + 3, y - 16) when flipped. Frames 2 and 3 swap the head for regions 1
                // and 2, and frame 1 adds region 4.
                parts = new byte[]{3, 0, 0, 0, 0, 0, 2, -16, 3, 0};
                break;
            }
            case 1: {
                parts = new byte[]{3, 0, 0, 0, 0, 0, 2, -16, 3, 0, 4, 10, -25, 7, 0};
                break;
            }
            case 2: {
                parts = new byte[]{3, 0, 0, 0, 0, 1, 2, -16, 3, 0};
                break;
            }
            case 3: {
                parts = new byte[]{3, 0, 0, 0, 0, 2, 2, -15, 3, 0};
                break;
            }
        }
        // Reads the table 5 bytes at a time, so its length must be a multiple of 5. Flipping uses
        // the alternate x column and toggles bit 0 of the transform. For example, the last part of
        // frame 1 is region 4 at (x + 10, y - 25), or at (x + 7, y - 25) when flipped.
        for (int i = 0; i < parts.length; i += 5) {
            // Sheet 68. All parts of one frame get the same depth and are drawn in table order.
            SpriteRenderer.drawSprite(68, x + parts[i + (flip ? 3 : 1)], y + parts[i + 2], Creature.frameRegions[this.kind][parts[i]], 36, (byte)(flip ? (parts[i + 4] ^ 0x1) : parts[i + 4]), depth);
        }
    }

    /**
     * Same layout and flip rule as drawKind2Frame, for kind 6 on sheet 69, with frames 0-3.
     */
    private void drawKind6Frame(int x, int y, int frameIndex, boolean flip, int depth) {
        byte[] parts = null;
        // Frames 0, 2 and 3 draw body region 4 at the origin and a head region (0, 2 or 1) at (x +
        // 2, y - 21). Frame 1 lists the head first, then the body, then region 3 at (x + 6, y -
        // 26), and draws them in that order.
        switch (frameIndex) {
            case 0: {
                parts = new byte[]{4, 0, 0, 0, 0, 0, 2, -21, 2, 0};
                break;
            }
            case 1: {
                parts = new byte[]{0, 2, -21, 2, 0, 4, 0, 0, 0, 0, 3, 6, -26, 6, 0};
                break;
            }
            case 2: {
                parts = new byte[]{4, 0, 0, 0, 0, 2, 2, -21, 2, 0};
                break;
            }
            case 3: {
                parts = new byte[]{4, 0, 0, 0, 0, 1, 2, -21, 2, 0};
                break;
            }
        }
        for (int i = 0; i < parts.length; i += 5) {
            SpriteRenderer.drawSprite(69, x + parts[i + (flip ? 3 : 1)], y + parts[i + 2], Creature.frameRegions[this.kind][parts[i]], 36, (byte)(flip ? (parts[i + 4] ^ 0x1) : parts[i + 4]), depth);
        }
    }

    /**
     * Uses the same 5-byte part layout and flip rule for kind 3 on sheet 65, with frames 0 to 13;
     * any other index leaves parts null. Most frames pair a body part at the origin with a head
     * part between y - 19 and y - 23. Frame 9 is a single region, and frames 1 and 10 add region
     * 14.
     */
    private void drawKind3Frame(int x, int y, int frameIndex, boolean flip, int depth) {
        byte[] parts = null;
        switch (frameIndex) {
            case 0: {
                parts = new byte[]{0, 2, -22, 3, 0, 4, 0, 0, 0, 0};
                break;
            }
            case 1: {
                parts = new byte[]{0, 2, -22, 3, 0, 4, 0, 0, 0, 0, 14, 6, -25, 11, 0, 14, 10, -25, 7, 0};
                break;
            }
            case 2: {
                parts = new byte[]{0, 2, -23, 4, 0, 7, 0, 0, 0, 0};
                break;
            }
            case 3: {
                parts = new byte[]{0, 4, -23, 4, 0, 6, 0, 0, 0, 0};
                break;
            }
            case 4: {
                // The body part here carries transform 1, so a flipped draw sends it as 1 ^ 1 = 0,
                // while the head gets 0 ^ 1 = 1.
                parts = new byte[]{7, 0, 0, 0, 1, 0, 4, -23, 2, 0};
                break;
            }
            case 5: {
                parts = new byte[]{1, 1, -22, 2, 0, 5, 0, 0, 0, 0};
                break;
            }
            case 6: {
                parts = new byte[]{1, 1, -23, 3, 0, 9, 0, 0, 0, 0};
                break;
            }
            case 7: {
                parts = new byte[]{1, 2, -21, 2, 0, 8, 0, 0, 0, 0};
                break;
            }
            case 8: {
                // As in frame 4, the body's transform of 1 becomes 0 when flipped.
                parts = new byte[]{1, 3, -23, 1, 0, 9, 0, 0, 0, 1};
                break;
            }
            case 9: {
                parts = new byte[]{10, 0, 0, 0, 0};
                break;
            }
            case 10: {
                parts = new byte[]{10, 0, 0, 0, 0, 14, 10, -25, 6, 0};
                break;
            }
            case 11: {
                parts = new byte[]{3, 1, -21, 4, 0, 12, 0, 0, 0, 0};
                break;
            }
            case 12: {
                // The body sits at x + 2 unflipped but at x + 0 flipped, and the head uses region
                // 2 at y - 19.
                parts = new byte[]{11, 2, 0, 0, 0, 2, 0, -19, 2, 0};
                break;
            }
            case 13: {
                parts = new byte[]{3, 0, -21, 4, 0, 13, 0, 0, 0, 0};
                break;
            }
        }
        for (int i = 0; i < parts.length; i += 5) {
            SpriteRenderer.drawSprite(65, x + parts[i + (flip ? 3 : 1)], y + parts[i + 2], Creature.frameRegions[this.kind][parts[i]], 36, (byte)(flip ? (parts[i + 4] ^ 0x1) : parts[i + 4]), depth);
        }
    }

    /**
     * Reads a spawn record of at least 7 shorts: x, y, kind, speed, effect flag (only 1 counts
     * as true), variant and initial subState. Every creature starts idle (moveStep 5) with
     * walkSpeed 2. Kinds 0 and 5 load no sprite or table here and leave jumpVelocity and
     * fallVelocity unchanged.
     */
    public void load(short[] record) {
        this.x = record[0];
        this.y = record[1];
        // record[2] is narrowed to byte, so only its low 8 bits survive. Kinds with no case below
        // load nothing.
        this.kind = (byte)record[2];
        this.speed = record[3];
        this.hasEffect = (record[4] == 1);
        this.variant = (byte)record[5];
        // moveStep 5 is the idle branch in advanceAnimation. animTick is not reset here, so a
        // creature loaded a second time keeps its previous tick count.
        this.moveStep = 5;
        // The idle branches of kinds 0, 3 and 5 handle subStates 0 to 3. Any other value leaves
        // frameSeq as it was before.
        this.subState = (byte)record[6];
        // Walking moves walkSpeed pixels per tick, so one 8-tick walk cycle covers 16 pixels at
        // this speed, one box width.
        this.walkSpeed = 2;
        switch (this.kind) {
            case 1: {
                // Kinds 1, 7 and 9 draw their whole sheet with drawImage, so they need no region
                // table.
                SpriteRenderer.loadSprite(67);
                this.jumpVelocity = 4;
                this.fallVelocity = 4;
                break;
            }
            case 2: {
                SpriteRenderer.loadSprite(68);
                // The null check builds each kind's table once; later loads of the same kind reuse
                // it.
                if (Creature.frameRegions[this.kind] == null) {
                    Creature.frameRegions[this.kind] = new short[][]{{2, 0, 14, 20}, {19, 0, 14, 20}, {19, 20, 14, 21}, {0, 20, 19, 18}, {14, 39, 2, 2}};
                }
                this.jumpVelocity = -1;
                this.fallVelocity = 8;
                break;
            }
            case 3: {
                SpriteRenderer.loadSprite(65);
                if (Creature.frameRegions[this.kind] == null) {
                    Creature.frameRegions[this.kind] = new short[][]{{0, 0, 14, 12}, {14, 0, 16, 12}, {30, 0, 15, 14}, {45, 0, 16, 12}, {0, 12, 19, 24}, {19, 14, 19, 23}, {38, 14, 22, 25}, {0, 37, 20, 25}, {20, 39, 20, 22}, {40, 39, 20, 24}, {61, 0, 18, 34}, {62, 36, 15, 22}, {79, 0, 21, 22}, {79, 22, 20, 22}, {82, 46, 2, 2}};
                }
                this.jumpVelocity = -1;
                this.fallVelocity = 8;
                break;
            }
            case 4: {
                SpriteRenderer.loadSprite(87);
                if (Creature.frameRegions[this.kind] == null) {
                    Creature.frameRegions[this.kind] = new short[][]{{0, 0, 14, 14}, {32, 26, 14, 16}, {30, 0, 14, 16}, {15, 0, 14, 16}, {0, 16, 32, 28}};
                }
                this.jumpVelocity = -1;
                this.fallVelocity = 10;
                break;
            }
            case 6: {
                SpriteRenderer.loadSprite(69);
                if (Creature.frameRegions[this.kind] == null) {
                    Creature.frameRegions[this.kind] = new short[][]{{2, 0, 14, 15}, {19, 0, 14, 15}, {19, 16, 14, 15}, {22, 32, 6, 2}, {0, 16, 18, 21}};
                }
                this.jumpVelocity = -1;
                this.fallVelocity = 8;
                break;
            }
            case 7: {
                SpriteRenderer.loadSprite(70);
                this.jumpVelocity = 5;
                this.fallVelocity = 5;
                break;
            }
            case 8: {
                SpriteRenderer.loadSprite(27);
                if (Creature.frameRegions[this.kind] == null) {
                    // Kind 8's frame sequences select only rows 0, 2 and 4.
                    Creature.frameRegions[this.kind] = new short[][]{{0, 0, 26, 35}, {27, 0, 27, 34}, {2, 36, 26, 35}, {29, 35, 26, 33}, {0, 0, 0, 0}};
                }
                this.jumpVelocity = -1;
                this.fallVelocity = 12;
                break;
            }
            case 9: {
                SpriteRenderer.loadSprite(66);
                this.jumpVelocity = -1;
                this.fallVelocity = 12;
                break;
            }
        }
    }

    /**
     * Restarting animTick at 0 matters because sequences differ in length: a tick of 10 left over
     * from a 13-entry idle sequence would index past the end of an 8-entry walk sequence. The
     * random transitions in advanceAnimation set subState first and then call this, so the new
     * sequence starts at its first entry.
     */
    public void setState(byte moveStep) {
        this.animTick = 0;
        this.moveStep = moveStep;
    }

    /**
     * Moves the 16x8 box by dx, then by dy, one axis at a time, so a blocked horizontal move still
     * lets the vertical one happen. y is the box's bottom edge. Each leading edge is probed at
     * two points just inside the box corners. If either point is blocked, the box is snapped flush
     * against the tile boundary instead of moving.
     */
    public void move(int dx, int dy) {
        MapScene level = Creature.game.level;
        // The box size is forced to 16 by 8 on every call, whatever width and height held before.
        // draw passes the same 16 and 8 to spawnEffect.
        this.width = 16;
        this.height = 8;
        if (dx > 0) {
            // Tests column x + dx + width at rows y - height + 1 and y - 1.
            if (level.canStand(this.x + dx + this.width, this.y - this.height + 1) && level.canStand(this.x + dx + this.width, this.y - 1)) {
                this.x += dx;
            }
            else {
                // Puts the right edge against the left side of the blocking tile. For example,
                // with tileWidth 16, x 30 and dx 4: (30 + 4 + 16) / 16 * 16 - 16 = 32, so the
                // creature moves only 2.
                this.x = (short)((this.x + dx + this.width) / MapScene.tileWidth * MapScene.tileWidth - this.width);
            }
        }
        if (dx < 0) {
            // Tests the new left column x + dx at the same two rows.
            if (level.canStand(this.x + dx, this.y - this.height + 1) && level.canStand(this.x + dx, this.y - 1)) {
                this.x += dx;
            }
            else {
                // Puts the left edge against the right side of the blocking tile. For example,
                // with tileWidth 16, x 33 and dx -2: 31 / 16 * 16 + 16 = 32.
                this.x = (short)((this.x + dx) / MapScene.tileWidth * MapScene.tileWidth + MapScene.tileWidth);
            }
        }
        if (dy > 0) {
            // Downward moves test row y + dy at columns x + width - 1 and x + 1.
            if (level.canStand(this.x + this.width - 1, this.y + dy) && level.canStand(this.x + 1, this.y + dy)) {
                this.y += (short)dy;
            }
            else {
                // Snaps y to the top of the blocking tile row, with tileWidth used for the
                // vertical step too. With tileWidth 16, y 30 and dy 4: 34 / 16 * 16 = 32, so y
                // moves only 2.
                this.y = (short)((this.y + dy) / MapScene.tileWidth * MapScene.tileWidth);
            }
        }
        if (dy < 0) {
            // Upward moves test row y - height + dy, the new top row, at the same two columns.
            if (level.canStand(this.x + this.width - 1, this.y - this.height + dy) && level.canStand(this.x + 1, this.y - this.height + dy)) {
                this.y += (short)dy;
            }
            else {
                // The top of the box (y - height) lands on the bottom of the blocking tile,
                // then height is added back to get the bottom edge.
                this.y = (short)((this.y - this.height + dy) / MapScene.tileWidth * MapScene.tileWidth + MapScene.tileWidth + this.height);
            }
        }
        // The creature is held inside the map only in game state 7. mapSize is in tiles of 16
        // pixels. The lower limit of 8 for y equals the box height, which keeps y - height
        // at 0 or more.
        if (GameCanvas.gameState == 7) {
            this.x = (short)Math.max(0, this.x);
            // x stops one tile short of the map width, which keeps the 16-pixel box inside; with
            // mapSize[0] of 20 the largest x is 304.
            this.x = (short)Math.min(this.x, level.mapSize[0] * 16 - 16);
            this.y = (short)Math.max(8, this.y);
            // y may reach the full map height because it marks the box's bottom edge.
            this.y = (short)Math.min(this.y, level.mapSize[1] * 16);
        }
    }

    /**
     * Runs one tick. For walking kinds, moveStep 4 takes one walkSpeed step in the direction set
     * by subState (0 up, 1 down, 2 left and flipped, 3 right), and moveStep 5 idles. Row 0 of
     * frameOffsets holds x offsets and row 1 holds y offsets from x/y to drawX/drawY.
     */
    public void advanceAnimation() {
        // A moveStep or subState with no case here leaves frameSeq, frameOffsets and frame as the
        // last matching call set them.
        switch (this.kind) {
            // Kind 0 never leaves its moveStep by itself. Both branches wrap animTick to 0 and
            // loop, so a walk goes on until some caller uses setState.
            case 0: {
                switch (this.moveStep) {
                    case 4: {
                        switch (this.subState) {
                            case 0: {
                                this.flipped = false;
                                // Each frame is listed twice, so it shows for two ticks. One
                                // 8-tick cycle moves the box 8 * walkSpeed pixels, which is 16 at
                                // the walkSpeed of 2 that load sets.
                                this.frameSeq = new byte[]{6, 6, 7, 7, 8, 8, 7, 7};
                                this.frameOffsets = new byte[][]{{-1, -1, -2, -2, -2, -2, -2, -2}, {-2, -2, -4, -4, -2, -2, -4, -4}};
                                this.move(0, -this.walkSpeed);
                                break;
                            }
                            case 1: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{2, 2, 3, 3, 4, 4, 3, 3};
                                this.frameOffsets = new byte[][]{{-1, -1, -3, -3, -3, -3, -3, -3}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                                this.move(0, this.walkSpeed);
                                break;
                            }
                            case 2: {
                                this.flipped = true;
                                this.frameSeq = new byte[]{10, 10, 12, 12, 11, 11, 12, 12};
                                this.frameOffsets = new byte[][]{{-3, -3, 0, 0, -3, -3, 0, 0}, {-2, -2, -2, -2, -2, -2, -2, -2}};
                                this.move(-this.walkSpeed, 0);
                                break;
                            }
                            case 3: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{10, 10, 12, 12, 11, 11, 12, 12};
                                this.frameOffsets = new byte[][]{{-4, -4, 0, 0, -4, -4, 0, 0}, {-2, -2, -2, -2, -2, -2, -2, -2}};
                                this.move(this.walkSpeed, 0);
                                break;
                            }
                        }
                        // Walk offsets are per tick, so animTick indexes both rows, and each row
                        // must be as long as frameSeq.
                        this.frame = this.frameSeq[this.animTick];
                        this.drawX = this.x + this.frameOffsets[0][this.animTick];
                        this.drawY = this.y + this.frameOffsets[1][this.animTick];
                        if (++this.animTick >= this.frameSeq.length) {
                            this.animTick = 0;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        switch (this.subState) {
                            case 0: {
                                this.flipped = false;
                                // Idle sequences last 13 ticks. In subState 1 the alternate frame
                                // 1 appears at ticks 9 and 12.
                                this.frameSeq = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
                                this.frameOffsets = new byte[][]{{-2}, {-2}};
                                break;
                            }
                            case 1: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                this.frameOffsets = new byte[][]{{-2}, {-2}};
                                break;
                            }
                            case 2: {
                                this.flipped = true;
                                this.frameSeq = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 13, 9, 9, 13};
                                this.frameOffsets = new byte[][]{{-1}, {-1}};
                                break;
                            }
                            case 3: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 13, 9, 9, 13};
                                this.frameOffsets = new byte[][]{{0}, {-1}};
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.animTick];
                        // Idle offsets have a single entry, so column 0 is used on every tick.
                        this.drawX = this.x + this.frameOffsets[0][0];
                        this.drawY = this.y + this.frameOffsets[1][0];
                        if (++this.animTick >= this.frameSeq.length) {
                            this.animTick = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // Kinds 2 and 6 never call move, so they stay in place. moveStep 4 only shows a turned
            // frame (3 for subState 2, 2 for subState 3) for 6 ticks and then returns to idle, and
            // flipped is left as it was.
            case 2:
            case 6: {
                switch (this.moveStep) {
                    case 4: {
                        switch (this.subState) {
                            case 2: {
                                this.frame = 3;
                                break;
                            }
                            case 3: {
                                this.frame = 2;
                                break;
                            }
                        }
                        this.drawX = this.x - 1;
                        this.drawY = this.y - 2;
                        // animTick runs from 0 to 5, and the sixth increment reaches 6 and ends
                        // the turn.
                        if (++this.animTick >= 6) {
                            this.setState((byte)5);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        this.flipped = false;
                        this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                        this.frame = this.frameSeq[this.animTick];
                        this.drawX = this.x - 1;
                        this.drawY = this.y - 2;
                        if (++this.animTick >= this.frameSeq.length) {
                            // leftRightSubStates holds only 2 and 3, so these kinds only turn left or
                            // right. idleOrWalkSteps picks the next moveStep: 5 (idle again) or 4
                            // (walk).
                            this.subState = this.leftRightSubStates[Creature.game.randomInt(3)];
                            this.setState(this.idleOrWalkSteps[Creature.game.randomInt(3)]);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // Unlike kind 0, a walk here lasts one 8-tick cycle, moving up to 16 pixels at
            // walkSpeed 2, and then returns to idle, where the random pick runs.
            case 3: {
                switch (this.moveStep) {
                    case 4: {
                        switch (this.subState) {
                            case 0: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{6, 6, 7, 7, 8, 8, 7, 7};
                                this.frameOffsets = new byte[][]{{-1, -1, -2, -2, -3, -3, -2, -2}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                                this.move(0, -this.walkSpeed);
                                break;
                            }
                            case 1: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{2, 2, 3, 3, 4, 4, 3, 3};
                                this.frameOffsets = new byte[][]{{-1, -1, -3, -3, -3, -3, -3, -3}, {-1, -1, -2, -2, -1, -1, -2, -2}};
                                this.move(0, this.walkSpeed);
                                break;
                            }
                            case 2: {
                                this.flipped = true;
                                this.frameSeq = new byte[]{11, 11, 12, 12, 13, 13, 12, 12};
                                this.frameOffsets = new byte[][]{{-2, -2, 0, 0, -2, -2, 0, 0}, {-2, -2, -3, -3, -2, -2, -3, -3}};
                                this.move(-this.walkSpeed, 0);
                                break;
                            }
                            case 3: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{11, 11, 12, 12, 13, 13, 12, 12};
                                this.frameOffsets = new byte[][]{{-3, -3, -1, -1, -2, -2, -1, -1}, {-2, -2, -3, -3, -2, -2, -3, -3}};
                                this.move(this.walkSpeed, 0);
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.animTick];
                        this.drawX = this.x + this.frameOffsets[0][this.animTick];
                        this.drawY = this.y + this.frameOffsets[1][this.animTick];
                        if (++this.animTick >= this.frameSeq.length) {
                            this.setState((byte)5);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        switch (this.subState) {
                            case 0: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
                                this.frameOffsets = new byte[][]{{-1}, {-2}};
                                break;
                            }
                            case 1: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                this.frameOffsets = new byte[][]{{-1}, {-2}};
                                break;
                            }
                            case 2: {
                                this.flipped = true;
                                this.frameSeq = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 9, 9, 10};
                                this.frameOffsets = new byte[][]{{-1}, {-2}};
                                break;
                            }
                            case 3: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 9, 9, 10};
                                this.frameOffsets = new byte[][]{{-1}, {-2}};
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.animTick];
                        this.drawX = this.x + this.frameOffsets[0][0];
                        this.drawY = this.y + this.frameOffsets[1][0];
                        if (++this.animTick >= this.frameSeq.length) {
                            // anySubStates covers subStates 0-3, so kind 3 may head in any of the
                            // four directions next.
                            this.subState = this.anySubStates[Creature.game.randomInt(3)];
                            this.setState(this.idleOrWalkSteps[Creature.game.randomInt(3)]);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // Kind 4 ignores moveStep and subState. It loops four frames and offsets only drawY;
            // draw() takes its x position from x.
            case 4: {
                this.frameSeq = new byte[]{0, 1, 2, 3};
                // animTick must be below 4 here, and it wraps back to 0 after the fourth tick.
                // Tick 0 puts drawY 19 pixels above y; the other ticks put it 18 above.
                this.frame = this.frameSeq[this.animTick];
                this.frameOffsets = new byte[][]{{-19, -18, -18, -18}};
                this.drawY = this.y + this.frameOffsets[0][this.animTick];
                if (++this.animTick >= this.frameSeq.length) {
                    this.animTick = 0;
                    break;
                }
                break;
            }
            // A kind 5 walk runs 8 ticks and then returns to idle. Its idle frames for subStates 2
            // and 3 have no alternate frame.
            case 5: {
                switch (this.moveStep) {
                    case 4: {
                        switch (this.subState) {
                            case 0: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                                this.frameOffsets = new byte[][]{{-2, -2, -2, -2, -2, -2, -2, -2}, {-1, -1, -3, -3, -1, -1, -3, -3}};
                                this.move(0, -this.walkSpeed);
                                break;
                            }
                            case 1: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{3, 3, 2, 2, 4, 4, 2, 2};
                                this.frameOffsets = new byte[][]{{-3, -3, -3, -3, -2, -2, -3, -3}, {-2, -2, -3, -3, -2, -2, -3, -3}};
                                this.move(0, this.walkSpeed);
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.animTick];
                        this.drawX = this.x + this.frameOffsets[0][this.animTick];
                        this.drawY = this.y + this.frameOffsets[1][this.animTick];
                        if (++this.animTick >= this.frameSeq.length) {
                            this.setState((byte)5);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        switch (this.subState) {
                            case 0: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
                                this.frameOffsets = new byte[][]{{-1}, {-2}};
                                break;
                            }
                            case 1: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                this.frameOffsets = new byte[][]{{-1}, {-1}};
                                break;
                            }
                            case 2: {
                                this.flipped = true;
                                this.frameSeq = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
                                this.frameOffsets = new byte[][]{{0}, {-2}};
                                break;
                            }
                            case 3: {
                                this.flipped = false;
                                this.frameSeq = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
                                this.frameOffsets = new byte[][]{{0}, {-2}};
                                break;
                            }
                        }
                        this.frame = this.frameSeq[this.animTick];
                        this.drawX = this.x + this.frameOffsets[0][0];
                        this.drawY = this.y + this.frameOffsets[1][0];
                        if (++this.animTick >= this.frameSeq.length) {
                            // upDownSubStates yields only 0 or 1, so kind 5 only ever walks up or down,
                            // which matches its walk cases.
                            this.subState = this.upDownSubStates[Creature.game.randomInt(3)];
                            this.setState(this.idleOrWalkSteps[Creature.game.randomInt(3)]);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (this.moveStep) {
                    // No code in this class sets moveStep 7. Once it is set, this counts 8 ticks,
                    // then parks the creature at (-100, -100) and idles; during those ticks draw
                    // skips the image on even animTick values, so the creature blinks.
                    case 7: {
                        if (++this.animTick >= 8) {
                            this.y = -100;
                            this.x = -100;
                            this.setState((byte)5);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (this.moveStep) {
                    // No code in this class sets moveStep 24 or 36. Step 24 plays 13 frames, then
                    // parks the creature at (-200, -200) and idles.
                    case 24: {
                        this.frameSeq = new byte[]{0, 2, 0, 2, 0, 2, 0, 2, 4, 2, 4, 2, 4};
                        this.frame = this.frameSeq[this.animTick];
                        if (++this.animTick >= this.frameSeq.length) {
                            this.y = -200;
                            this.x = -200;
                            this.setState((byte)5);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        // Idle holds frame 0 and does not advance animTick.
                        this.frame = 0;
                        break;
                    }
                    case 36: {
                        // Plays 14 frames that settle on frames 2 and 0, then idles, which shows
                        // frame 0.
                        this.frameSeq = new byte[]{2, 4, 2, 4, 2, 4, 2, 0, 2, 0, 2, 0, 2, 0};
                        this.frame = this.frameSeq[this.animTick];
                        if (++this.animTick >= this.frameSeq.length) {
                            this.setState((byte)5);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Drawn only for creatures whose load record had an effect flag of 1. Steps through four
     * regions, one per call, centred on the 16-pixel box: at x + 8 - width / 2, y - 45 +
     * height / 2. For index 2 (17 by 20): at x, y - 35.
     */
    public void drawEffect(int x, int y) {
        if (this.hasEffect) {
            byte[][] effectRegions = {{0, 0, 11, 13}, {12, 0, 14, 16}, {27, 0, 17, 20}, {12, 0, 14, 16}};
            // For index 0 (11 by 13), the effect is drawn at x + 8 - 5 = x + 3 and y - 45 + 6 = y
            // - 39, with depth y + 40.
            SpriteRenderer.drawSprite(97, x + 8 - effectRegions[this.effectIndex][2] / 2, y - 45 + effectRegions[this.effectIndex][3] / 2, effectRegions[this.effectIndex], 36, (byte)0, y + 40);
            if (++this.effectIndex >= 4) {
                this.effectIndex = 0;
            }
        }
    }

    /**
     * Draws the effect first, then the creature according to kind. Kinds 0 and 5 have no case
     * here, so only the effect is drawn for them. For the region-table kinds, the last argument is
     * 22 when grounded and y + 30 otherwise.
     */
    public void draw() {
        this.drawEffect(this.x, this.y);
        switch (this.kind) {
            case 1: {
                // The 16 and 8 match the box size move sets. The last argument is 25 for every
                // kind except kind 9 and kind 8 in scene 24.
                Creature.game.spawnEffect(this.x, this.y, 16, 8, 0, 25);
                // Kind 1 has no region table, so the whole of sheet 67 is drawn at (x - 2, y - 1)
                // with depth y + 29.
                SpriteRenderer.drawImage(67, this.x - 2, this.y - 1, 36, (byte)0, this.y + 29);
                break;
            }
            case 2: {
                // drawX, drawY and frame come from the last advanceAnimation call, because load
                // does not set them.
                this.drawKind2Frame(this.drawX, this.drawY, this.frame, this.flipped, this.grounded ? 22 : (this.y + 30));
                Creature.game.spawnEffect(this.x, this.y, 16, 8, 0, 25);
                break;
            }
            case 3: {
                this.drawKind3Frame(this.drawX, this.drawY, this.frame, this.flipped, this.grounded ? 22 : (this.y + 30));
                Creature.game.spawnEffect(this.x, this.y, 16, 8, 0, 25);
                break;
            }
            case 4: {
                Creature.game.spawnEffect(this.x, this.y, 16, 8, 0, 25);
                // Kind 4 draws two parts: region 4 (32 by 28) at (x - 8, y + 28) with fixed depth
                // 21, then the animated frame at (x + 1, drawY) with depth y + 29.
                SpriteRenderer.drawSprite(87, this.x - 8, this.y + 28, Creature.frameRegions[4][4], 36, (byte)0, 21);
                SpriteRenderer.drawSprite(87, this.x + 1, this.drawY, Creature.frameRegions[4][this.frame], 36, (byte)0, this.y + 29);
                break;
            }
            case 6: {
                this.drawKind6Frame(this.drawX, this.drawY, this.frame, this.flipped, this.grounded ? 22 : (this.y + 30));
                Creature.game.spawnEffect(this.x, this.y, 16, 8, 0, 25);
                break;
            }
            case 7: {
                Creature.game.spawnEffect(this.x, this.y, 16, 8, 0, 25);
                // While moveStep is 7, even animTick values skip the image, so the creature blinks
                // until advanceAnimation moves it away.
                if (this.moveStep == 7 && this.animTick % 2 == 0) {
                    break;
                }
                SpriteRenderer.drawImage(70, this.x - 9, this.y + 1, 36, (byte)0, this.y + 29);
                break;
            }
            case 8: {
                // In scene 24, kind 8 uses the same fixed 5000/5001 pair as kind 9 instead of the
                // y-based values.
                Creature.game.spawnEffect(this.x, this.y, 16, 8, 0, (Creature.game.sceneId == 24) ? 5000 : 25);
                SpriteRenderer.drawSprite(27, this.x - 3, this.y, Creature.frameRegions[this.kind][this.frame], 36, (byte)0, (Creature.game.sceneId == 24) ? 5001 : (this.y + 30));
                break;
            }
            case 9: {
                Creature.game.spawnEffect(this.x, this.y, 16, 8, 0, 5000);
                SpriteRenderer.drawImage(66, this.x - 9, this.y - 1, 36, (byte)0, 5001);
                break;
            }
        }
    }
}
