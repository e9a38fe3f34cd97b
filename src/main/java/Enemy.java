/**
 * Drives and draws the game's enemies, bosses and scripted hazards, with behaviour chosen by the
 * byte type read from a spawn record. load() copies the record into the actor and fetches the
 * images and clip tables for that type. tick() then runs once per update: it steps a per-type
 * state machine that picks spriteFrame, drawX and drawY, moves the actor through move() against
 * the map, and for most types ends by calling one of the AI methods (updateAggro, updateChase,
 * checkAlert, updateTrigger, updateCharge), which choose the next state. draw() renders from the
 * values tick() left behind. setState() resets frame to 0, and most states use frame as an index
 * into their tables, so every table must be at least as long as the sequence that walks it.
 */
public final class Enemy extends Actor2 {
    /**
     * Shared by every instance and set only by the first constructor call that finds it null. A
     * GameWorld passed to any later constructor is ignored, so all enemies read players, enemies,
     * level and the scene flags from the first world.
     */
    static GameWorld game;
    /**
     * Sprite frame picked by tick() and passed to the draw helpers as frameIndex. Types 0 and 1
     * use it as a row of guardFrames and type 8 as a row of bossFrames. Types 2, 6 and 7 use it to
     * pick an inline part list, and type 4 uses it as a clip index directly.
     */
    int spriteFrame;
    byte reserved;
    boolean flag;
    /**
     * load() sets it to 0 and tick() only lowers it. drawGolemBody, drawLeftHand and drawRightHand
     * read its parity.
     */
    public int animTimer;
    /**
     * The state switches in tick() and in the AI methods compare against numeric literals, not
     * these names. Several states used there, such as 14, 21, 24 and 87, have no named constant.
     */
    public static final byte ACTION_STAND = 2;
    public static final byte ACTION_WALK = 1;
    public static final byte ACTION_IDLE = 0;
    public static final byte ACTION_TURN = 3;
    public static final byte ACTION_ATTACK = 4;
    public static final byte ACTION_HURT = 5;
    public static final byte ACTION_CHARGE = 6;
    public static final byte ACTION_DEAD = 7;
    public static final byte ACTION_SHOOT = 8;
    public static final byte ACTION_SPECIAL_END = 13;
    public static final byte ACTION_JUMP = 9;
    public static final byte ACTION_FLY = 10;
    public static final byte ACTION_LAND = 11;
    public static final byte ACTION_SPAWN = 12;
    /**
     * Hit box relative to the actor. Only setHitBox writes it, and only for kind 1 with frame 19,
     * 23 or 26. Any other call leaves the previous values in place.
     */
    int hitOffsetX;
    int hitOffsetY;
    int hitWidth;
    int hitHeight;
    /**
     * One clip table per type, indexed by type, so 14 slots cover types 0 to 13. Each clip is four
     * shorts: source x, source y, width and height inside the image. Type 12's entries match the
     * regions drawBodyParts cuts from image 49. A slot is filled once and then shared by every
     * enemy of that type.
     */
    static short[][][] spriteClips = new short[14][][];
    /**
     * Row table shared by types 0 and 1. load() reloads it from the same file whenever either
     * type's clip slot is still empty. Each row is a list of 5-byte part records.
     */
    static byte[][] guardFrames;
    /**
     * Loaded together with type 8's clip table. Each row is a list of 5-byte part records read by
     * drawBossFrame.
     */
    static byte[][] bossFrames;
    /**
     * Where tick() wants the sprite drawn: the position plus the current frame's offset from
     * gotoOffsets. Types 4, 5, 10, 11 and 13 draw from x and y instead and ignore these.
     */
    int drawX;
    int drawY;
    int spareX;
    int spareY;
    /**
     * Home point from the spawn record. The wandering AIs measure their leash to it, and type 2
     * teleports and hops to random points around it.
     */
    int targetX;
    int targetY;
    /**
     * One of AI_IDLE, AI_ALERT or AI_RETURN. The AI methods read it to choose speed and the next
     * state, and drawHealthBar does not touch it.
     */
    byte aiState;
    /**
     * Copied from the spawn record. On the first tick of state 7 (death), any value other than -1
     * is handed to game.pendingAction and game.actionReady is raised, so each death reports it
     * once.
     */
    byte dropType;
    /**
     * Row 1 holds each of the four direction codes twice. The wandering AIs pick a random entry
     * from it as the next walk direction.
     */
    byte[][] directionChoices = {{5, 5, 5, 5, 87, 87, 87, 87}, {0, 0, 2, 2, 1, 1, 3, 3}};
    public static final byte AI_IDLE = 0;
    public static final byte AI_ALERT = 1;
    public static final byte AI_RETURN = 2;
    /**
     * Replaced on each use with a four-entry table that alternates the two axis directions leading
     * toward a target. A random pick from it chooses which axis to close first.
     */
    byte[] dirScratch = new byte[4];
    /**
     * Counts down by one per tick and stops at 0.
     */
    byte cooldown = 0;
    /**
     * Counts down by one per tick. While it is above 0, the wandering AIs will not start a new
     * random walk from the standing state.
     */
    byte idleCooldown = 0;
    /**
     * Static, so it is shared by all enemies. updateTrigger overwrites it on every call, which
     * means the value reflects the last enemy to run that method in a tick.
     */
    static boolean fireReady = false;
    /**
     * Three negative and three positive signs. A random pick from this table makes a random offset
     * point either way.
     */
    final byte[] randomSigns = {-1, -1, -1, 1, 1, 1};
    final byte[] nextStateChoices = {12, 8, 12, 12, 3, 3};
    /**
     * Per-tick step for type 2's leap and hop. In type 2's state 24 they instead hold the absolute
     * teleport destination between frames 1 and 2.
     */
    int velocityX;
    int velocityY;
    /**
     * Counts how many times an attack cycle has repeated, for types 10, 11 and 12 and the type 12
     * banner. Each user resets it to 0 when it switches state.
     */
    byte loopCount = 0;
    /**
     * The direction held before updateCharge picks a new one. If the two differ, state 87 plays a
     * turn animation chosen by the pair, so type 7 never changes facing in a single step.
     */
    byte previousDirection;
    byte unusedByte = 0;
    /**
     * Phase counters for drawHeadMarks, drawSplash and drawColumn. They advance once per draw
     * call.
     */
    byte headMarkPhase = 0;
    byte splashPhase = 0;
    byte columnPhase = 0;
    int unusedCount;
    /**
     * Set in draw(). Both follow y + 56 in state 14; otherwise drawBaseY is y + 30 and
     * shadowY is the fixed value 25.
     */
    int drawBaseY;
    int shadowY;
    /**
     * Where drawBannerBar draws its bars. bannerX comes from row 1 of bannerPositions and bannerY
     * from row 0. Both are re-picked at the end of each banner loop and when type 12 closes in
     * state 3.
     */
    int bannerX;
    int bannerY;
    /**
     * Row 0 holds candidate y positions for the horizontal bar and row 1 candidate x positions for
     * the vertical bar.
     */
    int[][] bannerPositions = {{288, 304, 320, 336, 352}, {240, 256, 272, 288, 304, 352, 368, 384, 400, 416}};

    /**
     * Only the first world reference is kept. The constructor does not load anything; load() must
     * be called before tick() or draw().
     */
    public Enemy(GameWorld world) {
        if (game == null) {
            game = world;
        }
    }

    /**
     * Only kind 1 is handled. Frames other than 19, 23 and 26 return without writing, so the hit
     * box keeps its last values.
     */
    public void setHitBox(int kind, int frameIndex) {
        switch (kind) {
            case 1:
                switch (frameIndex) {
                    case 19:
                        this.hitOffsetX = -20;
                        this.hitOffsetY = 20;
                        this.hitWidth = 54;
                        this.hitHeight = 28;
                        return;
                    case 23:
                        // Frame 23 shifts the box 25 pixels left when facing right and uses no
                        // shift otherwise, so the box follows the side the sprite faces.
                        this.hitOffsetX = this.facingRight ? -25 : 0;
                        this.hitOffsetY = 0;
                        this.hitWidth = 41;
                        this.hitHeight = 34;
                        return;
                    case 26:
                        this.hitOffsetX = -10;
                        this.hitOffsetY = 0;
                        this.hitWidth = 46;
                        this.hitHeight = 47;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Draws the health of one enemy picked by the active player slot: slot 0 shows enemies[3],
     * slot 1 shows enemies[4] and slot 2 shows enemies[5]. Any other slot leaves slot at 0.
     */
    public void drawHealthBar() {
        int slot = 0;
        switch (GameWorld.activeSlot) {
            case 0:
                slot = 3;
                break;
            case 1:
                slot = 4;
                break;
            case 2:
                slot = 5;
        }

        // The bar is hidden while the chosen enemy is in state 7 or 87.
        if (game.enemies[slot].state != 7 && game.enemies[slot].state != 87) {
            // Three rectangles drawn in order at the bottom-left of the camera view: an outline 91
            // wide, a background 90 wide, then a fill of hp * 3. Example: hp 30 fills all 90
            // pixels and hp 10 fills 30.
            SpriteRenderer.fillRect((byte) 1, MapScene.cameraX + 4, MapScene.cameraY + MapScene.screenHeight - 9, 91, 4, true, 20, 0, 9999);
            SpriteRenderer.fillRect((byte) 1, MapScene.cameraX + 3, MapScene.cameraY + MapScene.screenHeight - 8, 90, 3, true, 20, 7566195, 9999);
            SpriteRenderer.fillRect((byte) 1, MapScene.cameraX + 3, MapScene.cameraY + MapScene.screenHeight - 8, game.enemies[slot].hp * 3, 3, true, 20, 3784452, 9999);
        }
    }

    /**
     * Sets the collision box that move() probes. The size depends only on type, and frameIndex is
     * not read. Types not listed keep whatever box they had.
     */
    public void updateBounds(int frameIndex) {
        switch (this.type) {
            case 0:
            case 1:
            case 5:
                this.boxWidth = 16;
                this.boxHeight = 8;
                break;
            case 2:
            case 6:
                this.boxWidth = 16;
                this.boxHeight = 16;
                break;
            case 7:
                this.boxWidth = 32;
                this.boxHeight = 32;
        }

    }

    // Part records are 5 bytes each: clip index, x offset, y offset, mirrored x offset, flip flag.
    private void drawGuardFrame(int x, int y, int frameIndex, boolean mirrored, int depth) {
        byte[] parts = guardFrames[frameIndex];
        int i = 0;

        // Steps through the part records five bytes at a time. A row whose length is not a
        // multiple of 5 would index past its end.
        for (int count = parts.length; i < count; i += 5) {
            // When mirrored, the x offset comes from the mirrored slot and the flip flag is
            // inverted with XOR 1. Example: a part with flag 1 is drawn unflipped when mirrored,
            // and one with flag 0 is drawn flipped.
            SpriteRenderer.drawClip(24, x + parts[i + (mirrored ? 3 : 1)], y + parts[i + 2], spriteClips[this.type][parts[i]], 36, (byte) (mirrored ? parts[i + 4] ^ 1 : parts[i + 4]), depth);
        }

    }

    /**
     * Same record layout as drawGuardFrame, but the x offset goes through SpriteRenderer.scaleX. Parts
     * come from image 10, which load() requests for type 8.
     */
    private void drawBossFrame(int x, int y, int frameIndex, boolean mirrored, int depth) {
        byte[] parts = bossFrames[frameIndex];
        int i = 0;

        for (int count = parts.length; i < count; i += 5) {
            SpriteRenderer.drawClip(10, x + SpriteRenderer.scaleX(parts[i + (mirrored ? 3 : 1)]), y + parts[i + 2], spriteClips[this.type][parts[i]], 36, (byte) (mirrored ? parts[i + 4] ^ 1 : parts[i + 4]), depth);
        }

    }

    /**
     * Frames for type 6, built inline in the same 5-byte record layout. Only frame indices 0 to 9
     * have a part list. Frames 0 to 3 are single whole clips, and frames 4 to 9 add a second clip
     * above the first.
     */
    private void drawType6Frame(int x, int y, int frameIndex, boolean mirrored, int depth) {
        byte[] parts = null;
        switch (frameIndex) {
            case 0:
                parts = new byte[]{0, 0, 0, 0, 0};
                break;
            case 1:
                parts = new byte[]{1, 0, 0, 0, 0};
                break;
            case 2:
                parts = new byte[]{2, 0, 0, 0, 0};
                break;
            case 3:
                parts = new byte[]{3, 0, 0, 0, 0};
                break;
            case 4:
                // Example: frame 4 draws clip 2 at (x + 5, y) with flag 1 and clip 4 at (x, y -
                // 10). When mirrored, they land at x + 3 and x + 0, with flags 0 and 1.
                parts = new byte[]{2, 5, 0, 3, 1, 4, 0, -10, 0, 0};
                break;
            case 5:
                parts = new byte[]{1, 7, 0, 5, 0, 5, 0, -7, 0, 0};
                break;
            case 6:
                parts = new byte[]{2, 7, 0, 7, 0, 6, 0, -8, 0, 0};
                break;
            case 7:
                parts = new byte[]{3, 5, 0, 7, 0, 7, 0, -5, 0, 0};
                break;
            case 8:
                parts = new byte[]{1, 6, 0, 6, 0, 8, 0, -4, 0, 0};
                break;
            case 9:
                parts = new byte[]{3, 7, 0, 8, 0, 9, 0, -1, 0, 0};
        }

        int i = 0;

        // Same loop as drawGuardFrame, drawing from image 25, which load() requests for type 6.
        for (int count = parts.length; i < count; i += 5) {
            SpriteRenderer.drawClip(25, x + parts[i + (mirrored ? 3 : 1)], y + parts[i + 2], spriteClips[this.type][parts[i]], 36, (byte) (mirrored ? parts[i + 4] ^ 1 : parts[i + 4]), depth);
        }

    }

    /**
     * Frames for type 7, drawn from image 96. Frames 0 to 5 stack the body clip with small parts
     * at a fixed offset above it, and frames 6 to 8 are single clips.
     */
    private void drawType7Frame(int x, int y, int frameIndex, boolean mirrored, int depth) {
        byte[] parts = null;
        switch (frameIndex) {
            case 0:
                // Clip 7 sits 24 pixels above the body at x + 15. When mirrored it moves to x + 15
                // with flag 0 inverted, so it keeps the same x in both facings.
                parts = new byte[]{0, 0, 0, 0, 0, 7, 15, -24, 15, 0};
                break;
            case 1:
                parts = new byte[]{0, 0, 0, 0, 0, 7, 15, -24, 15, 0, 6, 0, 0, 0, 0};
                break;
            case 2:
                parts = new byte[]{1, 0, 0, 0, 0, 7, 11, -26, 11, 0};
                break;
            case 3:
                parts = new byte[]{3, 0, 0, 0, 0, 7, 16, -28, 16, 0};
                break;
            case 4:
                // Frame 4 draws four parts: body clip 0, clip 7 above it, clip 6 on the body, and
                // clip 8 at the same spot as clip 7, layered on top of it.
                parts = new byte[]{0, 0, 0, 0, 0, 7, 15, -24, 15, 0, 6, 0, 0, 0, 0, 8, 15, -24, 15, 0};
                break;
            case 5:
                parts = new byte[]{1, 0, 0, 0, 0, 7, 11, -26, 11, 0, 8, 11, -26, 11, 0};
                break;
            case 6:
                parts = new byte[]{2, 0, 0, 0, 0};
                break;
            case 7:
                parts = new byte[]{4, 0, 0, 0, 0};
                break;
            case 8:
                parts = new byte[]{5, 0, 0, 0, 0};
        }

        int i = 0;

        for (int count = parts.length; i < count; i += 5) {
            SpriteRenderer.drawClip(96, x + parts[i + (mirrored ? 3 : 1)], y + parts[i + 2], spriteClips[this.type][parts[i]], 36, (byte) (mirrored ? parts[i + 4] ^ 1 : parts[i + 4]), depth);
        }

    }

    /**
     * Frames for type 2, drawn from image 26. Frames 0 to 5 build a figure from paired parts: the
     * same clip is placed at two x offsets with opposite flip flags, which makes a symmetric
     * shape. Frames 6 to 11 are single clips.
     */
    private void drawType2Frame(int x, int y, int frameIndex, boolean mirrored, int depth) {
        byte[] parts = null;
        switch (frameIndex) {
            case 0:
                // Example: clip 5 is drawn at (x + 5, y - 20) unflipped and at (x + 29, y - 20)
                // flipped. When mirrored, the two copies swap places, so the figure looks the same
                // either way.
                parts = new byte[]{0, 11, -10, 11, 0, 5, 5, -20, 29, 0, 5, 29, -20, 5, 1, 2, 0, 0, 28, 0, 2, 28, 0, 0, 1};
                break;
            case 1:
                parts = new byte[]{0, 10, -15, 10, 0, 3, 4, -20, 28, 0, 3, 28, -20, 4, 1, 2, 0, 0, 26, 0, 2, 26, 0, 0, 1};
                break;
            case 2:
                parts = new byte[]{0, 5, -19, 5, 0, 4, 4, -20, 20, 0, 4, 20, -20, 4, 1, 2, 0, 0, 16, 0, 2, 16, 0, 0, 1};
                break;
            case 3:
                parts = new byte[]{0, 12, 0, 12, 0, 1, 0, 0, 30, 0, 1, 30, 0, 0, 1};
                break;
            case 4:
                parts = new byte[]{0, 12, 0, 12, 0, 1, 0, 0, 30, 0, 1, 30, 0, 0, 1, 7, 2, -24, 30, 0, 7, 30, -24, 2, 1};
                break;
            case 5:
                parts = new byte[]{0, 12, 0, 12, 0, 1, 0, 0, 30, 0, 1, 30, 0, 0, 1, 6, 0, -29, 35, 0, 6, 35, -29, 0, 1};
                break;
            case 6:
                // Frame indices 6 to 11 map to clips 8 to 13. Type 2's tick tables use frames 6 to
                // 11 only in its appear, vanish and teleport states.
                parts = new byte[]{8, 0, 0, 0, 0};
                break;
            case 7:
                parts = new byte[]{9, 0, 0, 0, 0};
                break;
            case 8:
                parts = new byte[]{10, 0, 0, 0, 0};
                break;
            case 9:
                parts = new byte[]{11, 0, 0, 0, 0};
                break;
            case 10:
                parts = new byte[]{12, 0, 0, 0, 0};
                break;
            case 11:
                parts = new byte[]{13, 0, 0, 0, 0};
        }

        int i = 0;

        for (int count = parts.length; i < count; i += 5) {
            SpriteRenderer.drawClip(26, x + parts[i + (mirrored ? 3 : 1)], y + parts[i + 2], spriteClips[this.type][parts[i]], 36, (byte) (mirrored ? parts[i + 4] ^ 1 : parts[i + 4]), depth);
        }

    }

    /**
     * Reads a 9-value spawn record: x, y, type, state, dir, targetX, targetY, startHp,
     * dropType. A type's clip table is loaded only while its static slot is empty, so all enemies
     * of that type share it.
     */
    public void load(short[] data) {
        // Spawn coordinates are taken as given. For types 0, 1 and 2, x is the left edge and y the
        // bottom edge of the collision box used by move().
        this.x = data[0];
        this.y = data[1];
        this.type = (byte) data[2];
        this.state = (byte) data[3];
        this.dir = (byte) data[4];
        this.targetX = data[5];
        this.targetY = data[6];
        this.startHp = data[7];
        this.dropType = (byte) data[8];
        // Marks the slot as in use and clears the per-life fields, so one Enemy object can be
        // reloaded from another record.
        this.active = 1;
        this.animTimer = 0;
        this.hit = false;
        this.aiState = AI_IDLE;
        // hp restarts from the record's startHp on every load.
        this.hp = this.startHp;
        // Image requests run on every load, but clip tables and frame rows load only while the
        // type's slot is empty. Types that set no speed here keep whatever speed the object
        // already had.
        switch (this.type) {
            case 0:
                SpriteRenderer.loadImage(24);
                SpriteRenderer.loadImage(29);
                SpriteRenderer.loadImage(75);
                SpriteRenderer.loadImage(31);
                SpriteRenderer.loadImage(32);
                SpriteRenderer.loadImage(19);
                // Types 0 and 1 load the same clip file into separate slots. Both write the shared
                // guardFrames row table from the same file.
                if (spriteClips[this.type] == null) {
                    spriteClips[this.type] = game.loadRectTable("enemy0ClipData.dat");
                    guardFrames = game.loadByteTable("eFrameEmy0.dat");
                }

                this.speed = 2;
                break;
            case 1:
                SpriteRenderer.loadImage(24);
                SpriteRenderer.loadImage(19);
                if (spriteClips[this.type] == null) {
                    spriteClips[this.type] = game.loadRectTable("enemy0ClipData.dat");
                    guardFrames = game.loadByteTable("eFrameEmy0.dat");
                }

                this.speed = 2;
                break;
            case 2:
                SpriteRenderer.loadImage(26);
                SpriteRenderer.loadImage(76);
                SpriteRenderer.loadImage(77);
                if (spriteClips[this.type] == null) {
                    // Inline clip rectangles for type 2. They are indexed by the first byte of
                    // each drawType2Frame part record, from 0 to 13.
                    spriteClips[this.type] = new short[][]{{0, 0, 18, 31}, {18, 0, 12, 19}, {30, 0, 12, 20}, {18, 19, 6, 10}, {25, 19, 4, 5}, {24, 24, 6, 5}, {31, 20, 7, 7}, {91, 24, 10, 9}, {42, 0, 26, 33}, {68, 0, 28, 18}, {69, 19, 22, 7}, {69, 28, 13, 5}, {0, 33, 49, 43}, {49, 33, 44, 43}};
                }

                this.speed = 4;
                break;
            // These types load no images or tables here and keep their previous speed.
            case 3:
            case 9:
            case 10:
            case 11:
            default:
                break;
            case 4:
                SpriteRenderer.loadImage(60);
                if (spriteClips[this.type] == null) {
                    spriteClips[this.type] = new short[][]{{0, 0, 10, 5}, {11, 0, 10, 5}};
                }

                this.speed = 4;
                break;
            // Type 5 gets no clip table; draw() renders it as a whole image.
            case 5:
                SpriteRenderer.loadImage(9);
                this.speed = 4;
                break;
            case 6:
                SpriteRenderer.loadImage(25);
                if (spriteClips[this.type] == null) {
                    spriteClips[this.type] = new short[][]{{0, 0, 26, 34}, {26, 0, 26, 34}, {52, 0, 26, 34}, {78, 0, 26, 34}, {0, 34, 34, 23}, {35, 34, 38, 31}, {74, 34, 40, 31}, {0, 63, 38, 31}, {38, 65, 38, 37}, {76, 66, 41, 40}};
                }

                this.speed = 4;
                break;
            case 7:
                SpriteRenderer.loadImage(96);
                SpriteRenderer.loadImage(2);
                SpriteRenderer.loadImage(76);
                SpriteRenderer.loadImage(77);
                if (spriteClips[this.type] == null) {
                    spriteClips[this.type] = new short[][]{{0, 0, 38, 34}, {0, 34, 30, 36}, {38, 0, 38, 35}, {63, 41, 40, 40}, {39, 35, 24, 45}, {76, 0, 31, 41}, {0, 70, 38, 8}, {3, 78, 8, 6}, {12, 78, 8, 6}};
                }

                this.speed = 2;
                break;
            case 8:
                SpriteRenderer.loadImage(10);
                SpriteRenderer.loadImage(11);
                SpriteRenderer.loadImage(12);
                if (spriteClips[this.type] == null) {
                    spriteClips[this.type] = new short[][]{{0, 0, 52, 66}, {53, 0, 29, 25}, {83, 0, 20, 22}, {107, 5, 12, 19}, {52, 26, 45, 41}, {97, 26, 45, 41}, {121, 0, 21, 17}};
                    bossFrames = game.loadByteTable("eFrameBoss1.dat");
                }

                this.speed = 2;
                break;
            // Type 12's clips are the two halves in two looks. drawGolemBody picks clips 0 and 1
            // or 2 and 3 by animTimer parity. Type 12 sets no speed.
            case 12:
                SpriteRenderer.loadImage(49);
                SpriteRenderer.loadImage(56);
                if (spriteClips[this.type] == null) {
                    spriteClips[this.type] = new short[][]{{0, 0, 20, 37}, {0, 37, 20, 37}, {20, 0, 20, 37}, {20, 37, 20, 37}, {0, 0, 0, 0}};
                }
                break;
            // Type 13 draws whole images and regions directly, so it needs no clip table.
            case 13:
                SpriteRenderer.loadImage(50);
                SpriteRenderer.loadImage(48);
                SpriteRenderer.loadImage(47);
                SpriteRenderer.loadImage(49);
                SpriteRenderer.loadImage(51);
                SpriteRenderer.loadImage(55);
                SpriteRenderer.loadImage(56);
                SpriteRenderer.loadImage(57);
                SpriteRenderer.loadImage(58);
                SpriteRenderer.loadImage(63);
                this.speed = 1;
        }

    }

    /**
     * Every state change through here restarts the animation at frame 0. The AI methods sometimes
     * assign state directly instead, which keeps the current frame count.
     */
    public void setState(byte newState) {
        this.frame = 0;
        this.state = newState;
    }

    /**
     * Each axis moves separately, x first, so the y probes use the already updated x. x is
     * the left edge and y the bottom edge. The box reaches boxWidth to the right and boxHeight
     * upward.
     */
    public void move(int dx, int dy) {
        // The box size comes from updateBounds, so move() always probes with the type's current
        // box.
        MapScene map = game.level;
        this.updateBounds(this.spriteFrame);
        if (dx > 0) {
            // Moving right probes the new right edge at the box's top row (y - boxHeight + 1) and
            // bottom row (y - 1). Both must be free before the full step is taken.
            if (map.canPlaceAt(this.x + dx + this.boxWidth, this.y - this.boxHeight + 1) && map.canPlaceAt(this.x + dx + this.boxWidth, this.y - 1)) {
                this.x += dx;
            } else {
                // This snaps the right edge to the blocking tile's left side. Example: with
                // tileWidth 16, boxWidth 16, x 30 and dx 4, (30 + 4 + 16) / 16 * 16 - 16 = 32.
                // That places the box flush with the tile that starts at 48.
                this.x = (this.x + dx + this.boxWidth) / MapScene.tileWidth * MapScene.tileWidth - this.boxWidth;
            }
        }

        if (dx < 0) {
            // Moving left probes the new left edge at the same two rows.
            if (map.canPlaceAt(this.x + dx, this.y - this.boxHeight + 1) && map.canPlaceAt(this.x + dx, this.y - 1)) {
                this.x += dx;
            } else {
                // Example: x 34 and dx -4 give 30 / 16 * 16 + 16 = 32, just right of the tile
                // that spans 16 to 31.
                this.x = (this.x + dx) / MapScene.tileWidth * MapScene.tileWidth + MapScene.tileWidth;
            }
        }

        if (dy > 0) {
            // Moving down probes one pixel inside each side edge, at x + 1 and x + boxWidth - 1,
            // on the new bottom row.
            if (map.canPlaceAt(this.x + this.boxWidth - 1, this.y + dy) && map.canPlaceAt(this.x + 1, this.y + dy)) {
                this.y += dy;
            } else {
                // Example: y 46 and dy 4 give 50 / 16 * 16 = 48, so the bottom edge rests on
                // the tile that starts at 48. Vertical snapping also uses tileWidth, so tiles are
                // treated as square.
                this.y = (this.y + dy) / MapScene.tileWidth * MapScene.tileWidth;
            }
        }

        if (dy < 0) {
            // Moving up probes the same two columns on the new top row.
            if (map.canPlaceAt(this.x + this.boxWidth - 1, this.y - this.boxHeight + dy) && map.canPlaceAt(this.x + 1, this.y - this.boxHeight + dy)) {
                this.y += dy;
            } else {
                // Example: boxHeight 8, y 40 and dy -4 put the top at 28. That is snapped to 28
                // / 16 * 16 + 16 = 32, which leaves y at 40.
                this.y = (this.y - this.boxHeight + dy) / MapScene.tileWidth * MapScene.tileWidth + MapScene.tileWidth + this.boxHeight;
            }
        }

        // Only in game state 7 is the position clamped to the map, whose size is counted in
        // 16-pixel tiles. Example: a map 20 tiles wide keeps x within 0 to 304, and y stays at
        // least 8. The short casts keep values in short range.
        if (GameCanvas.gameState == 7) {
            this.x = (short) Math.max(0, this.x);
            this.x = (short) Math.min(this.x, map.mapSize[0] * 16 - 16);
            this.y = (short) Math.max(8, this.y);
            this.y = (short) Math.min(this.y, map.mapSize[1] * 16);
        }

    }

    /**
     * AI for type 1. aiState 0 wanders near home (targetX, targetY), 1 chases the active player,
     * and 2 walks back home. Gaps are checked per axis, so the ranges are squares, not circles.
     * They are measured from the centre of the actor's box to the player's x + 8, y + 4.
     */
    public void updateChase(Actor2 actor, Actor2[] players) {
        // Runs for type 1 after its tick animation. It does nothing while the actor is in state 7
        // or 14.
        if (actor.state != 7 && actor.state != 14) {
            int playerOffsetX = 8;
            int playerOffsetY = 4;
            int selfX = actor.x + actor.boxWidth / 2;
            int playerX = players[GameWorld.activeSlot].x + playerOffsetX;
            int selfY = actor.y + actor.boxHeight / 2;
            int playerY = players[GameWorld.activeSlot].y + playerOffsetY;
            // The leash check. The first branch runs when within 70 of home on both axes, when
            // already returning, or when mid-animation (frame not 0). Otherwise an idle or alert
            // actor at frame 0 beyond the leash turns to AI_RETURN at speed 3.
            if (Math.abs(selfX - this.targetX) < 70 && Math.abs(selfY - this.targetY) < 70 || this.aiState != AI_IDLE && this.aiState != AI_ALERT || this.frame != 0) {
                // Idle actors become alert when the player is within 50 on both axes. Example:
                // gaps of 40 and 50 alert, but 40 and 51 do not.
                if (Math.abs(selfX - playerX) <= 50 && Math.abs(selfY - playerY) <= 50 && this.aiState == AI_IDLE) {
                    this.aiState = AI_ALERT;
                    this.speed = 3;
                } else if (Math.abs(selfX - playerX) < 50 && Math.abs(selfY - playerY) < 50 || this.aiState != AI_ALERT) {
                    if (this.aiState == AI_RETURN && Math.abs(selfX - this.targetX) <= 17 && Math.abs(selfY - this.targetY) <= 17) {
                        this.aiState = AI_IDLE;
                        this.speed = 1;
                    }
                } else {
                    this.aiState = AI_IDLE;
                    this.speed = 1;
                }
            } else {
                this.aiState = AI_RETURN;
                this.speed = 3;
            }

            // State 4 is the walk, state 5 is standing and state 8 is the attack, as tick() runs
            // them for type 1. Direction 0 moves toward smaller y, 1 toward larger y, 2 toward
            // smaller x and 3 toward larger x.
            switch (actor.state) {
                case 4:
                    if (this.aiState == AI_IDLE && this.frame == 0) {
                        this.setState((byte) 5);
                    }

                    // While walking and alert, the actor attacks as soon as it lines up. Within 4
                    // on x and 16 on y it faces vertically, and within 4 on y and 20 on x it faces
                    // horizontally. If both hold, the second test sets the final direction.
                    if (this.aiState == AI_ALERT) {
                        if (Math.abs(selfX - playerX) < 4 && Math.abs(selfY - playerY) <= 16) {
                            if (selfY >= playerY) {
                                this.dir = 0;
                            } else {
                                this.dir = 1;
                            }

                            this.setState((byte) 8);
                        }

                        if (Math.abs(selfY - playerY) < 4 && Math.abs(selfX - playerX) <= 20) {
                            if (selfX >= playerX) {
                                this.dir = 2;
                            } else {
                                this.dir = 3;
                            }

                            this.setState((byte) 8);
                        }
                    }

                    // A returning walker that reaches home ends the walk, becomes idle and stands.
                    // Otherwise, at frame 0 it drops to standing so the standing branch can pick a
                    // direction again.
                    if (this.aiState == AI_RETURN) {
                        if (Math.abs(selfX - this.targetX) <= 17 && Math.abs(selfY - this.targetY) <= 17) {
                            this.aiState = AI_IDLE;
                            this.setState((byte) 5);
                            this.speed = 1;
                        } else if (this.frame == 0) {
                            this.setState((byte) 5);
                        }
                    }
                    break;
                case 5:
                    // Standing frames for type 1 cycle 0 to 4, so a new random walk can start at
                    // most once every five ticks, and only after idleCooldown has run out.
                    if (this.aiState == AI_IDLE && this.frame == 0 && this.idleCooldown == 0) {
                        this.dir = this.directionChoices[1][game.randomInt(7)];
                        this.setState((byte) 4);
                    }

                    // Homing when one axis is already within 17. It heads along the other axis
                    // toward home. If both axes are within 17, dir is left as it was.
                    if (this.aiState == AI_RETURN) {
                        if (Math.abs(selfX - this.targetX) <= 17 || Math.abs(selfY - this.targetY) <= 17) {
                            if (Math.abs(selfX - this.targetX) > 17 && Math.abs(selfY - this.targetY) <= 17) {
                                if (selfX > this.targetX) {
                                    this.dir = 2;
                                } else {
                                    this.dir = 3;
                                }
                            }

                            if (Math.abs(selfX - this.targetX) <= 17 && Math.abs(selfY - this.targetY) > 17) {
                                if (selfY > this.targetY) {
                                    this.dir = 0;
                                } else {
                                    this.dir = 1;
                                }
                            }

                            // Direct assignment keeps the standing frame count, which is 0 to 4,
                            // as the first walk frame. That stays inside the 8-entry walk tables.
                            this.state = 4;
                        } else {
                            // Diagonal case: a random pick from a table of the two axis directions
                            // toward home. When a gap is exactly 0, several tests match and the
                            // last one wins.
                            if (selfX >= this.targetX && selfY >= this.targetY) {
                                this.dirScratch = new byte[]{0, 2, 0, 2};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX >= this.targetX && selfY <= this.targetY) {
                                this.dirScratch = new byte[]{1, 2, 1, 2};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX <= this.targetX && selfY >= this.targetY) {
                                this.dirScratch = new byte[]{0, 3, 0, 3};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX <= this.targetX && selfY <= this.targetY) {
                                this.dirScratch = new byte[]{1, 3, 1, 3};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            this.state = 4;
                        }
                    }

                    // Chase logic while standing. A line-up within the attack window triggers
                    // state 8. A line-up on one axis beyond the window walks straight toward the
                    // player, and anything else walks along a randomly chosen axis toward them.
                    if (this.aiState == AI_ALERT) {
                        if (Math.abs(selfX - playerX) < 4 && Math.abs(selfY - playerY) <= 16) {
                            if (selfY >= playerY) {
                                this.dir = 0;
                            } else {
                                this.dir = 1;
                            }

                            this.setState((byte) 8);
                        }

                        if (Math.abs(selfY - playerY) < 4 && Math.abs(selfX - playerX) <= 20) {
                            if (selfX >= playerX) {
                                this.dir = 2;
                            } else {
                                this.dir = 3;
                            }

                            this.setState((byte) 8);
                        }

                        // Example: a player 2 px to the side and 30 px below gives dir 1 and a
                        // walk, because the 16-pixel vertical attack window is exceeded.
                        if (Math.abs(selfX - playerX) < 4 && Math.abs(selfY - playerY) > 16) {
                            if (selfY > playerY) {
                                this.dir = 0;
                            } else {
                                this.dir = 1;
                            }

                            this.setState((byte) 4);
                        }

                        if (Math.abs(selfY - playerY) < 4 && Math.abs(selfX - playerX) > 20) {
                            if (selfX > playerX) {
                                this.dir = 2;
                            } else {
                                this.dir = 3;
                            }

                            this.setState((byte) 4);
                        }

                        if (Math.abs(selfX - playerX) >= 4 && Math.abs(selfY - playerY) >= 4) {
                            if (selfX >= playerX && selfY >= playerY) {
                                this.dirScratch = new byte[]{0, 2, 0, 2};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX >= playerX && selfY <= playerY) {
                                this.dirScratch = new byte[]{1, 2, 1, 2};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX <= playerX && selfY >= playerY) {
                                this.dirScratch = new byte[]{0, 3, 0, 3};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX <= playerX && selfY <= playerY) {
                                this.dirScratch = new byte[]{1, 3, 1, 3};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            this.setState((byte) 4);
                        }
                    }
            }

        }
    }

    /**
     * Runs for type 6. It only decides at frame 0 of state 8, which type 6's tick reaches every
     * fourth tick because its state 8 loops four frames.
     */
    public void updateTrigger(Actor2 actor, Actor2[] players) {
        if (actor.state != 7) {
            int playerOffsetX = 8;
            int playerOffsetY = 4;
            int selfX = actor.x + actor.boxWidth / 2;
            int playerX = players[GameWorld.activeSlot].x + playerOffsetX;
            int selfY = actor.y + actor.boxHeight / 2;
            int playerY = players[GameWorld.activeSlot].y + playerOffsetY;
            // fireReady is written before any decision, from this actor's own state and frame. It
            // is true on the same ticks that the decision branch below can run.
            if (this.state == 8 && this.frame == 0) {
                fireReady = true;
            } else {
                fireReady = false;
            }

            switch (actor.state) {
                case 8:
                    if (this.frame == 0) {
                        // Within 16 on both axes the actor keeps animating in state 8 but stops
                        // moving (speed 0).
                        if (Math.abs(selfX - playerX) <= 16 && Math.abs(selfY - playerY) <= 16) {
                            this.speed = 0;
                            this.setState((byte) 8);
                        }

                        // Example: a player 10 px across and 30 px below gives dir 1 at speed 4.
                        // Type 6's state 8 then moves it 4 px per tick toward larger y.
                        if (Math.abs(selfX - playerX) <= 16 && Math.abs(selfY - playerY) > 16) {
                            if (selfY > playerY) {
                                this.dir = 0;
                            } else {
                                this.dir = 1;
                            }

                            this.speed = 4;
                            this.setState((byte) 8);
                        }

                        if (Math.abs(selfY - playerY) <= 16 && Math.abs(selfX - playerX) > 16) {
                            if (selfX > playerX) {
                                this.dir = 2;
                            } else {
                                this.dir = 3;
                            }

                            this.speed = 4;
                            this.setState((byte) 8);
                        }

                        // Both gaps above 16: one of the two axis directions toward the player is
                        // picked at random. On ties, the later test overwrites the earlier one.
                        if (Math.abs(selfX - playerX) > 16 && Math.abs(selfY - playerY) > 16) {
                            if (selfX >= playerX && selfY >= playerY) {
                                this.dirScratch = new byte[]{0, 2, 0, 2};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX >= playerX && selfY <= playerY) {
                                this.dirScratch = new byte[]{1, 2, 1, 2};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX <= playerX && selfY >= playerY) {
                                this.dirScratch = new byte[]{0, 3, 0, 3};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX <= playerX && selfY <= playerY) {
                                this.dirScratch = new byte[]{1, 3, 1, 3};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            this.speed = 4;
                            this.setState((byte) 8);
                        }
                    }
            }

        }
    }

    /**
     * Runs for type 2. It only raises alertness and triggers an escape, and nothing here returns
     * aiState to idle.
     */
    public void checkAlert(Actor2 actor, Actor2[] players) {
        if (actor.state != 7) {
            int playerOffsetX = 8;
            int playerOffsetY = 4;
            int selfX = actor.x + actor.boxWidth / 2;
            int playerX = players[GameWorld.activeSlot].x + playerOffsetX;
            int selfY = actor.y + actor.boxHeight / 2;
            int playerY = players[GameWorld.activeSlot].y + playerOffsetY;
            // If the active player is in state 8 while this actor is alert and standing (5) or
            // hopping (12), it switches to state 3. In type 2's tick, state 3 vanishes and then
            // teleports through state 24.
            if (game.players[GameWorld.activeSlot].state == 8 && this.aiState == AI_ALERT && (this.state == 5 || this.state == 12)) {
                this.setState((byte) 3);
            }

            // The player coming within 50 on both axes while the actor is idle and standing makes
            // it alert. It also sets entities[5][3] in the map scene to 1.
            if (Math.abs(selfX - playerX) <= 50 && Math.abs(selfY - playerY) <= 50 && this.aiState == AI_IDLE && this.state == 5) {
                this.aiState = AI_ALERT;
                MapScene.entities[5][3] = 1;
            }

        }
    }

    /**
     * AI for type 7. Its centre is x + 16, y - 16, and the player point is y - 4 rather
     * than + 4 as in the other AI methods. It becomes alert within 30 on both axes unless in state
     * 14, and nothing here clears that. Decisions are made only in state 5.
     */
    public void updateCharge(Actor2 actor, Actor2[] players) {
        if (actor.state != 7) {
            int playerOffsetX = 8;
            int playerOffsetY = 4;
            // The centre is fixed at x + 16, y - 16 instead of being derived from the box, which
            // suits type 7's 32-pixel box from updateBounds, reaching up from y.
            int selfX = actor.x + 16;
            int playerX = players[GameWorld.activeSlot].x + playerOffsetX;
            int selfY = actor.y - 16;
            int playerY = players[GameWorld.activeSlot].y - playerOffsetY;
            // Example: gaps of 30 and 30 alert the actor, while 31 on either axis does not.
            if (Math.abs(selfX - playerX) <= 30 && Math.abs(selfY - playerY) <= 30 && actor.state != 14) {
                this.aiState = AI_ALERT;
            }

            switch (actor.state) {
                case 5:
                    // A calm actor is held facing direction 2. setState restarts frame 0 on each
                    // call.
                    if (this.aiState != AI_ALERT) {
                        this.dir = 2;
                        this.setState((byte) 5);
                    } else {
                        // Each branch records the old direction first. If the new direction
                        // matches it, the actor attacks (8) or walks (4) straight away. If not,
                        // state 87 plays the turn from previousDirection to dir, and only then
                        // returns to standing.
                        if (Math.abs(selfX - playerX) < 16 && Math.abs(selfY - playerY) <= 32) {
                            this.previousDirection = this.dir;
                            if (selfY >= playerY) {
                                this.dir = 0;
                            } else {
                                this.dir = 1;
                            }

                            if (this.previousDirection == this.dir) {
                                this.setState((byte) 8);
                            } else {
                                this.setState((byte) 87);
                            }
                        }

                        if (Math.abs(selfY - playerY) < 16 && Math.abs(selfX - playerX) <= 32) {
                            this.previousDirection = this.dir;
                            if (selfX >= playerX) {
                                this.dir = 2;
                            } else {
                                this.dir = 3;
                            }

                            if (this.previousDirection == this.dir) {
                                this.setState((byte) 8);
                            } else {
                                this.setState((byte) 87);
                            }
                        }

                        if (Math.abs(selfX - playerX) < 16 && Math.abs(selfY - playerY) > 32) {
                            this.previousDirection = this.dir;
                            if (selfY > playerY) {
                                this.dir = 0;
                            } else {
                                this.dir = 1;
                            }

                            if (this.previousDirection == this.dir) {
                                this.setState((byte) 4);
                            } else {
                                this.setState((byte) 87);
                            }
                        }

                        if (Math.abs(selfY - playerY) < 16 && Math.abs(selfX - playerX) > 32) {
                            this.previousDirection = this.dir;
                            if (selfX > playerX) {
                                this.dir = 2;
                            } else {
                                this.dir = 3;
                            }

                            if (this.previousDirection == this.dir) {
                                this.setState((byte) 4);
                            } else {
                                this.setState((byte) 87);
                            }
                        }

                        // Diagonal case: a random axis toward the player, with the same
                        // turn-or-act rule as the aligned cases.
                        if (Math.abs(selfX - playerX) >= 16 && Math.abs(selfY - playerY) >= 16) {
                            this.previousDirection = this.dir;
                            if (selfX >= playerX && selfY >= playerY) {
                                this.dirScratch = new byte[]{0, 2, 0, 2};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX >= playerX && selfY <= playerY) {
                                this.dirScratch = new byte[]{1, 2, 1, 2};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX <= playerX && selfY >= playerY) {
                                this.dirScratch = new byte[]{0, 3, 0, 3};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX <= playerX && selfY <= playerY) {
                                this.dirScratch = new byte[]{1, 3, 1, 3};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (this.previousDirection == this.dir) {
                                this.setState((byte) 4);
                            } else {
                                this.setState((byte) 87);
                            }
                        }
                    }
            }

        }
    }

    /**
     * Runs for type 0. It follows the same leash pattern as updateChase with wider ranges: a leash
     * of 70, alert within 70, and speeds 4 and 2. In state 21 it adds a ranged burst.
     */
    public void updateAggro(Actor2 actor, Actor2[] players) {
        if (actor.state != 7 && actor.state != 14) {
            int playerOffsetX = 8;
            int playerOffsetY = 4;
            int selfX = actor.x + actor.boxWidth / 2;
            int playerX = players[GameWorld.activeSlot].x + playerOffsetX;
            int selfY = actor.y + actor.boxHeight / 2;
            int playerY = players[GameWorld.activeSlot].y + playerOffsetY;
            // Unlike updateChase, the leash here is inclusive. A gap of exactly 70 from home still
            // counts as inside.
            if (Math.abs(selfX - this.targetX) <= 70 && Math.abs(selfY - this.targetY) <= 70 || this.aiState != AI_IDLE && this.aiState != AI_ALERT || this.frame != 0) {
                if (Math.abs(selfX - playerX) <= 70 && Math.abs(selfY - playerY) <= 70 && this.aiState == AI_IDLE) {
                    this.aiState = AI_ALERT;
                    this.speed = 4;
                } else if (Math.abs(selfX - playerX) < 70 && Math.abs(selfY - playerY) < 70 || this.aiState != AI_ALERT) {
                    if (this.aiState == AI_RETURN && Math.abs(selfX - this.targetX) <= 17 && Math.abs(selfY - this.targetY) <= 17) {
                        this.aiState = AI_IDLE;
                        this.speed = 2;
                    }
                } else {
                    this.aiState = AI_IDLE;
                    this.speed = 2;
                }
            } else {
                this.aiState = AI_RETURN;
                this.speed = 4;
            }

            switch (actor.state) {
                case 4:
                    if (this.aiState == AI_IDLE && this.frame == 0) {
                        this.setState((byte) 5);
                    }

                    // While walking and alert, within 45 on both axes it attacks only once inside
                    // 20 on both and otherwise keeps walking. Beyond 45 on either axis it switches
                    // to state 21, the burst.
                    if (this.aiState == AI_ALERT) {
                        if (Math.abs(selfX - playerX) <= 45 && Math.abs(selfY - playerY) <= 45) {
                            if (Math.abs(selfX - playerX) < 20 && Math.abs(selfY - playerY) < 20) {
                                this.setState((byte) 8);
                            }
                        } else {
                            this.setState((byte) 21);
                        }
                    }

                    if (this.aiState == AI_RETURN) {
                        if (Math.abs(selfX - this.targetX) <= 17 && Math.abs(selfY - this.targetY) <= 17) {
                            this.aiState = AI_IDLE;
                            this.setState((byte) 5);
                            this.speed = 1;
                        } else if (this.frame == 0) {
                            this.setState((byte) 5);
                        }
                    }
                    break;
                case 5:
                    // Same random wander as updateChase. Type 0's walk never sets idleCooldown, so
                    // a new walk can start on any standing frame 0.
                    if (this.aiState == AI_IDLE && this.frame == 0 && this.idleCooldown == 0) {
                        this.dir = this.directionChoices[1][game.randomInt(7)];
                        this.setState((byte) 4);
                    }

                    if (this.aiState == AI_RETURN) {
                        if (Math.abs(selfX - this.targetX) <= 17 || Math.abs(selfY - this.targetY) <= 17) {
                            if (Math.abs(selfX - this.targetX) > 17 && Math.abs(selfY - this.targetY) <= 17) {
                                if (selfX > this.targetX) {
                                    this.dir = 2;
                                } else {
                                    this.dir = 3;
                                }
                            }

                            if (Math.abs(selfX - this.targetX) <= 17 && Math.abs(selfY - this.targetY) > 17) {
                                if (selfY > this.targetY) {
                                    this.dir = 0;
                                } else {
                                    this.dir = 1;
                                }
                            }

                            this.state = 4;
                        } else {
                            if (selfX >= this.targetX && selfY >= this.targetY) {
                                this.dirScratch = new byte[]{0, 2, 0, 2};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX >= this.targetX && selfY <= this.targetY) {
                                this.dirScratch = new byte[]{1, 2, 1, 2};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX <= this.targetX && selfY >= this.targetY) {
                                this.dirScratch = new byte[]{0, 3, 0, 3};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            if (selfX <= this.targetX && selfY <= this.targetY) {
                                this.dirScratch = new byte[]{1, 3, 1, 3};
                                this.dir = this.dirScratch[game.randomInt(3)];
                            }

                            this.state = 4;
                        }
                    }

                    // Standing and alert: inside 20 on both axes it attacks, and inside 45 it
                    // walks along a lined-up axis or a random axis toward the player. Beyond 45 it
                    // bursts. Example: gaps of 30 and 10 walk horizontally toward the player.
                    if (this.aiState == AI_ALERT) {
                        if (Math.abs(selfX - playerX) <= 45 && Math.abs(selfY - playerY) <= 45) {
                            if (Math.abs(selfX - playerX) < 20 && Math.abs(selfY - playerY) < 20) {
                                this.setState((byte) 8);
                            }

                            if (Math.abs(selfX - playerX) < 20 && Math.abs(selfY - playerY) >= 20) {
                                if (selfY > playerY) {
                                    this.dir = 0;
                                } else {
                                    this.dir = 1;
                                }

                                this.setState((byte) 4);
                            }

                            if (Math.abs(selfY - playerY) < 20 && Math.abs(selfX - playerX) >= 20) {
                                if (selfX > playerX) {
                                    this.dir = 2;
                                } else {
                                    this.dir = 3;
                                }

                                this.setState((byte) 4);
                            }

                            if (Math.abs(selfX - playerX) >= 20 && Math.abs(selfY - playerY) >= 20) {
                                if (selfX >= playerX && selfY >= playerY) {
                                    this.dirScratch = new byte[]{0, 2, 0, 2};
                                    this.dir = this.dirScratch[game.randomInt(3)];
                                }

                                if (selfX >= playerX && selfY <= playerY) {
                                    this.dirScratch = new byte[]{1, 2, 1, 2};
                                    this.dir = this.dirScratch[game.randomInt(3)];
                                }

                                if (selfX <= playerX && selfY >= playerY) {
                                    this.dirScratch = new byte[]{0, 3, 0, 3};
                                    this.dir = this.dirScratch[game.randomInt(3)];
                                }

                                if (selfX <= playerX && selfY <= playerY) {
                                    this.dirScratch = new byte[]{1, 3, 1, 3};
                                    this.dir = this.dirScratch[game.randomInt(3)];
                                }

                                this.setState((byte) 4);
                            }
                        } else {
                            this.setState((byte) 21);
                        }
                    }
                    break;
                // The burst stops early, back to standing, once the player closes within 45.
                // Otherwise tick() ends it after 20 frames.
                case 21:
                    if (Math.abs(selfX - playerX) <= 45 && Math.abs(selfY - playerY) <= 45) {
                        this.setState((byte) 5);
                    }
            }

        }
    }

    /**
     * Checks every enemy except index 0. The result is true when all of them are in state 7,
     * including when the array holds one entry or fewer.
     */
    public boolean allOthersDefeated() {
        int i = 1;

        for (int count = game.enemies.length; i < count; ++i) {
            if (game.enemies[i].state != 7) {
                return false;
            }
        }

        return true;
    }

    public void tick() {
        // Counters fall first, so a cooldown set during this tick is not reduced until the next
        // one.
        this.updateBounds(this.spriteFrame);
        if (this.cooldown > 0) {
            --this.cooldown;
        }

        if (this.idleCooldown > 0) {
            --this.idleCooldown;
        }

        // animTimer stops at 0. drawGolemBody and the hand drawers flicker only while it is odd,
        // so they settle on the even look once it runs out.
        if (this.animTimer > 0) {
            --this.animTimer;
        }

        // Death is entered once. hp is clamped to 0, and setState restarts frame at 0, so each
        // death animation starts at its first frame and dropType is reported on that frame.
        if (this.hp <= 0 && this.state != 7) {
            this.hp = 0;
            this.setState((byte) 7);
        }

        // Inner switches for types 4, 8, 10, 11 and 12 leave with break typeSwitch. Their outer
        // cases have no break of their own, so a plain break would fall through into the next
        // type's case.
        typeSwitch:
        switch (this.type) {
            case 0:
                switch (this.state) {
                    case 4:
                        switch (this.dir) {
                            case 0:
                                this.facingRight = true;
                                // frameSeq gives the sprite frame for each tick. gotoOffsets holds
                                // x offsets in row 0 and y offsets in row 1, added to x/y to
                                // get drawX/drawY. Both tables must be at least as long as the
                                // sequence.
                                this.frameSeq = new byte[]{11, 11, 9, 9, 10, 10, 9, 9};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-3, -3, -4, -4, -4, -4, -4, -4}, {-1, -1, -7, -7, -1, -1, -7, -7}};
                                this.move(0, -this.speed);
                                break;
                            case 1:
                                this.facingRight = true;
                                this.frameSeq = new byte[]{4, 4, 3, 3, 5, 5, 3, 3};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-9, -9, -9, -9, -9, -9, -9, -9}, {-1, -1, -6, -6, -1, -1, -6, -6}};
                                this.move(0, this.speed);
                                break;
                            case 2:
                                this.facingRight = true;
                                this.frameSeq = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-4, -4, -1, -1, -5, -5, -1, -1}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                                this.move(-this.speed, 0);
                                break;
                            case 3:
                                this.facingRight = false;
                                this.frameSeq = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-5, -5, 0, 0, -5, -5, 0, 0}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                                this.move(this.speed, 0);
                        }

                        // The offset is read with the frame before it is incremented, so frame n
                        // of the sequence draws with offset n.
                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        // After the last walk frame the actor stands. The AI then runs in the same
                        // tick, already seeing state 5 at frame 0.
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 5);
                        }
                        break;
                    // Standing uses a single offset per direction. Frame just counts 0 to 4 so the
                    // AI gets a frame 0 every fifth tick.
                    case 5:
                        switch (this.dir) {
                            case 0:
                                this.facingRight = true;
                                this.spriteFrame = 2;
                                this.gotoOffsets = new byte[][]{{-2}, {-1}};
                                break;
                            case 1:
                                this.facingRight = true;
                                this.spriteFrame = 0;
                                this.gotoOffsets = new byte[][]{{-9}, {-2}};
                                break;
                            case 2:
                                this.facingRight = true;
                                this.spriteFrame = 1;
                                this.gotoOffsets = new byte[][]{{-5}, {-1}};
                                break;
                            case 3:
                                this.facingRight = false;
                                this.spriteFrame = 1;
                                this.gotoOffsets = new byte[][]{{-1}, {-1}};
                        }

                        this.drawX = this.x + this.gotoOffsets[0][0];
                        this.drawY = this.y + this.gotoOffsets[1][0];
                        ++this.frame;
                        if (this.frame >= 5) {
                            this.frame = 0;
                        }
                        break;
                    case 6:
                    case 9:
                    case 10:
                    default:
                        break;
                    // Death animation: a 9-frame spin with the sprite mirrored on frames 3 and 7.
                    // Frame then stays at 8, where draw() skips the body, so the actor vanishes
                    // after the spin.
                    case 7:
                        this.frameSeq = new byte[]{0, 1, 2, 1, 0, 1, 2, 1, 0};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.gotoOffsets = new byte[][]{{-9, -5, -2, -1, -9, -5, -2, -1, -9}, {-2, -1, -1, -1, -2, -1, -1, -1, -2}};
                        if (this.frame == 0 && this.dropType != -1) {
                            game.pendingAction = this.dropType;
                            game.actionReady = true;
                        }

                        if (this.frame != 3 && this.frame != 7) {
                            this.facingRight = true;
                        } else {
                            this.facingRight = false;
                        }

                        // The effect is spawned on frame 7, one frame before the body stops being
                        // drawn.
                        if (this.frame == 7) {
                            GameWorld.addSpriteEffect(this.x - 4, this.y - 6, 8, 0);
                        }

                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.frame = this.frameSeq.length - 1;
                        }
                        break;
                    case 8:
                        this.facingRight = true;
                        this.frameSeq = new byte[]{0, 0, 0, 0, 15, 15, 15, 15, 15, 15, 15, 15, 15, 16, 16, 16, 16, 16, 16, 16, 0};
                        this.spriteFrame = this.frameSeq[this.frame];
                        // Unlike the other tables, this one is indexed [frame][axis], and its
                        // values are subtracted from the position. For example, frame 4 draws at
                        // x - 3, y - 3.
                        this.gotoOffsets = new byte[][]{{9, 2}, {9, 2}, {9, 2}, {9, 2}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {9, 2}};
                        // draw() reads the same frame count for this attack. It draws splashes on
                        // frames 5 to 13, a ground region on frame 14 and the column from 15 on,
                        // while the screen shakes at 13.
                        if (this.frame == 13) {
                            GameWorld.shakeTimer = 5;
                        }

                        this.drawX = this.x - this.gotoOffsets[this.frame][0];
                        this.drawY = this.y - this.gotoOffsets[this.frame][1];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 5);
                        }
                        break;
                    // A held pose. frame is not advanced, and updateAggro returns early in this
                    // state, so the actor stays frozen until other code changes its state.
                    case 14:
                        this.facingRight = true;
                        this.spriteFrame = 0;
                        this.drawX = this.x - 9;
                        this.drawY = this.y - 2;
                        break;
                    case 21:
                        this.facingRight = true;
                        this.spriteFrame = 15;
                        this.drawX = this.x - 3;
                        this.drawY = this.y - 3;
                        // Column i is one of eight points on a ring of radius about 8, for example
                        // (0, 8), (6, 6) and (8, 0). Each point goes to one of the eight effects
                        // spawned on frame 8.
                        byte[][] burst = new byte[][]{{0, 6, 8, 6, 0, -6, -8, -6}, {8, 6, 0, -6, -8, -6, 0, 6}};
                        if (this.frame == 8) {
                            for (int i = 0; i < 8; ++i) {
                                game.addEffect(this.x + 4, this.y - 14, 32, false, 8, burst[0][i], burst[1][i], 0, 0);
                            }
                        }

                        ++this.frame;
                        if (this.frame >= 20) {
                            this.setState((byte) 5);
                        }
                }

                // Type 0's AI runs on every tick, including during a scene and while dead. In
                // state 7 updateAggro returns at once.
                this.updateAggro(this, game.players);
                break;
            case 1:
                switch (this.state) {
                    case 4:
                        switch (this.dir) {
                            case 0:
                                this.facingRight = true;
                                this.frameSeq = new byte[]{11, 11, 9, 9, 10, 10, 9, 9};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-3, -3, -4, -4, -4, -4, -4, -4}, {-1, -1, -7, -7, -1, -1, -7, -7}};
                                this.move(0, -this.speed);
                                break;
                            case 1:
                                this.facingRight = true;
                                this.frameSeq = new byte[]{4, 4, 3, 3, 5, 5, 3, 3};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-9, -9, -9, -9, -9, -9, -9, -9}, {-1, -1, -6, -6, -1, -1, -6, -6}};
                                this.move(0, this.speed);
                                break;
                            case 2:
                                this.facingRight = true;
                                this.frameSeq = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-4, -4, -1, -1, -5, -5, -1, -1}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                                this.move(-this.speed, 0);
                                break;
                            case 3:
                                this.facingRight = false;
                                this.frameSeq = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-5, -5, 0, 0, -5, -5, 0, 0}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                                this.move(this.speed, 0);
                        }

                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            // A finished walk makes the actor stand for at least 10 ticks before
                            // updateChase can start another random walk.
                            this.idleCooldown = 10;
                            this.setState((byte) 5);
                        }
                        break;
                    case 5:
                        switch (this.dir) {
                            case 0:
                                this.facingRight = true;
                                this.spriteFrame = 2;
                                this.gotoOffsets = new byte[][]{{-2}, {-1}};
                                break;
                            case 1:
                                this.facingRight = true;
                                this.spriteFrame = 0;
                                this.gotoOffsets = new byte[][]{{-9}, {-2}};
                                break;
                            case 2:
                                this.facingRight = true;
                                this.spriteFrame = 1;
                                this.gotoOffsets = new byte[][]{{-5}, {-1}};
                                break;
                            case 3:
                                this.facingRight = false;
                                this.spriteFrame = 1;
                                this.gotoOffsets = new byte[][]{{-1}, {-1}};
                        }

                        this.drawX = this.x + this.gotoOffsets[0][0];
                        this.drawY = this.y + this.gotoOffsets[1][0];
                        ++this.frame;
                        if (this.frame >= 5) {
                            this.frame = 0;
                        }
                        break;
                    // A one-pixel slide per tick for five ticks, with a direction-specific sprite,
                    // then back to standing.
                    case 6:
                        switch (this.dir) {
                            case 0:
                                this.facingRight = true;
                                this.spriteFrame = 12;
                                this.gotoOffsets = new byte[][]{{-15}, {-2}};
                                this.move(0, -1);
                                break;
                            case 1:
                                this.facingRight = true;
                                this.spriteFrame = 13;
                                this.gotoOffsets = new byte[][]{{-6}, {-1}};
                                this.move(0, 1);
                                break;
                            case 2:
                                this.facingRight = false;
                                this.spriteFrame = 14;
                                this.gotoOffsets = new byte[][]{{-9}, {-1}};
                                this.move(-1, 0);
                                break;
                            case 3:
                                this.facingRight = true;
                                this.spriteFrame = 14;
                                this.gotoOffsets = new byte[][]{{-1}, {-1}};
                                this.move(1, 0);
                        }

                        this.drawX = this.x + this.gotoOffsets[0][0];
                        this.drawY = this.y + this.gotoOffsets[1][0];
                        ++this.frame;
                        if (this.frame >= 5) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 7:
                        this.frameSeq = new byte[]{0, 1, 2, 1, 0, 1, 2, 1, 0};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.gotoOffsets = new byte[][]{{-9, -5, -2, -1, -9, -5, -2, -1, -9}, {-2, -1, -1, -1, -2, -1, -1, -1, -2}};
                        if (this.frame == 0 && this.dropType != -1) {
                            game.pendingAction = this.dropType;
                            game.actionReady = true;
                        }

                        if (this.frame != 3 && this.frame != 7) {
                            this.facingRight = true;
                        } else {
                            this.facingRight = false;
                        }

                        if (this.frame == 7) {
                            GameWorld.addSpriteEffect(this.x - 4, this.y - 6, 8, 0);
                        }

                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.frame = this.frameSeq.length - 1;
                        }
                        break;
                    // Attack in the facing direction, 12 frames long. Its offsets shift sharply on
                    // frame 7, where the swing sprite changes.
                    case 8:
                        switch (this.dir) {
                            case 0:
                                this.facingRight = true;
                                this.frameSeq = new byte[]{2, 2, 25, 25, 25, 25, 25, 26, 27, 28, 28, 28};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-2, -2, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7}, {-1, -1, -2, -2, -2, -2, -2, -1, -1, -1, -1, -1}};
                                break;
                            case 1:
                                this.facingRight = true;
                                this.frameSeq = new byte[]{0, 0, 17, 17, 17, 17, 17, 19, 20, 18, 18, 18};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-9, -9, -3, -3, -3, -3, -3, -20, -19, -19, -19, -19}, {-2, -2, -2, -2, -2, -2, -2, 3, -1, -1, -1, -1}};
                                break;
                            case 2:
                                this.facingRight = true;
                                this.frameSeq = new byte[]{1, 1, 21, 21, 21, 21, 21, 23, 24, 22, 22, 22};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-5, -5, -5, -5, -5, -5, -5, -19, -6, -6, -6, -6}, {-1, -1, -1, -1, -1, -1, -1, 4, 4, 3, 3, 3}};
                                break;
                            case 3:
                                this.facingRight = false;
                                this.frameSeq = new byte[]{1, 1, 21, 21, 21, 21, 21, 23, 24, 22, 22, 22};
                                this.spriteFrame = this.frameSeq[this.frame];
                                this.gotoOffsets = new byte[][]{{-1, -1, -1, -1, -1, -1, -1, -2, -2, -2, -2, -2}, {-1, -1, -1, -1, -1, -1, -1, 4, 4, 3, 3, 3}};
                        }

                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 14:
                        this.facingRight = true;
                        this.spriteFrame = 0;
                        this.drawX = this.x - 9;
                        this.drawY = this.y - 2;
                }

                // Type 1 skips its AI while dead or while a scene is active, so it keeps its
                // current animation during scenes.
                if (this.state != 7 && !game.sceneActive) {
                    this.updateChase(this, game.players);
                }
                break;
            case 2:
                switch (this.state) {
                    // Appear animation. It plays type 2's vanish frames in reverse order and ends
                    // standing.
                    case 2:
                        this.frameSeq = new byte[]{9, 8, 7, 6, 0};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.gotoOffsets = new byte[][]{{4, -1, -6, -5, -12}, {-5, -4, -4, -4, -4}};
                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 5);
                        }
                        break;
                    // Vanish animation. Its last frame leads to state 24, which teleports the
                    // actor.
                    case 3:
                        this.frameSeq = new byte[]{0, 6, 7, 8, 9, 9};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.gotoOffsets = new byte[][]{{-12, -5, -6, -1, 4, 4}, {-4, -4, -4, -4, -5, -5}};
                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 24);
                        }
                        break;
                    // Type 2 has no walk state. These states do nothing, so drawX, drawY and
                    // spriteFrame keep the previous tick's values.
                    case 4:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    default:
                        break;
                    // Standing loops four frames. Only an actor that is no longer idle leaves it,
                    // and does so through a random pick.
                    case 5:
                        this.frameSeq = new byte[]{0, 0, 1, 1};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.gotoOffsets = new byte[][]{{-12, -12, -11, -11}, {-4, -4, -4, -4}};
                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            if (this.aiState == AI_IDLE) {
                                this.frame = 0;
                            } else {
                                // The values in nextStateChoices are used as the next state, not as
                                // frame counts. An alert enemy picks state 12, 8 or 3 here. An
                                // idle one keeps looping the standing cycle.
                                this.setState(this.nextStateChoices[game.randomInt(5)]);
                            }
                        }
                        break;
                    // A 60-tick state that cycles four sprites with frame % 4 and spawns an effect
                    // when frame % 10 is 1 (frames 1, 11, 21 and so on), then vanishes.
                    case 6:
                        this.frameSeq = new byte[]{10, 10, 11, 11};
                        this.spriteFrame = this.frameSeq[this.frame % 4];
                        switch (this.dir) {
                            case 2:
                                this.facingRight = true;
                                this.gotoOffsets = new byte[][]{{-23, -23, -21, -21}, {-4, -4, -4, -4}};
                                break;
                            case 3:
                                this.facingRight = false;
                                this.gotoOffsets = new byte[][]{{-10, -10, -7, -7}, {-4, -4, -4, -4}};
                        }

                        if (this.frame % 10 == 1) {
                            GameWorld.addSpriteEffect(this.x + (this.facingRight ? -29 : 10), this.y - 38, 4, 0);
                        }

                        this.drawX = this.x + this.gotoOffsets[0][this.frame % 4];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame % 4];
                        ++this.frame;
                        if (this.frame >= 60) {
                            this.setState((byte) 3);
                        }
                        break;
                    // Death shows a fixed sprite. The drop is reported on frame 0 and an effect
                    // spawns on frame 1. Frame is then held at 6, and draw() never draws type 2 in
                    // state 7.
                    case 7:
                        this.spriteFrame = 0;
                        this.drawX = this.x - 12;
                        this.drawY = this.y - 4;
                        if (this.frame == 0 && this.dropType != -1) {
                            game.pendingAction = this.dropType;
                            game.actionReady = true;
                        }

                        if (this.frame == 1) {
                            GameWorld.addSpriteEffect(this.x + 4, this.y - 17, 7, 0);
                        }

                        ++this.frame;
                        if (this.frame >= 6) {
                            this.frame = 6;
                        }
                        break;
                    // Leap attack over 28 frames. The y offsets lift the sprite up to 99 pixels
                    // during the jump, and the screen shakes on the landing frame 24.
                    case 8:
                        this.frameSeq = new byte[]{0, 1, 0, 4, 5, 3, 0, 1, 0, 4, 5, 3, 0, 1, 2, 2, 2, 2, 2, 2, 1, 0, 3, 3, 4, 5, 3, 3};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.gotoOffsets = new byte[][]{{-12, -11, -12, -13, -13, -13, -12, -11, -12, -13, -13, -13, -12, -11, -6, -6, -6, -6, -6, -6, -11, -12, -13, -13, -13, -13, -13, -13}, {-4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -40, -65, -80, -80, -80, -80, -84, -89, -99, -50, -4, -4, -4, -4}};
                        if (this.frame == 24) {
                            GameWorld.shakeTimer = 5;
                        }

                        if (this.frame == 13) {
                            // The step is a sixth of the gap to the player, taken on frame 13.
                            // Example: a player 60 px to the right gives 10 px per tick over
                            // frames 14 to 19, or 60 in all. Integer division drops any remainder.
                            this.velocityX = (game.players[GameWorld.activeSlot].x - this.x) / 6;
                            this.velocityY = (game.players[GameWorld.activeSlot].y - this.y) / 6;
                        }

                        // The leap moves x and y directly and does not use move(), so walls do not
                        // stop it.
                        if (this.frame >= 14 && this.frame <= 19) {
                            this.x += this.velocityX;
                            this.y += this.velocityY;
                        }

                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 5);
                        }
                        break;
                    // Short hop to a random point near home, 14 frames long. The target is chosen
                    // on frame 3 and the move covers frames 4 to 9.
                    case 12:
                        this.frameSeq = new byte[]{0, 3, 0, 1, 2, 2, 2, 2, 2, 2, 1, 0, 3, 0};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.gotoOffsets = new byte[][]{{-12, -13, -12, -11, -6, -6, -6, -6, -6, -6, -11, -12, -13, -12}, {-4, -4, -4, -4, -13, -20, -24, -24, -20, -13, -4, -4, -4, -4}};
                        if (this.frame == 3) {
                            // The target is home plus a random signed offset, up to randomInt(80)
                            // in x and randomInt(40) in y. Example: targetX 200, an offset of -30
                            // and x 110 give a step of (200 - 30 - 110) / 6 = 10, or 60 pixels
                            // over frames 4 to 9.
                            this.velocityX = (this.targetX + game.randomInt(80) * this.randomSigns[game.randomInt(5)] - this.x) / 6;
                            this.velocityY = (this.targetY + game.randomInt(40) * this.randomSigns[game.randomInt(5)] - this.y) / 6;
                        }

                        if (this.frame >= 4 && this.frame <= 9) {
                            this.x += this.velocityX;
                            this.y += this.velocityY;
                        }

                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 14:
                        this.spriteFrame = 0;
                        this.drawX = this.x - 12;
                        this.drawY = this.y - 4;
                        break;
                    // Teleport, which draw() never renders. Frame 1 picks a point within the
                    // random offsets around home, and frame 2 jumps straight there without
                    // collision checks. After 8 frames it reappears through state 2.
                    case 24:
                        this.spriteFrame = 9;
                        if (this.frame == 1) {
                            this.velocityX = this.targetX + game.randomInt(64) * this.randomSigns[game.randomInt(5)];
                            this.velocityY = this.targetY + game.randomInt(50) * this.randomSigns[game.randomInt(5)];
                        }

                        if (this.frame == 2) {
                            this.x = this.velocityX;
                            this.y = this.velocityY;
                            this.drawX = this.x + 4;
                            this.drawY = this.y - 5;
                        }

                        ++this.frame;
                        if (this.frame >= 8) {
                            this.setState((byte) 2);
                        }
                }

                // checkAlert only runs outside scenes, so a scene can neither alert type 2 nor
                // make it flee.
                if (!game.sceneActive) {
                    this.checkAlert(this, game.players);
                }
                break;
            case 3:
            case 5:
            case 9:
            default:
                break;
            case 4:
                // frameSeq and spriteFrame are read before the state switch, so frame must stay
                // within 0 to 31 in every state. Death holds it at 2.
                this.frameSeq = new byte[]{0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};
                this.spriteFrame = this.frameSeq[this.frame];
                // States 0 and 1 form a patrol. Each moves at speed 4 for 32 ticks and then swaps.
                // Unblocked, each leg covers 128 pixels.
                switch (this.state) {
                    case 0:
                        this.facingRight = true;
                        this.move(-this.speed, 0);
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.frame = 0;
                            this.setState((byte) 1);
                        }
                        // Every branch leaves through typeSwitch, because falling out of this
                        // inner switch would run type 6's case.
                        break typeSwitch;
                    case 1:
                        this.facingRight = false;
                        this.move(this.speed, 0);
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.frame = 0;
                            this.setState((byte) 0);
                        }
                        break typeSwitch;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    default:
                        break typeSwitch;
                    // Death reports the drop on frame 0 and then holds frame at 2. Type 4 has no
                    // death animation of its own, and draw() keeps drawing its clip.
                    case 7:
                        if (this.frame == 0 && this.dropType != -1) {
                            game.pendingAction = this.dropType;
                            game.actionReady = true;
                        }

                        ++this.frame;
                        if (this.frame >= 3) {
                            this.frame = 2;
                        }
                        break typeSwitch;
                }
            // facingRight is forced true every tick, and draw() passes its negation, so type 6 is
            // always drawn unmirrored.
            case 6:
                this.facingRight = true;
                switch (this.state) {
                    // A 25-frame rise into the moving state 8.
                    case 2:
                        this.frameSeq = new byte[]{0, 1, 1, 2, 2, 3, 3, 1, 1, 2, 2, 3, 3, 1, 2, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.gotoOffsets = new byte[][]{{-5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -10, -12, -12, -10, -11, -12}, {-2, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3}};
                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 8);
                        }
                        break;
                    case 3:
                        this.frameSeq = new byte[]{0, 1, 1, 2, 2, 3, 3, 1, 1, 2, 2, 3, 3, 1, 2, 3, 1, 2, 3};
                        // Plays the first 19 entries backwards: frame 0 shows entry 18 and frame
                        // 18 shows entry 0. After that it rests in state 5.
                        this.spriteFrame = this.frameSeq[this.frameSeq.length - 1 - this.frame];
                        this.gotoOffsets = new byte[][]{{-5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5}, {-2, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3}};
                        this.drawX = this.x + this.gotoOffsets[0][this.frameSeq.length - 1 - this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frameSeq.length - 1 - this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    default:
                        break;
                    case 5:
                    case 14:
                        this.spriteFrame = 0;
                        this.drawX = this.x - 5;
                        this.drawY = this.y - 2;
                        break;
                    // Moves in dir at the speed updateTrigger last set, while looping four
                    // sprites. The frame resets directly, not through setState, so updateTrigger
                    // sees frame 0 every fourth tick.
                    case 8:
                        this.frameSeq = new byte[]{8, 9, 8, 9};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.gotoOffsets = new byte[][]{{-11, -12, -11, -12}, {-3, -3, -3, -3}};
                        switch (this.dir) {
                            case 0:
                                this.move(0, -this.speed);
                                break;
                            case 1:
                                this.move(0, this.speed);
                                break;
                            case 2:
                                this.move(-this.speed, 0);
                                break;
                            case 3:
                                this.move(this.speed, 0);
                        }

                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.frame = 0;
                        }
                }

                // updateTrigger runs only outside scenes, so during a scene type 6 keeps moving in
                // its last direction and speed.
                if (!game.sceneActive) {
                    this.updateTrigger(this, game.players);
                }
                break;
            case 7:
                stateSwitch:
                switch (this.state) {
                    // Walk for 8 ticks. Horizontal directions alternate sprites 0 and 1, and
                    // vertical ones hold sprite 2. One offset serves the whole walk.
                    case 4:
                        this.facingRight = false;
                        switch (this.dir) {
                            case 0:
                                this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2, 2, 2};
                                this.gotoOffsets = new byte[][]{{1}, {2}};
                                this.move(0, -this.speed);
                                break;
                            case 1:
                                this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2, 2, 2};
                                this.gotoOffsets = new byte[][]{{1}, {2}};
                                this.move(0, this.speed);
                                break;
                            case 2:
                                this.frameSeq = new byte[]{0, 1, 0, 1, 0, 1, 0, 1};
                                this.gotoOffsets = new byte[][]{{-3}, {0}};
                                this.move(-this.speed, 0);
                                break;
                            case 3:
                                this.frameSeq = new byte[]{0, 1, 0, 1, 0, 1, 0, 1};
                                this.gotoOffsets = new byte[][]{{-3}, {0}};
                                this.move(this.speed, 0);
                        }

                        // The offset and sprite are applied after move(), so drawX and drawY
                        // follow the moved position.
                        this.drawX = this.x + this.gotoOffsets[0][0];
                        this.drawY = this.y + this.gotoOffsets[1][0];
                        this.spriteFrame = this.frameSeq[this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 5:
                    case 14:
                        this.facingRight = false;
                        switch (this.dir) {
                            case 0:
                            case 1:
                                this.spriteFrame = 2;
                                this.gotoOffsets = new byte[][]{{1}, {2}};
                                break;
                            case 2:
                            case 3:
                                this.spriteFrame = 0;
                                this.gotoOffsets = new byte[][]{{0}, {-3}};
                        }

                        this.drawX = this.x + this.gotoOffsets[0][0];
                        this.drawY = this.y + this.gotoOffsets[1][0];
                        break;
                    // An 8-frame sequence that ends by writing the final position into the first
                    // npc slot of the map scene and entering state 7. draw() skips type 7 in state
                    // 7.
                    case 6:
                        this.frameSeq = new byte[]{0, 7, 8, 8, 6, 6, 6, 6};
                        this.gotoOffsets = new byte[][]{{-3, 4, 0, 1, -3, -3, -3, -3}, {0, -7, -15, -11, -7, 0, -1, 0}};
                        if (this.frame == 3) {
                            this.facingRight = true;
                        } else {
                            this.facingRight = false;
                        }

                        this.spriteFrame = this.frameSeq[this.frame];
                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y + this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            MapScene.npcs[0][0] = this.x;
                            MapScene.npcs[0][1] = this.y;
                            this.setState((byte) 7);
                        }
                        break;
                    // Charge in 16 frames. Effects spawn on frames 1 and 7 behind the actor, and
                    // from frame 8 it moves four times its speed per tick. At speed 2 that is 8 px
                    // per tick for 8 ticks, 64 pixels if unblocked.
                    case 8:
                        this.facingRight = false;
                        switch (this.dir) {
                            case 0:
                                this.frameSeq = new byte[]{2, 5, 2, 2, 2, 2, 2, 5, 2, 2, 2, 2, 2, 2, 2, 2};
                                this.gotoOffsets = new byte[][]{{1}, {2}};
                                if (this.frame == 1 || this.frame == 7) {
                                    GameWorld.addSpriteEffect(this.x + 1, this.y + 16, 16, 0);
                                    GameWorld.addSpriteEffect(this.x + 19, this.y + 16, 16, 0);
                                }

                                if (this.frame >= 8) {
                                    this.move(0, -this.speed * 4);
                                }
                                break;
                            case 1:
                                this.frameSeq = new byte[]{2, 5, 2, 2, 2, 2, 2, 5, 2, 2, 2, 2, 2, 2, 2, 2};
                                this.gotoOffsets = new byte[][]{{1}, {2}};
                                if (this.frame == 1 || this.frame == 7) {
                                    GameWorld.addSpriteEffect(this.x + 1, this.y - 38, 16, 0);
                                    GameWorld.addSpriteEffect(this.x + 19, this.y - 38, 16, 0);
                                }

                                if (this.frame >= 8) {
                                    this.move(0, this.speed * 4);
                                }
                                break;
                            case 2:
                                this.frameSeq = new byte[]{0, 4, 0, 0, 0, 0, 0, 4, 0, 1, 0, 1, 0, 1, 0, 1};
                                this.gotoOffsets = new byte[][]{{-3}, {0}};
                                if (this.frame == 1 || this.frame == 7) {
                                    GameWorld.addSpriteEffect(this.x + 38, this.y - 18, 16, 0);
                                    GameWorld.addSpriteEffect(this.x + 38, this.y - 3, 16, 0);
                                }

                                if (this.frame >= 8) {
                                    this.move(-this.speed * 4, 0);
                                }
                                break;
                            case 3:
                                this.frameSeq = new byte[]{0, 4, 0, 0, 0, 0, 0, 4, 0, 1, 0, 1, 0, 1, 0, 1};
                                this.gotoOffsets = new byte[][]{{-3}, {0}};
                                if (this.frame == 1 || this.frame == 7) {
                                    GameWorld.addSpriteEffect(this.x - 18, this.y - 17, 16, 0);
                                    GameWorld.addSpriteEffect(this.x - 18, this.y - 2, 16, 0);
                                }

                                if (this.frame >= 8) {
                                    this.move(this.speed * 4, 0);
                                }
                        }

                        this.drawX = this.x + this.gotoOffsets[0][0];
                        this.drawY = this.y + this.gotoOffsets[1][0];
                        this.spriteFrame = this.frameSeq[this.frame];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 5);
                        }
                        break;
                    // Turn animation from previousDirection to dir. updateCharge enters state 87
                    // only when the two differ, so no inner case handles equal values. Each turn
                    // lasts six frames, then resets dir and stands.
                    case 87:
                        switch (this.dir) {
                            case 0:
                                switch (this.previousDirection) {
                                    case 1:
                                        this.facingRight = false;
                                        this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2};
                                        this.gotoOffsets = new byte[][]{{1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2}};
                                        break;
                                    case 2:
                                        this.frameSeq = new byte[]{0, 1, 3, 3, 2, 2};
                                        this.gotoOffsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                                        // Turns through the side sprite briefly mirror it on
                                        // frames 2 and 3.
                                        if (this.frame != 2 && this.frame != 3) {
                                            this.facingRight = false;
                                        } else {
                                            this.facingRight = true;
                                        }
                                        break;
                                    case 3:
                                        this.facingRight = false;
                                        this.frameSeq = new byte[]{0, 1, 3, 3, 2, 2};
                                        this.gotoOffsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                                }

                                this.spriteFrame = this.frameSeq[this.frame];
                                this.drawX = this.x + this.gotoOffsets[0][this.frame];
                                this.drawY = this.y + this.gotoOffsets[1][this.frame];
                                ++this.frame;
                                if (this.frame >= this.frameSeq.length) {
                                    this.dir = 0;
                                    this.setState((byte) 5);
                                }
                                break stateSwitch;
                            case 1:
                                switch (this.previousDirection) {
                                    case 0:
                                        this.facingRight = false;
                                        this.frameSeq = new byte[]{2, 2, 2, 2, 2, 2};
                                        this.gotoOffsets = new byte[][]{{1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2}};
                                        break;
                                    case 2:
                                        this.frameSeq = new byte[]{0, 1, 3, 3, 2, 2};
                                        this.gotoOffsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                                        break;
                                    case 3:
                                        this.facingRight = false;
                                        this.frameSeq = new byte[]{0, 1, 3, 3, 2, 2};
                                        this.gotoOffsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                                        if (this.frame != 2 && this.frame != 3) {
                                            this.facingRight = false;
                                        } else {
                                            this.facingRight = true;
                                        }
                                }

                                this.spriteFrame = this.frameSeq[this.frame];
                                this.drawX = this.x + this.gotoOffsets[0][this.frame];
                                this.drawY = this.y + this.gotoOffsets[1][this.frame];
                                ++this.frame;
                                if (this.frame >= this.frameSeq.length) {
                                    this.dir = 1;
                                    this.setState((byte) 5);
                                }
                                break stateSwitch;
                            case 2:
                                switch (this.previousDirection) {
                                    case 0:
                                        this.frameSeq = new byte[]{2, 2, 3, 3, 0, 0};
                                        this.gotoOffsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                                        break;
                                    case 1:
                                        this.frameSeq = new byte[]{2, 2, 3, 3, 0, 1};
                                        this.gotoOffsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                                        if (this.frame != 2 && this.frame != 3) {
                                            this.facingRight = false;
                                        } else {
                                            this.facingRight = true;
                                        }
                                        break;
                                    case 3:
                                        this.facingRight = false;
                                        this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0};
                                        this.gotoOffsets = new byte[][]{{-3, -3, -3, -3, -3, -3}, {0, 0, 0, 0, 0, 0}};
                                }

                                this.spriteFrame = this.frameSeq[this.frame];
                                this.drawX = this.x + this.gotoOffsets[0][this.frame];
                                this.drawY = this.y + this.gotoOffsets[1][this.frame];
                                ++this.frame;
                                if (this.frame >= this.frameSeq.length) {
                                    this.dir = 2;
                                    this.setState((byte) 5);
                                }
                                break stateSwitch;
                            case 3:
                                switch (this.previousDirection) {
                                    case 0:
                                        this.frameSeq = new byte[]{2, 2, 3, 3, 0, 0};
                                        this.gotoOffsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                                        if (this.frame != 2 && this.frame != 3) {
                                            this.facingRight = false;
                                        } else {
                                            this.facingRight = true;
                                        }
                                        break;
                                    case 1:
                                        this.frameSeq = new byte[]{2, 2, 3, 3, 0, 1};
                                        this.gotoOffsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                                        break;
                                    case 2:
                                        this.facingRight = false;
                                        this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0};
                                        this.gotoOffsets = new byte[][]{{-3, -3, -3, -3, -3, -3}, {0, 0, 0, 0, 0, 0}};
                                }

                                this.spriteFrame = this.frameSeq[this.frame];
                                this.drawX = this.x + this.gotoOffsets[0][this.frame];
                                this.drawY = this.y + this.gotoOffsets[1][this.frame];
                                ++this.frame;
                                if (this.frame >= this.frameSeq.length) {
                                    this.dir = 3;
                                    this.setState((byte) 5);
                                }
                                break stateSwitch;
                            default:
                                break stateSwitch;
                        }
                    default:
                        break;
                }

                if (!game.sceneActive) {
                    this.updateCharge(this, game.players);
                }
                break;
            case 8:
                // While the boss is in neither state 7 nor state 17, entities[0][3] in the map
                // scene is set to 1 on every tick; otherwise it is cleared.
                MapScene.entities[0][3] = this.state != 7 && this.state != 17 ? (short) 1 : (short) 0;
                switch (this.state) {
                    case 5:
                        this.frameSeq = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 0, 0, 4, 4};
                        this.gotoOffsets = new byte[][]{{-64}, {0}};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.drawX = this.x + this.gotoOffsets[0][0];
                        this.drawY = this.y - this.gotoOffsets[1][0];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            // After its 12-frame idle, the boss attacks unless a scene is active,
                            // in which case it idles again.
                            if (!game.sceneActive) {
                                this.setState((byte) 8);
                            } else {
                                this.setState((byte) 5);
                            }
                        }
                        break typeSwitch;
                    // Death over 19 frames. The screen shakes on frame 1, single explosions go off
                    // on frames 5, 7, 9, 11 and 13, and all five repeat on frame 17. Frame then
                    // holds at 18, where draw() skips the boss.
                    case 7:
                        this.spriteFrame = 37;
                        this.gotoOffsets = new byte[][]{{-68, -69, -67, -69, -67, -68, -68, -68, -68, -68, -68, -68, -68, -68, -68, -68, -68, -68, -68}, {0}};
                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y - this.gotoOffsets[1][0];
                        if (this.frame == 1) {
                            GameWorld.shakeTimer = 20;
                            MapScene.entities[0][3] = 0;
                        }

                        if (this.frame == 5 || this.frame == 17) {
                            GameWorld.addSpriteEffect(this.x - 50, this.y - 12, 7, 0);
                        }

                        if (this.frame == 7 || this.frame == 17) {
                            GameWorld.addSpriteEffect(this.x - 21, this.y - 21, 7, 0);
                        }

                        if (this.frame == 9 || this.frame == 17) {
                            GameWorld.addSpriteEffect(this.x + 15, this.y - 63, 7, 0);
                        }

                        if (this.frame == 11 || this.frame == 17) {
                            GameWorld.addSpriteEffect(this.x + 67, this.y - 20, 7, 0);
                        }

                        if (this.frame == 13 || this.frame == 17) {
                            GameWorld.addSpriteEffect(this.x + 22, this.y - 15, 7, 0);
                        }

                        ++this.frame;
                        // The offset table, not frameSeq, sets the length here, because death
                        // shows a single sprite.
                        if (this.frame >= this.gotoOffsets[0].length) {
                            this.frame = this.gotoOffsets[0].length - 1;
                        }
                        break typeSwitch;
                    // Shot attack over 14 frames. Effects appear on frames 1 and 4 as a wind-up,
                    // the shot is fired on frame 8, and the boss returns to idle.
                    case 8:
                        this.frameSeq = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 5, 5, 5, 5};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.drawX = this.x - 64;
                        this.drawY = this.y;
                        if (this.frame == 1 || this.frame == 4) {
                            GameWorld.addSpriteEffect(this.x + 10, this.y - 58, 6, 0);
                        }

                        if (this.frame == 8) {
                            int playerX = game.players[GameWorld.activeSlot].x;
                            int playerY = game.players[GameWorld.activeSlot].y;
                            // The shot starts at (x + 2, y - 50), and slope scales the x gap
                            // by 8 over the y gap from that point. Example: a player 42 right of
                            // and 50 below x/y gives 40 * 8 / 100 = 3 after truncation. A player
                            // level with that point counts as 1 px below it.
                            int gapY = playerY - this.y + 50;
                            int slope = (playerX - this.x - 2) * 8 / (gapY == 0 ? 1 : gapY);
                            game.addEffect(this.x + 2, this.y - 50, 11, false, 8, 22, slope, 0, 0);
                        }

                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 5);
                        }
                        break typeSwitch;
                    // Emerges over five ticks. The y offsets rise from -128 to -11, the screen
                    // shakes on frame 1, and then it plays state 18.
                    case 14:
                        this.spriteFrame = 38;
                        this.gotoOffsets = new byte[][]{{-7}, {-128, -100, -70, -35, -11}};
                        this.drawX = this.x - 68;
                        this.drawY = this.y;
                        if (this.frame == 1) {
                            GameWorld.shakeTimer = 5;
                        }

                        // In state 14 the sprite region is drawn here in tick, not in draw().
                        // draw() still calls drawBossFrame for this state.
                        game.spawnEffect(this.x, this.y, 32, 16, 0, 29);
                        SpriteRenderer.drawRegion(10, this.x + this.gotoOffsets[0][0], this.y + this.gotoOffsets[1][this.frame], 0, 0, 52, 66, 36, (byte) 0, this.y + 29);
                        ++this.frame;
                        if (this.frame >= this.gotoOffsets[1].length) {
                            this.frame = 0;
                            this.setState((byte) 18);
                        }
                        break typeSwitch;
                    case 17:
                        this.spriteFrame = 38;
                        this.drawX = this.x - 68;
                        this.drawY = this.y;
                        // This waits until the active player's 16 by 8 box overlaps the area at
                        // x + 1, y + 32 (30 by 16). Then state 14 runs.
                        if (SpriteRenderer.rectsOverlap(this.x + 1, this.y + 32, 30, 16, game.players[GameWorld.activeSlot].x, game.players[GameWorld.activeSlot].y, 16, 8)) {
                            this.setState((byte) 14);
                        }
                        break typeSwitch;
                    // Settle animation of 17 frames, then idle and attack as usual.
                    case 18:
                        this.frameSeq = new byte[]{37, 37, 37, 37, 37, 36, 36, 35, 35, 34, 34, 33, 33, 32, 32, 0, 0};
                        this.gotoOffsets = new byte[][]{{-64, -65, -63, -65, -64, -68, -68, -66, -66, -64, -64, -64, -64, -64, -64, -64, -64}, {0}};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y - this.gotoOffsets[1][0];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 5);
                        }
                        break typeSwitch;
                    // States 25 to 28 are form changes. 25 leads to the loop of 29 and 32, and 26
                    // to the loop of 30 and 33. 27 and 28 go through the 60-tick hold in 31, then
                    // back to 18 and idle.
                    case 25:
                        this.frameSeq = new byte[]{0, 6, 0, 6, 0, 7, 8, 9, 10, 11};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.drawX = this.x - 64;
                        this.drawY = this.y;
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 29);
                        }
                        break typeSwitch;
                    case 26:
                        this.frameSeq = new byte[]{0, 12, 0, 12, 0, 13, 14, 15, 16, 17};
                        this.gotoOffsets = new byte[][]{{-64, -64, -64, -64, -64, -64, -64, -64, -66, -67}, {0}};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y - this.gotoOffsets[1][0];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 30);
                        }
                        break typeSwitch;
                    case 27:
                        this.frameSeq = new byte[]{17, 25, 17, 25, 17, 26, 27, 28, 29, 30, 31, 37};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.gotoOffsets = new byte[][]{{-67, -67, -67, -67, -67, -67, -67, -67, -67, -67, -67, -68}, {0}};
                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y - this.gotoOffsets[1][0];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 31);
                        }
                        break typeSwitch;
                    case 28:
                        this.frameSeq = new byte[]{11, 18, 11, 18, 11, 19, 20, 21, 22, 23, 24, 37};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.gotoOffsets = new byte[][]{{-64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -68}, {0}};
                        this.drawX = this.x + this.gotoOffsets[0][this.frame];
                        this.drawY = this.y - this.gotoOffsets[1][0];
                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 31);
                        }
                        break typeSwitch;
                    // Waits 20 ticks, then fires through state 32, which returns here. The two
                    // states repeat until other code changes the state.
                    case 29:
                        this.spriteFrame = 11;
                        this.drawX = this.x - 64;
                        this.drawY = this.y;
                        ++this.frame;
                        if (this.frame >= 20) {
                            this.setState((byte) 32);
                        }
                        break typeSwitch;
                    case 30:
                        this.spriteFrame = 17;
                        this.drawX = this.x - 68;
                        this.drawY = this.y;
                        ++this.frame;
                        if (this.frame >= 20) {
                            this.setState((byte) 33);
                        }
                        break typeSwitch;
                    // A 60-tick hold before the settle animation.
                    case 31:
                        this.spriteFrame = 37;
                        this.drawX = this.x - 68;
                        this.drawY = this.y;
                        ++this.frame;
                        if (this.frame >= 60) {
                            this.setState((byte) 18);
                        }
                        break typeSwitch;
                    // Shot for the form reached through state 25, fired from the lower point y -
                    // 43. It returns to the 20-tick wait in state 29.
                    case 32:
                        this.frameSeq = new byte[]{11, 11, 11, 11, 11, 11, 11, 11, 39, 39, 39, 39, 39, 39};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.drawX = this.x - 64;
                        this.drawY = this.y;
                        if (this.frame == 1 || this.frame == 4) {
                            GameWorld.addSpriteEffect(this.x + 10, this.y - 51, 6, 0);
                        }

                        if (this.frame == 8) {
                            int playerX = game.players[GameWorld.activeSlot].x;
                            int playerY = game.players[GameWorld.activeSlot].y;
                            // Same aim rule as state 8, with the shot starting at y - 43
                            // instead of y - 50.
                            int gapY = playerY - this.y + 43;
                            int slope = (playerX - this.x - 2) * 8 / (gapY == 0 ? 1 : gapY);
                            game.addEffect(this.x + 2, this.y - 43, 11, false, 8, 22, slope, 0, 0);
                        }

                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 29);
                        }
                        break typeSwitch;
                    // Same shot as state 32 for the form reached through state 26. It returns to
                    // state 30.
                    case 33:
                        this.frameSeq = new byte[]{17, 17, 17, 17, 17, 17, 17, 17, 40, 40, 40, 40, 40, 40};
                        this.spriteFrame = this.frameSeq[this.frame];
                        this.drawX = this.x - 67;
                        this.drawY = this.y;
                        if (this.frame == 1 || this.frame == 4) {
                            GameWorld.addSpriteEffect(this.x + 10, this.y - 51, 6, 0);
                        }

                        if (this.frame == 8) {
                            int playerX = game.players[GameWorld.activeSlot].x;
                            int playerY = game.players[GameWorld.activeSlot].y;
                            int gapY = playerY - this.y + 43;
                            int slope = (playerX - this.x - 2) * 8 / (gapY == 0 ? 1 : gapY);
                            game.addEffect(this.x + 2, this.y - 43, 11, false, 8, 22, slope, 0, 0);
                        }

                        ++this.frame;
                        if (this.frame >= this.frameSeq.length) {
                            this.setState((byte) 30);
                        }
                        break typeSwitch;
                    default:
                        break typeSwitch;
                }
            case 10:
                switch (this.state) {
                    case 7:
                        // Death marks the spot with an effect on frame 1 and requests scene 15.
                        // Frame then holds at 2, so both happen once.
                        if (this.frame == 1) {
                            GameWorld.addSpriteEffect(this.x - 14, this.y - 55, 7, 0);
                            game.nextScene = 15;
                            game.sceneActive = true;
                        }

                        ++this.frame;
                        if (this.frame >= 3) {
                            this.frame = 2;
                        }
                        break typeSwitch;
                    case 8:
                        short[] dropY = {192, 208, 224, 240, 256, 240, 224, 208};
                        // One effect every 10 ticks at x 240, stepping y down and back up through
                        // dropY. Example: frame 30 drops at dropY[3] = 240. A loop lasts 80 ticks,
                        // and after three loops the hand enters state 87 and requests scene 15.
                        if (this.frame % 10 == 0) {
                            game.addEffect(240, dropY[this.frame / 10], 94, true, 0, 16, 16, 0, 0);
                        }

                        ++this.frame;
                        if (this.frame >= dropY.length * 10) {
                            ++this.loopCount;
                            if (this.loopCount >= 3) {
                                this.setState((byte) 87);
                                this.loopCount = 0;
                                game.nextScene = 15;
                                game.sceneActive = true;
                            } else {
                                this.frame = 0;
                            }
                        }
                        break typeSwitch;
                    default:
                        break typeSwitch;
                }
            case 11:
                switch (this.state) {
                    case 7:
                        // Same death as type 10, with the effect 110 px to the right of x.
                        if (this.frame == 1) {
                            GameWorld.addSpriteEffect(this.x + 110, this.y - 55, 7, 0);
                            game.nextScene = 15;
                            game.sceneActive = true;
                        }

                        ++this.frame;
                        if (this.frame >= 3) {
                            this.frame = 2;
                        }
                        break typeSwitch;
                    case 8:
                        // A 25-point path at fixed map positions with x and y in separate rows.
                        // One effect is dropped every 6 ticks, so a loop takes 150 ticks, and two
                        // loops end in state 87 and scene 15.
                        short[][] dropPath = {{432, 448, 464, 480, 496, 496, 496, 496, 496, 480, 464, 448, 432, 432, 432, 432, 448, 464, 480, 480, 480, 464, 448, 448, 464}, {192, 192, 192, 192, 192, 208, 224, 240, 256, 256, 256, 256, 256, 240, 224, 208, 208, 208, 208, 224, 240, 240, 240, 224, 224}};
                        if (this.frame % 6 == 0) {
                            game.addEffect(dropPath[0][this.frame / 6], dropPath[1][this.frame / 6], 63, true, 0, 16, 16, 0, 0);
                        }

                        ++this.frame;
                        if (this.frame >= dropPath[0].length * 6) {
                            ++this.loopCount;
                            if (this.loopCount >= 2) {
                                this.setState((byte) 87);
                                this.loopCount = 0;
                                game.nextScene = 15;
                                game.sceneActive = true;
                            } else {
                                this.frame = 0;
                            }
                        }
                        break typeSwitch;
                    default:
                        break typeSwitch;
                }
            case 12:
                switch (this.state) {
                    case 2:
                        // For type 12, drawX and drawY are offsets that drawGolemBody adds to the
                        // two halves, not screen positions. Over 7 ticks this slides the halves 16
                        // pixels apart.
                        this.gotoOffsets = new byte[][]{{0, -1, -3, -5, -8, -11, -16}, {0, 1, 3, 5, 8, 11, 16}};
                        this.drawX = this.gotoOffsets[0][this.frame];
                        this.drawY = this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.gotoOffsets[0].length) {
                            this.setState((byte) 8);
                        }
                        break typeSwitch;
                    // Closes the halves from 16 apart back to 0 over 7 ticks. It then picks new
                    // banner positions, enters state 87 and requests scene 15.
                    case 3:
                        this.gotoOffsets = new byte[][]{{-16, -11, -8, -5, -3, -1, 0}, {16, 11, 8, 5, 3, 1, 0}};
                        this.drawX = this.gotoOffsets[0][this.frame];
                        this.drawY = this.gotoOffsets[1][this.frame];
                        ++this.frame;
                        if (this.frame >= this.gotoOffsets[0].length) {
                            this.bannerX = this.bannerPositions[1][game.randomInt(9)];
                            this.bannerY = this.bannerPositions[0][game.randomInt(4)];
                            this.setState((byte) 87);
                            game.nextScene = 15;
                            game.sceneActive = true;
                        }
                        break typeSwitch;
                    // Three explosions across the body on frames 1, 3 and 5. The last one also
                    // requests scene 15, and frame then holds at 7.
                    case 7:
                        if (this.frame == 1) {
                            GameWorld.addSpriteEffect(this.x + 25, this.y - 9, 7, 0);
                        }

                        if (this.frame == 3) {
                            GameWorld.addSpriteEffect(this.x + 48, this.y - 15, 7, 0);
                        }

                        if (this.frame == 5) {
                            GameWorld.addSpriteEffect(this.x + 68, this.y - 9, 7, 0);
                            game.nextScene = 15;
                            game.sceneActive = true;
                        }

                        ++this.frame;
                        if (this.frame >= 8) {
                            this.frame = 7;
                        }
                        break typeSwitch;
                    // Holds the halves 16 pixels apart, with effects on frames 1 and 5 and an
                    // attack effect on frame 10. Each loop is 50 ticks, and after two loops the
                    // body closes through state 3.
                    case 8:
                        this.drawX = -16;
                        this.drawY = 16;
                        if (this.frame == 1 || this.frame == 5) {
                            GameWorld.addSpriteEffect(this.x + 48, this.y - 11, 18, 0);
                        }

                        if (this.frame == 10) {
                            game.addEffect(this.x + 48, this.y, 105, false, 4, 20, 20, 0, 0);
                        }

                        ++this.frame;
                        if (this.frame >= 50) {
                            ++this.loopCount;
                            if (this.loopCount >= 2) {
                                this.setState((byte) 3);
                                this.loopCount = 0;
                            } else {
                                this.frame = 0;
                            }
                        }
                        break typeSwitch;
                    default:
                        break typeSwitch;
                }
            case 13:
                switch (this.state) {
                    case 4:
                        // Type 13 uses targetX as a vertical step. y moves by targetX every
                        // tick unless MapScene.alertActive is set.
                        if (!MapScene.alertActive) {
                            this.y += this.targetX;
                            ++this.frame;
                            if (this.frame >= 8) {
                                this.frame = 0;
                            }
                        }
                        break typeSwitch;
                    default:
                        break typeSwitch;
                }
        }

    }

    /**
     * Draws three marks around the head that bob 0, -1, -2, -1 pixels over a four-call cycle.
     * clipOrder index 3 points at a rectangle equal to clip 1, so the frames run 0, 1, 2, 1.
     */
    public void drawHeadMarks(int x, int y) {
        byte[][] clips = new byte[][]{{0, 0, 5, 9}, {5, 0, 5, 9}, {10, 0, 5, 9}, {5, 0, 5, 9}};
        byte[] clipOrder = new byte[]{0, 1, 2, 3};
        byte[] bob = new byte[]{0, -1, -2, -1};
        SpriteRenderer.drawClipBytes(31, x - 7, y - 25 + bob[this.headMarkPhase], clips[clipOrder[this.headMarkPhase]], 36, (byte) 0, y + 31);
        SpriteRenderer.drawClipBytes(31, x + 6, y - 40 + bob[this.headMarkPhase], clips[clipOrder[this.headMarkPhase]], 36, (byte) 0, y + 31);
        SpriteRenderer.drawClipBytes(31, x + 18, y - 25 + bob[this.headMarkPhase], clips[clipOrder[this.headMarkPhase]], 36, (byte) 0, y + 31);
        // The phase advances once per call, so the bob speed follows the draw rate, not tick().
        this.headMarkPhase = (byte) (this.headMarkPhase >= 3 ? 0 : this.headMarkPhase + 1);
    }

    /**
     * Cycles three clips three times for nine calls in all. Type 0's attack calls it on frames 5
     * to 13, which is exactly nine calls, so each attack plays one full cycle and the phase ends
     * back at 0.
     */
    public void drawSplash(int x, int y) {
        byte[][] clips = new byte[][]{{0, 0, 27, 17}, {31, 3, 34, 23}, {0, 18, 31, 21}};
        byte[] clipOrder = new byte[]{0, 1, 2, 0, 1, 2, 0, 1, 2};
        byte[][] offsets = new byte[][]{{-6, -38}, {-9, -35}, {-8, -36}, {-6, -38}, {-9, -35}, {-8, -36}, {-6, -38}, {-9, -35}, {-8, -36}};
        SpriteRenderer.drawClipBytes(35, x + offsets[this.splashPhase][0], y + offsets[this.splashPhase][1], clips[clipOrder[this.splashPhase]], 36, (byte) 0, y + 31);
        ++this.splashPhase;
        if (this.splashPhase >= clipOrder.length) {
            this.splashPhase = 0;
        }

    }

    /**
     * Draws the attack column for type 0 from image 75 over six calls. Each call narrows the
     * shaft, with clip widths 26, 22, 12, 10, 6 and 2, while its x offset shifts. It also draws
     * eight splashes and a mirrored base pair. The attack calls it on frames 15 to 20, six calls,
     * so the phase wraps to 0 at the end.
     */
    public void drawColumn(int x, int y) {
        byte[][] clips = new byte[][]{{0, 0, 55, 35}, {55, 0, 26, 16}, {76, 17, 22, 16}, {85, 0, 12, 16}, {55, 17, 10, 16}, {66, 17, 6, 16}, {73, 17, 2, 16}, {0, 35, 21, 27}, {23, 35, 7, 14}, {31, 35, 23, 20}, {55, 34, 23, 18}, {22, 55, 23, 19}, {45, 57, 23, 18}, {79, 36, 23, 14}, {76, 60, 19, 6}, {0, 0, 0, 0}};
        byte[] columnClips = new byte[]{1, 2, 3, 4, 5, 6};
        byte[] columnOffsets = new byte[]{-5, -3, 2, 3, 5, 7};
        byte[] splashClips = new byte[]{9, 10, 11, 12, 13, 14};
        byte[] baseClips = new byte[]{7, 8, 15, 15, 15, 15};
        byte[][] splashOffsets = new byte[][]{{-18, 6}, {-18, 6}, {-18, 7}, {-18, 6}, {-18, 6}, {-20, 2}};
        byte[][] baseOffsets = new byte[][]{{-26, 1}, {-22, -6}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};

        int i;
        // The shaft is eight 16-pixel segments stacked upward: y, y - 16, down to y - 112.
        for (i = 0; i < 8; ++i) {
            SpriteRenderer.drawClipBytes(75, x + columnOffsets[this.columnPhase], y - i * 16, clips[columnClips[this.columnPhase]], 36, (byte) 0, y + 31);
        }

        // Eight splash copies around the base. The first five use depth y + 32 and the last three
        // y + 28, so the upper splashes sort behind the lower ones.
        SpriteRenderer.drawClipBytes(75, x + splashOffsets[this.columnPhase][0] - 8, y + splashOffsets[this.columnPhase][1] + 5, clips[splashClips[this.columnPhase]], 36, (byte) 0, y + 32);
        SpriteRenderer.drawClipBytes(75, x + splashOffsets[this.columnPhase][0] + 15, y + splashOffsets[this.columnPhase][1] + 10, clips[splashClips[this.columnPhase]], 36, (byte) 0, y + 32);
        SpriteRenderer.drawClipBytes(75, x + splashOffsets[this.columnPhase][0] - 15, y + splashOffsets[this.columnPhase][1] - 12, clips[splashClips[this.columnPhase]], 36, (byte) 0, y + 32);
        SpriteRenderer.drawClipBytes(75, x + splashOffsets[this.columnPhase][0] + 8 + 29, y + splashOffsets[this.columnPhase][1] + 5, clips[splashClips[this.columnPhase]], 36, (byte) 0, y + 32);
        SpriteRenderer.drawClipBytes(75, x + splashOffsets[this.columnPhase][0] + 15 + 29, y + splashOffsets[this.columnPhase][1] - 12, clips[splashClips[this.columnPhase]], 36, (byte) 0, y + 32);
        SpriteRenderer.drawClipBytes(75, x + splashOffsets[this.columnPhase][0] - 8, y + splashOffsets[this.columnPhase][1] - 23 - 5, clips[splashClips[this.columnPhase]], 36, (byte) 0, y + 28);
        SpriteRenderer.drawClipBytes(75, x + splashOffsets[this.columnPhase][0] + 15, y + splashOffsets[this.columnPhase][1] - 23 - 10, clips[splashClips[this.columnPhase]], 36, (byte) 0, y + 28);
        SpriteRenderer.drawClipBytes(75, x + splashOffsets[this.columnPhase][0] + 8 + 29, y + splashOffsets[this.columnPhase][1] - 23 - 5, clips[splashClips[this.columnPhase]], 36, (byte) 0, y + 28);
        // The base pair is drawn as a left piece and a flipped copy 21 px to its right. From phase
        // 2 on it uses clip 15, a zero-size rectangle.
        SpriteRenderer.drawClipBytes(75, x + baseOffsets[this.columnPhase][0], y + baseOffsets[this.columnPhase][1], clips[baseClips[this.columnPhase]], 36, (byte) 0, y + 29);
        SpriteRenderer.drawClipBytes(75, x + baseOffsets[this.columnPhase][0] + 21, y + baseOffsets[this.columnPhase][1], clips[baseClips[this.columnPhase]], 36, (byte) 1, y + 29);
        ++this.columnPhase;
        if (this.columnPhase >= columnClips.length) {
            this.columnPhase = 0;
        }

    }

    /**
     * Renders from the drawX, drawY, spriteFrame and facingRight values left by the last tick().
     * The last argument of each draw call sets depth, and most types use y + 30, so lower actors
     * sort in front.
     */
    public void draw() {
        this.updateBounds(this.spriteFrame);
        // State 14 moves both the shadow and the depth down by 56 pixels. Example: at y 100, state
        // 14 gives 156 for both, otherwise depth 130 and a shadow value of 25.
        if (this.state == 14) {
            this.drawBaseY = this.y + 56;
            this.shadowY = this.y + 56;
        } else {
            this.drawBaseY = this.y + 30;
            this.shadowY = 25;
        }

        switch (this.type) {
            case 0:
                // Frame 8 of death is where tick() stops the animation, so a dead type 0 or 1
                // vanishes after its spin.
                if (this.state != 7 || this.frame != 8) {
                    this.drawGuardFrame(this.drawX, this.drawY, this.spriteFrame, !this.facingRight, this.y + 30);
                    this.drawHeadMarks(this.x, this.y);
                    game.spawnEffect(this.x, this.y, 16, 8, 0, 30);
                }

                // The attack frame count from tick() selects the effect: splashes on frames 5 to
                // 13, a single ground region on frame 14, then the column on frames 15 to 20.
                if (this.state == 8 && this.frame >= 5 && this.frame <= 13) {
                    this.drawSplash(this.x, this.y);
                }

                if (this.state == 8 && this.frame == 14) {
                    SpriteRenderer.drawRegion(75, this.x - 19, this.y + 3, 0, 0, 55, 35, 36, (byte) 0, this.y + 31);
                }

                if (this.state == 8 && this.frame >= 15) {
                    this.drawColumn(this.x, this.y);
                }
                break;
            case 1:
                if (this.state != 7 || this.frame != 8) {
                    game.spawnEffect(this.x, this.y, 16, 8, 0, 30);
                    this.drawGuardFrame(this.drawX, this.drawY, this.spriteFrame, !this.facingRight, this.y + 30);
                    break;
                }
                break;
            case 2:
                // Type 2 is invisible while teleporting (24) and when dead.
                if (this.state == 24 || this.state == 7) {
                    break;
                }

                // The shadow is skipped on the first frame of vanishing and on the first four
                // frames of appearing.
                if ((this.state != 3 || this.frame <= 0) && (this.state != 2 || this.frame >= 4)) {
                    game.spawnEffect(this.x - 8, this.y, 32, 12, 0, this.shadowY);
                }

                this.drawType2Frame(this.drawX, this.drawY, this.spriteFrame, !this.facingRight, this.drawBaseY);
                break;
            case 3:
            case 9:
            default:
                break;
            case 4:
                // Type 4 draws one clip from image 60 at x and y, flipped when not facing right.
                // drawX and drawY are not used.
                SpriteRenderer.drawClip(60, this.x, this.y, spriteClips[4][this.spriteFrame], 36, this.facingRight ? (byte) 0 : (byte) 1, this.y + 29);
                break;
            case 5:
                game.spawnEffect(this.x, this.y, 16, 8, 0, 25);
                SpriteRenderer.drawImage(9, this.x - 5, this.y, 36, (byte) 0, 25);
                break;
            case 6:
                game.spawnEffect(this.x - 3, this.y, 22, 10, 0, this.shadowY);
                this.drawType6Frame(this.drawX, this.drawY, this.spriteFrame, !this.facingRight, this.drawBaseY);
                break;
            case 7:
                if (this.state != 7) {
                    this.drawType7Frame(this.drawX, this.drawY, this.spriteFrame, !this.facingRight, this.drawBaseY);
                }
                break;
            case 8:
                // Frame 18 is where death holds, so the boss disappears after its death sequence.
                if (this.state == 7 && this.frame == 18) {
                    break;
                }

                if (this.state != 17 && this.state != 14) {
                    game.spawnEffect(this.x, this.y, 32, 16, 0, 30);
                }

                // Unlike the other types, the boss passes facingRight itself as the mirrored flag,
                // not its negation.
                this.drawBossFrame(this.drawX, this.drawY, this.spriteFrame, this.facingRight, this.y + 30);
                break;
            case 10:
                this.drawLeftHand(this.x, this.y);
                break;
            case 11:
                this.drawRightHand(this.x, this.y);
                break;
            // The health bar is drawn with the body. The banner is drawn last, and for state 5
            // drawing it also advances the banner animation.
            case 12:
                this.drawHealthBar();
                this.drawGolemBody(this.x, this.y);
                this.drawBannerBar(this.x, this.y);
                break;
            case 13:
                this.drawSideParts(this.x, this.y);
        }

    }

    /**
     * Draws type 13's body in states 4 and 5 only. Other states draw nothing.
     */
    private void drawSideParts(int x, int y) {
        switch (this.state) {
            case 4:
                this.drawBodyParts(x, y);
                // Frame cycles 0 to 7 while tick() moves the actor, so this flashes on frames 0,
                // 1, 4 and 5: two ticks on, two off. It stops while the map's alertActive flag
                // freezes frame.
                if (this.frame % 4 <= 1) {
                    SpriteRenderer.drawImage(51, x, y, 36, (byte) 0, y + 25);
                    SpriteRenderer.drawImage(51, x + 77, y, 36, (byte) 0, y + 25);
                }
                break;
            case 5:
                this.drawBodyParts(x, y);
                break;
            default:
                break;
        }
    }

    /**
     * Fixed layout of the assembled body: two mirrored side images, a centre piece, two small
     * pieces, both hands and both halves. All sit at fixed offsets from x and y.
     */
    private void drawBodyParts(int x, int y) {
        SpriteRenderer.drawImage(50, x - 6, y + 4, 36, (byte) 0, y + 25);
        SpriteRenderer.drawImage(50, x + 48, y + 4, 36, (byte) 1, y + 25);
        SpriteRenderer.drawImage(58, x + 33, y - 32, 36, (byte) 0, y + 26);
        SpriteRenderer.drawRegion(48, x + 10, y - 9, 0, 0, 15, 15, 36, (byte) 0, y + 26);
        SpriteRenderer.drawRegion(48, x + 71, y - 9, 15, 0, 15, 15, 36, (byte) 0, y + 26);
        SpriteRenderer.drawRegion(55, x - 22, y - 34, 0, 0, 26, 42, 36, (byte) 0, y + 26);
        SpriteRenderer.drawRegion(55, x + 96, y - 34, 27, 0, 26, 42, 36, (byte) 0, y + 26);
        SpriteRenderer.drawRegion(49, x + 28, y + 7, 0, 0, 20, 37, 36, (byte) 0, y + 26);
        SpriteRenderer.drawRegion(49, x + 48, y + 7, 0, 37, 20, 37, 36, (byte) 0, y + 26);
    }

    /**
     * The golem body. Its halves are shifted apart by drawX and drawY, which tick() sets as
     * offsets for type 12, and swap to their second clips with an overlay while animTimer is odd.
     * In state 7 only the frame pieces are drawn.
     */
    private void drawGolemBody(int x, int y) {
        SpriteRenderer.drawImage(50, x - 6, y + 4, 36, (byte) 0, y + 25);
        SpriteRenderer.drawImage(50, x + 48, y + 4, 36, (byte) 1, y + 25);
        SpriteRenderer.drawImage(58, x + 33, y - 32, 36, (byte) 0, y + 26);
        if (this.state != 7) {
            // Example: with drawX -16 and drawY 16 from state 8, the left half draws at x + 12 and
            // the right half at x + 64, 52 pixels apart instead of 20.
            SpriteRenderer.drawClip(49, x + 28 + this.drawX, y + 7, spriteClips[this.type][this.animTimer % 2 == 0 ? 0 : 2], 36, (byte) 0, y + 27);
            SpriteRenderer.drawClip(49, x + 48 + this.drawY, y + 7, spriteClips[this.type][this.animTimer % 2 == 0 ? 1 : 3], 36, (byte) 0, y + 27);
            if (this.animTimer % 2 != 0) {
                SpriteRenderer.drawImage(56, x + 33, y + 4, 36, (byte) 0, y + 26);
            }
        }

    }

    /**
     * Type 12's banner attack. In state 5 the animation is driven from draw(), which advances
     * frame here because tick() has no state 5 for type 12. Other states just draw the two small
     * pieces.
     */
    private void drawBannerBar(int x, int y) {
        switch (this.state) {
            case 5:
                // A 23-frame row sequence from image 48, each row 15 pixels tall. Example: frame 2
                // reads source y 30. The bars appear from frame 14 on.
                byte[] rows = new byte[]{0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2};
                SpriteRenderer.drawRegion(48, 224, this.bannerY, 0, rows[this.frame] * 15, 15, 15, 36, (byte) 0, this.bannerY + 26);
                SpriteRenderer.drawRegion(48, this.bannerX, 368, 15, rows[this.frame] * 15, 15, 15, 36, (byte) 0, 999);
                if (this.frame >= 14) {
                    SpriteRenderer.drawRegion(57, 224, this.bannerY, this.frame % 2 == 0 ? 0 : 32, 0, 16, 15, 36, (byte) 0, this.bannerY + 27);

                    // The horizontal bar is 16 tiles from x 224 to 480 at bannerY. Its source
                    // alternates between two columns on even and odd frames, so it flickers.
                    for (int i = 0; i < 15; ++i) {
                        SpriteRenderer.drawRegion(57, 240 + i * 16, this.bannerY, this.frame % 2 == 0 ? 16 : 48, 0, 16, 15, 36, (byte) 0, this.bannerY + 27);
                    }

                    SpriteRenderer.drawRegion(57, this.bannerX, 368, this.frame % 2 == 0 ? 0 : 32, 15, 15, 16, 36, (byte) 0, 1000);

                    // The vertical bar is 16 tiles at bannerX from y 368 up to 128, since 352 - 14
                    // * 16 = 128. It flickers the same way, at fixed depth 1000.
                    for (int i = 0; i < 15; ++i) {
                        SpriteRenderer.drawRegion(57, this.bannerX + 1, 352 - i * 16, this.frame % 2 == 0 ? 15 : 47, 15, 13, 16, 36, (byte) 0, 1000);
                    }
                }

                // After 23 frames the loop repeats with new bar positions. After five loops, 115
                // draws, the body switches to state 2, which tick() animates as the halves
                // splitting.
                ++this.frame;
                if (this.frame >= rows.length) {
                    ++this.loopCount;
                    if (this.loopCount >= 5) {
                        this.setState((byte) 2);
                        this.loopCount = 0;
                    } else {
                        this.frame = 0;
                    }

                    this.bannerX = this.bannerPositions[1][game.randomInt(9)];
                    this.bannerY = this.bannerPositions[0][game.randomInt(4)];
                }
                break;
            default:
                SpriteRenderer.drawRegion(48, x + 10, y - 9, 0, 0, 15, 15, 36, (byte) 0, y + 26);
                SpriteRenderer.drawRegion(48, x + 71, y - 9, 15, 0, 15, 15, 36, (byte) 0, y + 26);
        }
    }

    /**
     * Draws a hand 25 px left of x. While animTimer is odd, an overlay region is added on top. In
     * state 7 a narrower region is drawn 20 px left instead.
     */
    private void drawLeftHand(int x, int y) {
        if (this.state != 7) {
            SpriteRenderer.drawRegion(55, x - 25, y - 34, 0, 0, 24, 42, 36, (byte) 0, y + 25);
            if (this.animTimer % 2 != 0) {
                SpriteRenderer.drawRegion(55, x - 25, y - 34, 73, 0, 24, 42, 36, (byte) 0, y + 26);
            }
        } else {
            SpriteRenderer.drawRegion(55, x - 20, y - 34, 53, 0, 20, 42, 36, (byte) 0, y + 25);
        }

    }

    /**
     * Mirror-image counterpart of drawLeftHand, drawn 96 pixels to the right with the overlay
     * flipped.
     */
    private void drawRightHand(int x, int y) {
        // The overlay uses flag 1 so it mirrors drawLeftHand's. In state 7 the narrower region
        // sits at x + 97.
        if (this.state != 7) {
            SpriteRenderer.drawRegion(55, x + 96, y - 34, 27, 0, 24, 42, 36, (byte) 0, y + 25);
            if (this.animTimer % 2 != 0) {
                SpriteRenderer.drawRegion(55, x + 96, y - 34, 73, 0, 24, 42, 36, (byte) 1, y + 26);
            }
        } else {
            SpriteRenderer.drawRegion(55, x + 97, y - 34, 53, 0, 20, 42, 36, (byte) 1, y + 25);
        }

    }
}
