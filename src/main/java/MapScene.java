import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene {

    /**
     * Set by the constructor. Because these fields are static, the most recently constructed
     * MapScene sets the screen size for every instance and for the static drawScrollingBackground.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * Pixel size of one tile. createBuffer forces both to 16 to size the buffer, and loadMapFile
     * then overwrites them with the values stored in the map file. moveNpc, isLedgeBelow and
     * drawVisibilityGrid use tileWidth for vertical distances too, so their results assume square
     * tiles.
     */
    static byte tileWidth;
    static byte tileHeight;
    /**
     * Map size in tiles: [0] is columns and [1] is rows. Each is read as an unsigned byte, so the
     * range is 0 to 255.
     */
    int[] mapSize = new int[2];
    /**
     * One flag word per tile image, indexed by the low six bits of a tile byte. The queries test
     * numbered flags in it through SpriteRenderer.hasFlag; flags 0, 1, 3, 13, 14 and 15 appear in
     * this class.
     */
    short[] tileIds;
    /**
     * Image names read from the map file, in the same order as tileIds. loadMap passes them to
     * SpriteRenderer.loadImages right after loadMapFile.
     */
    String[] resourceNames;
    static short[][][] tileLayers = new short[12][][];
    /**
     * Area triggers as {x, y, state, counter, target map}. updateAreaEffects counts [3] while [2]
     * is 1 and starts a transition to map [4]. Null on maps that define none.
     */
    static short[][] decorations;

    /**
     * World pixel position of the screen's top-left corner. Drawing calls here use world
     * coordinates; for example, clearScreen fills at cameraX, cameraY.
     */
    static int cameraX;
    static int cameraY;

    /**
     * Scratch hit-box size written by findObjectAt, findSwitchAt, findItemAt and isHazardTouching.
     * After findObjectAt returns a match it holds that object's size, and moveNpc reads it to
     * place an NPC against the object's edge. No other size-setting call may run in between.
     */
    int hitWidth;
    int hitHeight;
    /**
     * Tile bytes in column-major order, mapSize[0] * mapSize[1] long. Null between releaseTiles
     * and loadMapFile; in that window the queries that check for null return their defaults.
     */
    byte[] tileMap;

    /**
     * Map object table, 13 shorts per row. [0] is x and [1] is bottom y in pixels; [2] type; [3]
     * state; [4] animation counter; [5] animation frame; [6] group id; [7] group role (1 for
     * members, 0 for the row findGroupMate returns); [8] pending-trigger flag; [11] a setting read
     * by switches and type 7; [12] an option read by updatePlates. Type 2 also reads [10], and
     * type 26 keeps its hit width and height in [4] and [5].
     */
    public static short[][] entities;
    byte mapIndex;
    static GameWorld game;
    String mapName;
    /**
     * Largest number of pixels followCamera moves the camera along one axis per call.
     */
    public static byte scrollSpeed = 10;
    /**
     * Distance in pixels from the camera's top-left corner to the followed point. loadMap sets 120
     * and 180, so on a 240 by 320 screen the point sits at the horizontal centre and 20 pixels
     * below the vertical centre.
     */
    int offsetX;
    int offsetY;
    /**
     * Written by isLedgeSide from the tile's transform bits: 0 when they equal 1, otherwise 1.
     */
    public static byte facing;
    byte[][] tileFlags;
    byte lastBlockX;
    byte lastBlockY;
    /**
     * NPC table, 11 ints per row. [0] is x and [1] is bottom y of a 32 by 32 body. [2] is the
     * least left x, [3] the greatest right edge, [4] the least top y and [5] the greatest bottom
     * y. [6] is a level the guard animation lowers and raises; [7] is cleared by resetNpcs. [8] is
     * the state: 2 bobs, 3 to 6 move left, right, up or down, 7 idles. [9] is the step counter for
     * the state, and [10] is a pose index read by drawNpcs and the guard checks.
     */
    public static int[][] npcs;
    /**
     * While set, drawFlashEffect draws one border colour per call and clears the flag after the
     * ninth.
     */
    boolean flashing = false;
    byte flashFrame = 0;
    byte[] dirDeltas = {-1, -1, -1, -1, 1, 1, 1, 1};
    byte pulseStep = 0;
    byte pulseDelay = 0;
    /**
     * 9 by 9 window around the grid cell from drawVisibilityGrid, indexed [column offset + 4][row
     * offset + 4]. Cells holding 1 are covered by drawVisibilityGrid and rejected by
     * isInSightGrid. That clips three cells off each corner of the square, 12 in all.
     */
    public static final byte[][] visibilityMask = {{1, 1, 0, 0, 0, 0, 0, 1, 1}, {1, 0, 0, 0, 0, 0, 0, 0, 1},
            {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0, 0, 0, 1},
            {1, 1, 0, 0, 0, 0, 0, 1, 1}};
    /**
     * Marker {x, y, mode, frame, ...} drawn by drawVisibilityGrid from image 17. [2] is 0 while
     * the current check succeeds, which animates [3] through four frames, and 1 otherwise.
     * canGrabGuard and canSendGuard move it onto the NPC or switch they accept.
     */
    public static short[] playerPos;
    /**
     * While true, render draws the visibility grid. Guard state 1 clears it when its animation
     * ends.
     */
    public static boolean alertActive = false;
    /**
     * Grid cell the last drawVisibilityGrid centred on. isInSightGrid reads it, so it reflects the
     * previous draw rather than the current player position.
     */
    short gridCenterX;
    short gridCenterY;
    /**
     * Guard state {x, y, state, frame step, frame rect index, saved x, saved y}, advanced by
     * updatePlayer. loadMap starts it in state 2, which draws nothing.
     */
    short[] guard;
    /**
     * Chooses which check drawVisibilityGrid runs: canGrabGuard while false, canSendGuard while
     * true.
     */
    boolean guardHeld = false;
    /**
     * Per-call move and call count for guard state 9. After guardSteps calls the guard jumps to
     * playerPos, so these only need to bring it close.
     */
    byte guardStepX;
    byte guardStepY;
    byte guardSteps;
    /**
     * Set when canGrabGuard or canSendGuard snap the marker onto an NPC, a type 47 switch or a
     * type 49 switch respectively. All three are cleared when guard state 1 ends.
     */
    boolean wasTeleported = false;
    boolean descendedTrap = false;
    boolean ascendedStairs = false;
    // While set, the right soft key neither pauses nor dismisses an alert.
    boolean chaseFlag = false;
    /**
     * Four guard rows {x, y, state, frame step, frame rect index}. loadMap parks them at -100,
     * -100 in state 1. Only rows in state 0 count in the point form of isGuardTouching.
     */
    public static short[][] guards;
    /**
     * Four rows {x, y, frame step}. updateGuards copies row i's position into guards[i] when that
     * guard's state 0 animation reaches its first visible frame.
     */
    public static short[][] segments;
    /**
     * Every segment after this index is pulled onto segments[targetIndex] by updatePatrollers. It
     * must therefore be a valid row index whenever GameWorld.showTrail is set.
     */
    byte targetIndex = -1;
    /**
     * Intruder state {x, y, state, direction, move step, animation step}. It is static and loadMap
     * does not reset it, so it keeps its state across maps; it starts parked at -100, -100 in
     * state 1.
     */
    static short[] intruder = {-100, -100, 1, 0, 0, 0};
    /**
     * Source rectangles {x, y, w, h} in image 78: three body frames chosen by frameCodes, one
     * fixed overlay, and two overlays that alternate by the parity of intruder[5].
     */
    byte[][] intruderFrames = {{0, 0, 14, 16}, {14, 0, 14, 16}, {28, 0, 14, 16}, {43, 0, 6, 6}, {42, 6, 8, 8}, {49, 0, 8, 8}};
    int spareX;
    int spareY;
    /**
     * Source rectangles in image 102. Type 47 switches draw entry [11] - 1 and type 49 switches
     * entry [11] + 1, so [11] values 1 and 2 pick entries 0 and 1 or 2 and 3; 0 draws nothing.
     */
    byte[][] leverFrames = {{32, 0, 32, 64}, {0, 0, 32, 64}, {32, 64, 32, 32}, {0, 64, 32, 32}};
    /**
     * Off-screen tile buffer of bufferWidth by bufferHeight pixels, used as a ring. Tile (col,
     * row) always lives at (col * tileWidth mod bufferWidth, row * tileHeight mod bufferHeight).
     */
    Image buffer;
    int bufferWidth;
    int bufferHeight;
    /**
     * Makes the next drawViewport repaint the whole visible tile range; createBuffer sets it.
     */
    boolean needsRedraw;
    /**
     * Tile columns and rows last painted into the buffer, inclusive. drawViewport compares them
     * with the current view to find what still needs painting.
     */
    int drawnColStart;
    int drawnRowStart;
    int drawnColEnd;
    int drawnRowEnd;

    /**
     * Drops the tile array and requests a garbage collection, so the old map's bytes can be
     * reclaimed before the next map is allocated.
     */
    public void releaseTiles() {
        tileMap = (byte[]) null;
        System.gc();
    }

    /**
     * Stores the screen size in static fields shared by all instances and starts the camera at the
     * map's top-left corner.
     */
    public MapScene(GameWorld world, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        setCamera(0, 0);
        game = world;
    }

    public static void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Returns false as soon as another member of this row's group ([6] equal, [7] = 1) has a state
     * other than 2. Example: in a group whose two members are in states 2 and 0, either row gives
     * false; once the other row is 2, true. A row that is its group's only member, or a role-0 row
     * whose group has no members, also gives true.
     */
    public boolean isLastOfGroup(int index) {
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][6] == entities[index][6] && entities[i][7] == 1 && i != index && entities[i][3] != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts every member of index's group into state, zeroing each member's counter and turning off
     * game.showHealth. Each pass of the loop also looks up the group's role-0 row and sets it to
     * state 1, so with a non-empty table that row ends in state 1.
     */
    public void activateGroup(int index, byte state) {
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][6] == entities[index][6] && entities[i][7] == 1) {
                entities[i][4] = 0;
                game.showHealth = false;
                setObjectState((byte) i, state);
            }
            short groupMate = (short) findGroupMate((byte) index);
            if (groupMate != -1) {
                entities[groupMate][3] = 1;
            }
        }
    }

    /**
     * Switches to map index. It releases the old tiles, clears NPCs and area triggers, recreates
     * the tile buffer, loads NPCs for game.sceneId and resets the other state arrays; it then
     * loads the tile file, its images and the object table for the map. An index outside 0 to 24
     * leaves tileMap null and keeps the previous object table.
     */
    public void loadMap(int index) {
        mapIndex = (byte) index;
        releaseTiles();
        npcs = (int[][]) null;
        decorations = (short[][]) null;
        // createBuffer resets tileWidth and tileHeight to 16 and sizes the buffer from that. The
        // values from the map file replace them only afterwards, in loadMapFile.
        createBuffer();
        // NPC tables are picked by game.sceneId, so they depend on what that field holds at this
        // point, independent of index.
        loadNpcs();
        // Unpausing also decides which side findItemAt matches and puts type 26 objects back to
        // following their [11] value.
        game.paused = false;
        offsetX = 120;
        offsetY = 180;
        // Guards, segments and the playerPos marker start off-screen at -100, -100, so they
        // neither draw on the map nor overlap anything at non-negative coordinates.
        guards = new short[][]{{-100, -100, 1, 0, 0}, {-100, -100, 1, 0, 0}, {-100, -100, 1, 0, 0}, {-100, -100, 1, 0, 0}};
        segments = new short[][]{{-100, -100, 0}, {-100, -100, 0}, {-100, -100, 0}, {-100, -100, 0}};
        playerPos = new short[]{-100, -100, 0, 0, 0};
        // The guard starts in state 2, which updatePlayer does not draw, at a fixed position.
        guard = new short[]{432, 96, 2, 0, 0, 0, 0};
        // Each case loads the map file, then the images it names, sets the display name and builds
        // the object table. Rows sharing a group id with role 1 are members, and the row with role
        // 0 is the one findGroupMate returns.
        switch (mapIndex) {
            case 0:
                loadMapFile("map0.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u7687\u5bab\u7981\u5730");
                // Map 0 has a single object, parked at -100, -100.
                entities = new short[][]{{-100, -100, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}};
                break;
            case 1:
                loadMapFile("map1.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u7687\u5bab\u5730\u7262");
                decorations = new short[][]{{608, 464, 0, 0, 15}, {496, 448, 0, 0, 16}, {256, 448, 0, 0, 17},
                        {144, 448, 0, 0, 18}, {80, 496, 0, 0, 19}, {160, 336, 0, 0, 20}, {16, 160, 0, 0, 21},
                        {304, 176, 0, 0, 22}, {368, 128, 0, 0, 23}, {432, 208, 0, 0, 24}};
                entities = new short[][]{{128, 272, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {112, 336, 7, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0}, {304, 112, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0},
                        {208, 176, 7, 0, 0, 0, 2, 1, 0, 1, 0, 1, 0}, {480, 448, 2, 0, 0, 0, 3, 1, 0, 1, 0, 0, 0},
                        {432, 480, 3, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0}, {336, 480, 2, 0, 0, 0, 4, 1, 0, 1, 0, 0, 0},
                        {288, 464, 3, 1, 0, 0, 4, 0, 0, 0, 0, 0, 0}, {160, 464, 7, 0, 0, 0, 5, 1, 0, 1, 0, 0, 0},
                        {96, 464, 3, 1, 0, 0, 5, 0, 0, 0, 0, 0, 0}, {16, 432, 7, 0, 0, 0, 6, 1, 0, 1, 0, 0, 0},
                        {208, 400, 6, 1, 0, 0, 6, 0, 0, 0, 0, 0, 0}, {392, 64, 2, 0, 0, 0, 7, 1, 0, 1, 0, 0, 0},
                        {416, 112, 6, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0}, {568, 80, 2, 0, 0, 0, 8, 1, 0, 1, 0, 0, 0},
                        {384, 224, 6, 1, 0, 0, 8, 0, 0, 0, 0, 0, 0}, {464, 192, 7, 0, 0, 0, 9, 1, 0, 1, 0, 0, 0},
                        {560, 112, 6, 1, 0, 0, 9, 0, 0, 0, 0, 0, 0}, {64, 112, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {144, 96, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {368, 448, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {64, 416, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {272, 304, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {528, 144, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {528, 288, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {272, 400, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {160, 400, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {192, 240, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {128, 192, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {528, 240, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {224, 80, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {560, 400, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {448, 400, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {352, 400, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {32, 32, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {256, 240, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {160, 32, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {448, 16, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 2:
                loadMapFile("map2.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u7687\u5bab\u5bc6\u5ba4");
                decorations = new short[][]{{32, 96, 0, 0, 49}};
                entities = new short[][]{{144, 80, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {112, 112, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {32, 384, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {208, 112, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {304, 336, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {32, 48, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {72, 48, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};

                // Story flag 5 puts the first object into state 0 instead of its table state 1.
                if (GameWorld.storyFlags[5] == 1)
                    entities[0][3] = 0;
                break;
            case 3:
                loadMapFile("map3.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u7687\u5bab\u5bc6\u5f84");
                decorations = new short[][]{{704, 352, 0, 0, 43}, {496, 288, 0, 0, 44}, {352, 288, 0, 0, 45},
                        {240, 160, 0, 0, 46}, {688, 96, 0, 0, 47}};
                entities = new short[][]{{512, 256, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {672, 352, 31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {688, 352, 30, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0},
                        {592, 368, 3, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {560, 336, 7, 0, 0, 0, 2, 1, 0, 0, 0, 0, 0},
                        {640, 304, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0}, {264, 112, 2, 0, 0, 0, 3, 1, 0, 1, 0, 0, 0},
                        {192, 256, 6, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0}, {256, 208, 7, 0, 0, 0, 4, 1, 0, 0, 0, 2, 0},
                        {256, 144, 6, 1, 0, 0, 4, 0, 0, 0, 0, 0, 0}, {400, 272, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {320, 368, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {128, 192, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {48, 352, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {720, 96, 24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {192, 160, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {368, 160, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {480, 336, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {512, 64, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {48, 288, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {240, 336, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {224, 64, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {400, 48, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {656, 48, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 4:
                loadMapFile("map4.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u7687\u5bab\u5e93\u623f");
                decorations = new short[][]{{144, 256, 0, 0, 51}};
                entities = new short[][]{{192, 112, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0},
                        {128, -32, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {96, 112, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {128, 160, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 256, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {64, 224, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {64, 288, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {208, 224, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}};

                // Story flag 5 sets the first object to state 1, replacing its table state 0.
                if (GameWorld.storyFlags[5] == 1)
                    entities[0][3] = 1;
                break;
            case 5:
                loadMapFile("map5.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u7687\u5bab\u8d70\u5eca");
                decorations = new short[][]{{112, 496, 0, 0, 67}, {192, 640, 0, 0, 68}, {144, 272, 0, 0, 69}};
                entities = new short[][]{{88, 432, 2, 0, 0, 0, 1, 1, 0, 1, -1, 0, 0},
                        {216, 432, 2, 0, 0, 0, 1, 1, 0, 1, -1, 0, 0}, {144, 480, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {192, 144, 7, 0, 0, 0, 3, 1, 0, 0, 0, 0, 0}, {128, 96, 6, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0},
                        {16, 512, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {288, 608, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {96, 720, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {192, 240, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {256, 560, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {256, 576, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {256, 592, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {256, 608, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 6:
                loadMapFile("map6.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u7687\u5bab\u5927\u5385");
                decorations = new short[][]{{256, 304, 0, 0, 70}};
                entities = new short[][]{{232, 144, 2, 0, 0, 0, 1, 1, 0, 1, -1, 0, 0},
                        {152, 240, 2, 0, 0, 0, 1, 1, 0, 1, -1, 0, 0}, {312, 240, 2, 0, 0, 0, 1, 1, 0, 1, -1, 0, 0},
                        {224, 288, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {448, 256, 2, 0, 0, 0, 2, 1, 0, 1, 0, 0, 0},
                        {304, 288, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0}, {400, 320, 3, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0},
                        {32, 544, 2, 0, 0, 0, 3, 1, 0, 1, 0, 0, 0}, {144, 288, 6, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0},
                        {64, 592, 3, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0}};

                // Unless story flag 10 is set, flags 7, 8 and 9 each put one of the first three
                // objects into state 2. With flag 10 set, all three go to state 1 and object 3 to
                // state 0, whatever flags 7 to 9 hold.
                if (GameWorld.storyFlags[10] != 1) {
                    if (GameWorld.storyFlags[7] == 1)
                        entities[0][3] = 2;
                    if (GameWorld.storyFlags[8] == 1)
                        entities[1][3] = 2;
                    if (GameWorld.storyFlags[9] == 1)
                        entities[2][3] = 2;
                } else {
                    entities[0][3] = 1;
                    entities[1][3] = 1;
                    entities[2][3] = 1;
                    entities[3][3] = 0;
                }

                // Flags 11 and 12 each override one group: its first row goes to state 1 and the
                // next two to state 0.
                if (GameWorld.storyFlags[11] == 1) {
                    entities[4][3] = 1;
                    entities[5][3] = 0;
                    entities[6][3] = 0;
                }
                if (GameWorld.storyFlags[12] == 1) {
                    entities[7][3] = 1;
                    entities[8][3] = 0;
                    entities[9][3] = 0;
                }
                break;
            case 7:
                loadMapFile("map7.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u4e1c\u5357\u56de\u5eca1\u5c42");
                decorations = new short[][]{{256, 272, 0, 0, 71}, {208, 400, 0, 0, 72}};
                entities = new short[][]{{288, 256, 61, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {72, 384, 24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {160, 464, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {144, 272, 7, 0, 0, 0, 1, 1, 0, 0, 0, 2, 0}, {224, 288, 3, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {320, 240, 7, 0, 0, 0, 2, 1, 0, 0, 0, 0, 0}, {352, 288, 3, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0},
                        {112, 448, 7, 0, 0, 0, 3, 1, 0, 0, 0, 2, 0}, {64, 416, 6, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0},
                        {624, 560, 7, 0, 0, 0, 4, 1, 0, 0, 0, 0, 0}, {576, 592, 3, 1, 0, 0, 4, 0, 0, 0, 0, 0, 0},
                        {368, 144, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {592, 480, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {336, 160, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {352, 176, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {368, 176, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {384, 176, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {400, 176, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {496, 240, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {520, 240, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {608, 240, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {624, 224, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {656, 240, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {544, 288, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {560, 288, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {576, 288, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {528, 304, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {608, 320, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {432, 336, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {432, 352, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {512, 336, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {528, 352, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {624, 352, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {656, 352, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 8:
                loadMapFile("map8.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u4e1c\u5357\u56de\u5eca2\u5c42");
                decorations = new short[][]{{576, 352, 0, 0, 73}};
                entities = new short[][]{{368, 352, 61, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {448, 368, 7, 0, 0, 0, 1, 1, 0, 0, 0, 2, 0}, {592, 336, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {560, 288, 2, 0, 0, 0, 2, 1, 0, 1, 0, 0, 0}, {400, 384, 3, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0},
                        {528, 400, 47, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0}, {64, 96, 49, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 176, 49, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {240, 448, 7, 0, 0, 0, 3, 1, 0, 0, 0, 0, 0},
                        {368, 416, 6, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0}, {144, 416, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {224, 144, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {112, 240, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {128, 256, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {144, 272, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {112, 288, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {128, 304, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {176, 288, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {176, 304, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {128, 336, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {176, 384, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {192, 384, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 9:
                loadMapFile("map9.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u4e1c\u5357\u56de\u5eca3\u5c42");
                decorations = new short[][]{{448, 224, 0, 0, 74}};
                entities = new short[][]{{96, 176, 7, 0, 0, 0, 1, 1, 0, 0, 0, 2, 0},
                        {48, 240, 3, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {368, 240, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {448, 256, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {448, 272, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {384, 288, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {176, 144, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {176, 192, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {160, 208, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 10:
                loadMapFile("map10.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u897f\u56de\u8d70\u5eca1\u5c42");
                decorations = new short[][]{{304, 208, 0, 0, 75}};
                entities = new short[][]{{336, 544, 47, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0},
                        {240, 544, 47, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0}, {176, 512, 7, 0, 0, 0, 1, 1, 0, 0, 0, 2, 0},
                        {288, 480, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {48, 112, 2, 0, 0, 0, 2, 1, 0, 1, 150, 0, 0},
                        {144, 112, 2, 0, 0, 0, 2, 1, 0, 1, 150, 0, 0}, {336, 225, 2, 0, 0, 0, 2, 1, 0, 1, 150, 0, 0},
                        {48, 288, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0}};
                break;
            case 11:
                loadMapFile("map11.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u897f\u5317\u56de\u5eca2\u5c42");
                decorations = new short[][]{{224, 288, 0, 0, 76}};
                entities = new short[][]{{256, 192, 2, 0, 0, 0, 1, 1, 0, 1, -1, 0, 0},
                        {112, 192, 2, 0, 0, 0, 1, 1, 0, 1, -1, 0, 0}, {176, 192, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {560, 432, 2, 0, 0, 0, 2, 1, 0, 1, 30, 0, 0}, {592, 480, 2, 0, 0, 0, 2, 1, 0, 1, 30, 0, 0},
                        {560, 528, 2, 0, 0, 0, 2, 1, 0, 1, 30, 0, 0}, {272, 528, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0},
                        {32, 592, 7, 0, 0, 0, 3, 1, 0, 0, 0, 2, 0}, {32, 656, 6, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0},
                        {176, 256, 49, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0}, {368, 464, 49, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0},
                        {64, 160, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {48, 176, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {32, 192, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {304, 176, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {336, 192, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {496, 416, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {496, 480, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {512, 400, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {496, 544, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {512, 560, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 12:
                loadMapFile("map12.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u897f\u5317\u56de\u5eca3\u5c42");
                decorations = new short[][]{{544, 80, 0, 0, 77}, {544, 256, 0, 0, 78}, {192, 352, 0, 0, 79}};
                entities = new short[][]{{48, 192, 31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {64, 192, 30, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0}, {80, 176, 3, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {144, 240, 7, 0, 0, 0, 2, 1, 0, 0, 0, 0, 0}, {96, 208, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0},
                        {208, 112, 7, 0, 0, 0, 3, 1, 0, 0, 0, 0, 0}, {176, 240, 3, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0},
                        {432, 160, 7, 0, 0, 0, 4, 1, 0, 0, 0, 1, 0}, {368, 208, 6, 1, 0, 0, 4, 0, 0, 0, 0, 0, 0},
                        {160, 384, 7, 0, 0, 0, 5, 1, 0, 0, 0, 0, 0}, {192, 416, 6, 1, 0, 0, 5, 0, 0, 0, 0, 0, 0},
                        {464, 496, 7, 0, 0, 0, 6, 1, 0, 0, 0, 2, 0}, {464, 528, 6, 1, 0, 0, 6, 0, 0, 0, 0, 0, 0},
                        {472, 544, 2, 0, 0, 0, 7, 1, 0, 1, 0, 0, 0}, {512, 448, 3, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0},
                        {464, 192, 44, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0}, {528, 128, 44, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0},
                        {448, 288, 44, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0}, {448, 368, 44, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0},
                        {240, 192, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {512, 176, 49, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0},
                        {256, 416, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {272, 416, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {256, 288, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {272, 304, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 13:
                loadMapFile("map13.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u897f\u5317\u56de\u5eca4\u5c42");
                decorations = new short[][]{{128, 400, 0, 0, 80}};
                entities = new short[][]{{160, 400, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {200, 96, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0}, {384, 256, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {160, 272, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 14:
                loadMapFile("map14.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u5357\u65b9\u56de\u5eca1\u5c42");
                decorations = new short[][]{{80, 144, 0, 0, 81}};
                entities = new short[][]{{176, 112, 26, 1, 32, 16, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 15:
                loadMapFile("map15.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u5357\u65b9\u56de\u5eca2\u5c42");
                // An empty table rather than null, so loops over entities simply run zero times.
                entities = new short[0][];
                break;
            case 16:
                loadMapFile("map16.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u5317\u65b9\u56de\u5eca");
                entities = new short[][]{{208, 320, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {304, 176, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0}, {304, 336, 3, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}};
                break;
            case 17:
                loadMapFile("map17.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u5317\u5927\u5385");
                decorations = new short[][]{{224, 256, 0, 0, 87}};
                entities = new short[][]{{144, 112, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {368, 112, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0}, {256, 128, 6, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0},
                        {152, 64, 2, 0, 0, 0, 4, 1, 0, 1, -1, 0, 0}, {376, 64, 2, 0, 0, 0, 4, 1, 0, 1, -1, 0, 0},
                        {256, 272, 6, 1, 0, 0, 4, 0, 0, 0, 0, 0, 0}, {96, 384, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {96, 288, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {432, 384, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {432, 288, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 18:
                loadMapFile("map18.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u5317\u5927\u5385\u901a\u9053");
                entities = new short[][]{{256, 224, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {32, 112, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {96, 112, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {352, 96, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {400, 96, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {224, 144, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {176, 304, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {272, 304, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {64, 304, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {384, 304, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {464, 304, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 19:
                loadMapFile("map19.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u53171\u53f7\u76d1\u7262");
                entities = new short[][]{{192, 224, 7, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0},
                        {272, 176, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {256, 144, 2, 0, 0, 0, 2, 1, 0, 1, 0, 0, 0},
                        {80, 192, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0}, {496, 128, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {254, 240, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {416, 176, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {176, 272, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {32, 208, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {288, 80, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {176, 144, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {400, 96, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {544, 64, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 20:
                loadMapFile("map20.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u76d1\u7262\u957f\u5eca1");
                entities = new short[][]{{80, 240, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0},
                        {144, 240, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {64, 416, 44, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0},
                        {144, 416, 44, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0}, {144, 448, 7, 0, 0, 0, 3, 1, 0, 0, 0, 1, 0},
                        {128, 528, 6, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0}, {144, 784, 7, 0, 0, 0, 4, 1, 0, 0, 0, 0, 0},
                        {64, 832, 6, 1, 0, 0, 4, 0, 0, 0, 0, 0, 0}, {96, 624, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {128, 624, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {144, 640, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {96, 656, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {112, 656, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {112, 736, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {128, 656, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {112, 800, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {128, 800, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {144, 800, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {160, 800, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 21:
                loadMapFile("map21.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u53172\u53f7\u76d1\u7262");
                entities = new short[][]{{352, 144, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0},
                        {176, 176, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {184, 304, 2, 0, 0, 0, 2, 1, 0, 1, 0, 0, 0},
                        {112, 208, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0}, {240, 288, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {352, 240, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {256, 224, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {272, 224, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {288, 224, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {80, 80, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {304, 112, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {80, 208, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {192, 48, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 22:
                loadMapFile("map22.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u76d1\u7262\u957f\u5eca2");
                entities = new short[][]{{72, 240, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0},
                        {144, 192, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {112, 576, 7, 0, 0, 0, 2, 1, 0, 0, 0, 1, 0},
                        {64, 640, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0}, {144, 1088, 7, 0, 0, 0, 3, 1, 0, 0, 0, 1, 0},
                        {112, 1136, 6, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0}, {64, 848, 44, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0},
                        {64, 960, 44, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0}, {64, 848, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {96, 480, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {144, 496, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {96, 1008, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {128, 1024, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 23:
                loadMapFile("map23.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u53173\u53f7\u76d1\u7262");
                entities = new short[][]{
                        {120, 80, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0},
                        {192, 128, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {32, 192, 2, 0, 0, 0, 2, 1, 0, 1, 180, 0, 0},
                        {208, 192, 2, 0, 0, 0, 2, 1, 0, 1, 180, 0, 0},
                        {120, 272, 2, 0, 0, 0, 2, 1, 0, 1, 180, 0, 0},
                        {112, 128, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0},
                        {144, 208, 7, 0, 0, 0, 3, 1, 0, 0, 0, 0, 0},
                        {48, 208, 3, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0},
                        {80, 208, 7, 0, 0, 0, 4, 1, 0, 0, 0, 0, 0},
                        {192, 208, 3, 1, 0, 0, 4, 0, 0, 0, 0, 0, 0},
                        {112, 176, 7, 0, 0, 0, 5, 1, 0, 0, 0, 0, 0},
                        {112, 240, 6, 1, 0, 0, 5, 0, 0, 0, 0, 0, 0}
                };
                break;
            case 24:
                loadMapFile("map24.dat");
                SpriteRenderer.loadImages(resourceNames, 1);
                mapName = new String("\u7687\u5bab\u7981\u5730");
                entities = new short[][]{
                        {224, 560, 61, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {400, 640, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {320, 368, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0},
                        {416, 592, 31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {432, 592, 30, 1, 0, 0, 3, 1, 0, 0, 0, 0, 0},
                        {320, 640, 6, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0},
                        {320, 608, 7, 0, 0, 0, 4, 1, 0, 0, 0, 0, 0},
                        {384, 560, 6, 1, 0, 0, 4, 0, 0, 0, 0, 0, 0}
                };
                break;
            default:
                break;
        }
    }

    /**
     * Fills a fixed 240 by 320 rectangle at the camera position, not screenWidth by screenHeight.
     */
    public void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(cameraX, cameraY, 240, 320);
    }

    /**
     * Tiles are drawn first so that everything render draws lands on top of them.
     */
    public void paint(Graphics graphics) {
        drawViewport(graphics, cameraX, cameraY);
        render();
    }

    /**
     * Draw order: visibility grid (only while alertActive), objects, guard, segments, guards, NPCs
     * (which are also moved here), intruder, area triggers, then the flash border. updateObjects
     * is not called here, so the object animation it holds advances separately from this method.
     */
    public void render() {
        // Offsets the active player's position by +8 and -8 to reach the centre of a 16-pixel cell
        // whose y is the bottom edge.
        if (alertActive)
            drawVisibilityGrid(game.players[GameWorld.activeSlot].x + 8, game.players[GameWorld.activeSlot].y - 8);
        drawObjects();
        updatePlayer();
        updatePatrollers();
        updateGuards();
        drawNpcs();
        updateIntruder();
        updateAreaEffects();

        if (flashing) {
            drawFlashEffect();
        }
    }

    /**
     * Returns the camera x that puts x at offsetX on screen, clamped to 0 and map width in pixels
     * minus screenWidth. Example with offsetX 120, 40 columns of 16 pixels and a 240 screen: x =
     * 100 gives 0, x = 500 gives 380, x = 600 gives 400. A map narrower than the screen makes the
     * upper bound negative, and since it is applied last it wins.
     */
    public int clampCameraX(int x) {
        return (short) Math.min((short) Math.max((short) (x - offsetX), 0), mapSize[0] * tileWidth - screenWidth);
    }

    /**
     * Same as clampCameraX on the y axis, using offsetY and the map height.
     */
    public int clampCameraY(int y) {
        return (short) Math.min(
                (short) Math.max((short) (y - offsetY), 0),
                mapSize[1] * tileHeight - screenHeight);
    }

    /**
     * Moves the camera towards the position that keeps the target at offsetX, offsetY, by at most
     * scrollSpeed pixels per axis. Only axes whose Actor move flag is set are moved. Example with
     * scrollSpeed 10, offsetX 120 and cameraX 200: target 400 is 80 pixels off, so cameraX becomes
     * 210; target 325 is 5 off, so cameraX snaps to 205.
     */
    public void followCamera(int targetX, int targetY) {
        int scrollStep,
                maxCameraSpan;

        if (Actor.horizontalMove) {
            scrollStep = scrollSpeed;
            maxCameraSpan = mapSize[0] * tileWidth - screenWidth;
            if (Math.abs((targetX - cameraX) - offsetX) > scrollStep) {
                if ((targetX - cameraX) - offsetX >= scrollStep)
                    cameraX += scrollStep;
                else
                    cameraX -= scrollStep;
            } else
                cameraX = (short) (targetX - offsetX);
            // The lower bound is applied first and the upper bound second, so a map narrower than
            // the screen leaves a negative camera.
            cameraX = (short) Math.max(cameraX, 0);
            cameraX = (short) Math.min(cameraX, maxCameraSpan);
        }
        if (Actor.verticalMove) {
            scrollStep = scrollSpeed;
            maxCameraSpan = mapSize[1] * tileHeight - screenHeight;
            if (Math.abs((targetY - cameraY) - offsetY) > scrollStep) {
                if ((targetY - cameraY) - offsetY >= scrollStep)
                    cameraY += scrollStep;
                else
                    cameraY -= scrollStep;
            } else
                cameraY = (short) (targetY - offsetY);
            cameraY = (short) Math.max(cameraY, 0);
            cameraY = (short) Math.min(cameraY, maxCameraSpan);
        }
    }

    /**
     * True for a point on a tile with flag 1. Before any tile is read, the point is rejected if y
     * is under 8 or past the map's bottom, x is negative, or x lies beyond the start of the last
     * column.
     */
    public boolean isLedgeBelow(int x, int y) {
        if (y < 8 || y > mapSize[1] * tileWidth || x < 0 || x > (mapSize[0] * tileWidth)
                - tileWidth || !SpriteRenderer.hasFlag(tileIds[decodeTileId(tileAt(x, y))], (byte) 1))
            return false;
        return true;
    }

    /**
     * With isBox set, the point qualifies when its tile has flag 13 but not flag 15. Otherwise it
     * qualifies when it lies inside a type 47 or 49 switch whose [11] is 2. The same bounds as
     * isLedgeBelow are checked first.
     */
    public boolean hasTriggerAt(int x, int y, boolean isBox) {
        if (y < 8 || y > mapSize[1] * tileWidth || x < 0 || x > (mapSize[0] * tileWidth)
                - tileWidth) {
            return false;
        }
        if (isBox) {
            if (SpriteRenderer.hasFlag(
                    tileIds[decodeTileId(tileAt(x, y))],
                    (byte) 13)
                    && !SpriteRenderer.hasFlag(
                    tileIds[decodeTileId(tileAt(x, y))],
                    (byte) 15))
                return true;
        } else if (findSwitchAt(x, y) != -1) {
            int nearbySwitchIndex = findSwitchAt(x, y);
            if (entities[nearbySwitchIndex][11] == 2)
                return true;
        }
        return false;
    }

    /**
     * True on a tile with flag 3. Every true result also rewrites the static facing from the
     * tile's transform bits.
     */
    public boolean isLedgeSide(int x, int y) {
        if (tileAt(x, y) != -1 && SpriteRenderer.hasFlag(
                tileIds[decodeTileId(tileAt(x, y))],
                (byte) 3)) {
            if (decodeDirection(tileAt(x, y)) == 1)
                facing = 0;
            else
                facing = 1;
            return true;
        }
        return false;
    }

    /**
     * Used by moveIntruder as its movement test. False with no map, off the map, or where an
     * object or NPC is; true only on tiles with both flags 13 and 14.
     */
    public boolean isRestricted(int x, int y) {
        if (tileMap == null) {
            return false;
        }
        if (tileAt(x, y) == -1 || findObjectAt(x, y) != -1 || findNpcAt(x, y) != -1)
            return false;
        return
                SpriteRenderer.hasFlag(
                        tileIds[decodeTileId(tileAt(x, y))],
                        (byte) 13)
                        && SpriteRenderer.hasFlag(
                        tileIds[decodeTileId(tileAt(x, y))],
                        (byte) 14);
    }

    /**
     * True with no map loaded, off the map, on a flag-15 tile, or inside a guard in state 0 (the
     * zero-size form of isGuardTouching).
     */
    public boolean canStand(int x, int y) {
        if (tileMap == null) {
            return true;
        }
        return tileAt(x, y) == -1
                || SpriteRenderer.hasFlag(
                tileIds[decodeTileId(tileAt(x, y))],
                (byte) 15) || isGuardTouching(x, y, 0, 0);
    }

    /**
     * canStand with objects and NPCs checked first, so a point inside either is never accepted,
     * even on a flag-15 tile.
     */
    public boolean canPlaceAt(int x, int y) {
        if (tileMap == null) {
            return true;
        }
        if (findObjectAt(x, y) != -1)
            return false;
        if (findNpcAt(x, y) != -1)
            return false;
        return tileAt(x, y) == -1
                || SpriteRenderer.hasFlag(
                tileIds[decodeTileId(tileAt(x, y))],
                (byte) 15) || isGuardTouching(x, y, 0, 0);
    }

    public boolean isPassable(int x, int y) {
        if (tileMap == null) {
            return true;
        }
        // && binds tighter than ||, so this is true off the map, on a tile with flag 15 but not
        // flag 0, or inside a standing guard. moveNpc uses it for its probes.
        return tileAt(x, y) == -1
                || SpriteRenderer.hasFlag(
                tileIds[decodeTileId(tileAt(x, y))],
                (byte) 15)
                && !SpriteRenderer.hasFlag(
                tileIds[decodeTileId(tileAt(x, y))],
                (byte) 0) || isGuardTouching(x, y, 0, 0);
    }

    /**
     * True off the map or on a flag-14 tile. Unlike the other queries it ignores guards, objects
     * and NPCs.
     */
    public boolean isClearOfBarrier(int x, int y) {
        if (tileMap == null) {
            return true;
        }
        if (tileAt(x, y) == -1 || SpriteRenderer.hasFlag(
                tileIds[decodeTileId(tileAt(x, y))],
                (byte) 14)) {
            return true;
        }

        return false;
    }

    // The map is stored column by column.
    private byte tileAt(int x, int y) {
        // Example with 16-pixel tiles and 30 rows: point (40, 70) is column 2, row 4, giving index
        // 2 * 30 + 4 = 64. Division truncates toward zero, so y from -15 to -1 still maps to row
        // 0.
        int tileIndex = x / tileWidth * mapSize[1] + y / tileHeight;
        // Every caller treats -1 as off-map. Tiles are signed bytes, so a stored tile byte of 0xFF
        // reads the same as that value.
        if (tileIndex < 0 || tileIndex >= tileMap.length || y > mapSize[1] * tileHeight || x > mapSize[0] * tileWidth || x < 0) {
            return -1;
        }
        return tileMap[tileIndex];
    }

    /**
     * Returns the first row that shares index's group id and has role 0, which may be index
     * itself. Returns -1 when entities is null or no row matches.
     */
    public int findGroupMate(byte index) {
        if (entities == null)
            return -1;
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][6] == entities[index][6] && entities[i][7] == 0)
                return i;
        }
        return -1;
    }

    // A tile byte holds the image index in bits 0-5 and the transform in bits 6-7.
    public static int decodeDirection(int value) {
        // The arithmetic shift still works for negative bytes. Tile byte 0xC5 arrives as -59; -59
        // >> 6 is -1, whose low two bits give 3.
        return (value >> 6) & 3;
    }

    /**
     * Returns bit 6: the left shift then the right shift by 7 move it to bit 0. Example: 0x40
     * becomes 0x80, then 1; 0x80 becomes 0x100, then 2, whose low bit is 0.
     */
    public static int decodeFlag(int value) {
        return (value << 1) >> 7 & 1;
    }

    /**
     * Keeps the low six bits, which index tileIds and the tile images. The -1 off-map value from
     * tileAt decodes to 63.
     */
    public static int decodeTileId(int value) {
        return value & 0x3f;
    }

    /**
     * Turns a signed byte into 0 to 255; for example, -56 becomes 200. This lets map sizes up to
     * 255 tiles read correctly.
     */
    static int unsignedByte(byte b) {
        int value = b;
        if (b < 0)
            value += 256;
        return value;
    }

    /**
     * Tiles an image horizontally at a fraction of the camera speed. The first copy starts at
     * cameraX * speed / 100 and is stepped right by whole widths until it begins less than one
     * width left of the camera; then screenWidth / width + 2 copies are drawn. Example with a
     * 128-pixel image, cameraX 300 and speed 50: offset 150 steps to 278, and three copies at 278,
     * 406 and 534 cover the screen from 300 to 540.
     */
    public static void drawScrollingBackground(int imageId, int y, int speed,
                                               int mode) {
        int totalWidth = SpriteRenderer.getImage(imageId).getWidth();
        int imgH = SpriteRenderer.getImage(imageId).getHeight();
        int loopTimes = screenWidth / totalWidth + 2;
        int offset = cameraX * speed * 10 / 1000;
        while (cameraX - offset >= totalWidth)
            offset += totalWidth;
        for (int i = 0; i < loopTimes; i++)
            SpriteRenderer.drawRegion(imageId, offset + i * totalWidth, y, 0, 0,
                    totalWidth, imgH, 20, (byte) 0, mode);
    }

    /**
     * Draws one copy of the image at each position multiplied by scale. Positions must be sorted
     * by ascending x, because the first one right of the screen ends the loop; copies ending left
     * of the camera are skipped.
     */
    public void drawSpritesScaled(int spriteId, short[][] positions,
                                  boolean excludeFirst, int drawMode, int scale) {
        short imgW = (short) SpriteRenderer.getImage(spriteId).getWidth();
        short imgH = (short) SpriteRenderer.getImage(spriteId).getHeight();
        for (int i = 0; i < positions.length; i++) {
            int targetX = positions[i][0] * scale;
            int targetY = positions[i][1] * scale;
            if (targetX > cameraX + screenWidth)
                return;
            if (targetX + imgW >= cameraX)
                SpriteRenderer.drawRegion(spriteId, targetX, targetY, 0, 0, imgW,
                        imgH, 20, (byte) 0, drawMode);
        }
    }

    /**
     * Like drawSpritesScaled without scaling, except each position may carry a repeat count in [2]
     * and draws that many copies side by side. Only positions[0] is checked: if it has length 2,
     * every row draws once.
     */
    public void drawSpriteRow(int spriteId, short[][] positions,
                              boolean excludeFirst, int drawMode) {
        short tileCount = 0;
        short imgW = (short) SpriteRenderer.getImage(spriteId).getWidth();
        short imgH = (short) SpriteRenderer.getImage(spriteId).getHeight();
        for (int i = 0; i < positions.length; i++) {
            if (positions[0].length == 2)
                tileCount = 1;
            else
                tileCount = (byte) positions[i][2];
            if (positions[i][0] > cameraX + screenWidth)
                return;

            // A run is skipped only when its full width, count times image width, ends left of the
            // camera.
            if (positions[i][0] + imgW * tileCount >= cameraX) {
                for (int j = 0; j < tileCount; j++)
                    SpriteRenderer.drawRegion(spriteId, positions[i][0] + j * imgW,
                            positions[i][1], 0, 0, imgW, imgH, 36, (byte) 0,
                            drawMode);
            }
        }
    }

    /**
     * Same mask as decodeTileId; drawTileRange adds the result to 200 to pick the tile image.
     */
    public static int decodeFrameId(int value) {
        return value & 0x3f;
    }

    /**
     * An off-map point gives -1 from tileAt, which decodes to 63.
     */
    public int tileIdAt(int x, int y) {
        return decodeFrameId(tileAt(x, y));
    }

    /**
     * Reads the map resource in this order: unsigned byte columns, unsigned byte rows, signed byte
     * tile width and height, then columns * rows tile bytes. A short count follows, then for each
     * entry a byte length, that many name bytes and a short flag word. Names use the platform's
     * default charset. An IOException is printed and leaves the fields as far as they were read;
     * the stream is closed either way.
     */
    public void loadMapFile(String fileName) {
        tileMap = (byte[]) null;
        tileIds = (short[]) null;
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
        try {
            mapSize[0] = unsignedByte(stream.readByte());
            mapSize[1] = unsignedByte(stream.readByte());
            tileWidth = stream.readByte();
            tileHeight = stream.readByte();
            // The array length comes from the header, so readFully needs exactly that many tile
            // bytes to follow.
            tileMap = new byte[mapSize[0] * mapSize[1]];
            stream.readFully(tileMap);
            short count = stream.readShort();
            resourceNames = new String[count];
            tileIds = new short[count];
            for (int i = 0; i < count; i++) {
                byte[] nameBytes = new byte[stream.readByte()];
                stream.readFully(nameBytes);
                resourceNames[i] = new String(nameBytes);
                tileIds[i] = stream.readShort();
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Advances object animations once per call, branching on type [2] and usually on state [3].
     * drawObjects uses the counters and frames kept in range here as table indexes, so both
     * methods must agree on sequence lengths.
     */
    public void updateObjects() {
        if (entities == null)
            return;
        for (int i = 0; i < entities.length; i++) {
            switch (entities[i][2]) {
                // The counter cycles 0, 1, 2, 3, matching the four offsets drawObjects uses for
                // this type.
                case 0:
                    entities[i][4]++;
                    entities[i][4] = (short) (entities[i][4] % 4);
                    break;
                // State 0 cycles the counter 0 to 6 and pauses while [8] is set; states 1 and 2
                // hold it at 0. State 2 falls back to state 0 only when there is no cutscene,
                // game.displayValue is 0, no player touches a closed type 3 or 6 object, and [10]
                // is above 0. Rows with [10] = -1 therefore stay in state 2.
                case 2:
                    switch (entities[i][3]) {
                        case 0:
                            if (entities[i][8] == 0)
                                entities[i][4]++;
                            entities[i][4] = (short) (entities[i][4] % 7);
                            break;
                        case 1:
                            entities[i][4] = 0;
                            break;
                        case 2:
                            entities[i][4] = 0;
                            if (!game.cutscene && game.displayValue == 0 && !isHazardTouching()) {
                                if (entities[i][10] > 0)
                                    setObjectState((byte) i, (byte) 0);
                            }
                            break;
                    }
                    break;
                // Types 3 and 6 share one counter, which drawObjects shows as the frame: state 0
                // runs it down to 0 and state 1 up to 3. Once it rests at its end with [8] set,
                // game.focusCamera is called each frame on the active player until it returns
                // true. Then every trigger flag is cleared, the cutscene ends and actionDone is
                // reset.
                case 3:
                case 6:
                    switch (entities[i][3]) {
                        case 0:
                            if (entities[i][4] > 0)
                                entities[i][4]--;
                            if (entities[i][4] == 0 && entities[i][8] == 1
                                    && game.focusCamera(game.players[GameWorld.activeSlot].x, game.players[GameWorld.activeSlot].y)) {
                                clearTriggers();
                                game.cutscene = false;
                                entities[i][8] = 0;
                                game.actionDone = false;
                            }
                            break;
                        case 1:
                            if (entities[i][4] < 3)
                                entities[i][4]++;
                            if (entities[i][4] == 3 && entities[i][8] == 1
                                    && game.focusCamera(game.players[GameWorld.activeSlot].x, game.players[GameWorld.activeSlot].y)) {
                                clearTriggers();
                                game.cutscene = false;
                                entities[i][8] = 0;
                                game.actionDone = false;
                            }
                            break;
                    }
                    break;
                // The counter runs 0 to 41 and wraps, and [5] copies it only up to 5. Frames 1 to
                // 5 play once per cycle and frame 0 holds for the other 37 steps.
                case 21:
                    entities[i][5] = entities[i][4] > 5 ? (short) 0
                            : entities[i][4];
                    entities[i][4] = (short) (entities[i][4] > 40 ? 0
                            : entities[i][4] + 1);
                    break;
                // State 0 plays the nine crackFrames into [5] and then moves to state 1. State 1
                // holds frame 0 until the counter passes 30, 31 steps, then starts over.
                case 22:
                    byte[] crackFrames = {1, 2, 3, 3, 3, 3, 3, 2, 1};
                    switch (entities[i][3]) {
                        case 0:
                            entities[i][5] = (short) crackFrames[entities[i][4]];
                            if (++entities[i][4] >= crackFrames.length) {
                                entities[i][4] = 0;
                                entities[i][3] = 1;
                            }
                            break;
                        case 1:
                            entities[i][5] = 0;
                            if (++entities[i][4] > 30) {
                                entities[i][4] = 0;
                                entities[i][3] = 0;
                            }
                            break;
                    }
                    break;
                // State 2 lasts 8 steps and state 7 lasts 20 before returning to 2. drawObjects
                // indexes 8-entry tables with the counter in state 2, and it never exceeds 7
                // there. State 1 pins the counter to 0.
                case 24:
                    switch (entities[i][3]) {
                        case 1:
                            entities[i][4] = 0;
                            break;
                        case 2:
                            if (++entities[i][4] >= 8) {
                                entities[i][4] = 0;
                                entities[i][3] = 7;
                            }
                            break;
                        case 7:
                            if (++entities[i][4] >= 20) {
                                entities[i][4] = 0;
                                entities[i][3] = 2;
                            }
                            break;
                    }
                    break;
                // The state follows [11]. While the game is paused it shows the opposite (1 for
                // [11] = 0, 0 otherwise), which also flips whether findObjectAt treats the object
                // as blocking.
                case 26:
                    if (game.paused) {
                        entities[i][3] = entities[i][11] == 0 ? (short) 1
                                : 0;
                    } else {
                        entities[i][3] = entities[i][11];
                    }
                    break;
                // State 0 counts 0 to 5 and then loops from 2, giving 0, 1, 2, 3, 4, 5, 2, 3, 4, 5
                // and so on.
                case 27:
                    switch (entities[i][3]) {
                        case 0:
                            entities[i][4] = (short) (entities[i][4] >= 5 ? 2
                                    : entities[i][4] + 1);
                            break;
                        case 1:
                            entities[i][4] = 0;
                            break;
                    }
                    break;
                // Holds frame 0 in state 0 and frame 4 in state 1.
                case 29:
                    switch (entities[i][3]) {
                        case 0:
                            entities[i][4] = 0;
                            entities[i][5] = 0;
                            break;
                        case 1:
                            entities[i][4] = 0;
                            entities[i][5] = 4;
                            break;
                    }
                    break;
                // The counter cycles 0 to 4, one step per rectangle drawObjects has for this type.
                case 43:
                    if (++entities[i][4] >= 5)
                        entities[i][4] = 0;
                    break;
                // The frame sequence depends on the state. State 0 plays 9 steps and then becomes
                // 7; states 1 and 7 loop 6 steps; any other state loops {0, 1, 2}. The counter
                // indexes the sequence before it wraps, so whenever [3] changes the counter must
                // already be below the new sequence's length.
                case 61:
                    byte[] doorFrames = {0, 1, 2};
                    switch (entities[i][3]) {
                        case 0:
                            doorFrames = new byte[]{3, 4, 5, 6, 6, 6, 5, 4, 3};
                            break;
                        case 1:
                        case 7:
                            doorFrames = new byte[]{1, 1, 0, 0, 2, 2};
                            break;
                        default:
                            break;
                    }
                    entities[i][5] = doorFrames[entities[i][4]];
                    if (++entities[i][4] >= doorFrames.length) {
                        entities[i][4] = 0;
                        if (entities[i][3] == 0)
                            entities[i][3] = 7;
                    }
                    break;
            }
        }
    }

    /**
     * Clears [8] on every object. updateObjects calls it when a type 3 or 6 animation has finished
     * and focusCamera has returned true.
     */
    public void clearTriggers() {
        for (int i = 0; i < entities.length; i++)
            entities[i][8] = 0;
    }

    /**
     * Writes only [3] and leaves the counters alone. That matters for types that index tables with
     * [4].
     */
    public void setObjectState(byte index, byte state) {
        entities[index][3] = state;
    }

    /**
     * Sets every type 30 object and its group's role-0 row to state 1. When that row's [12] is 1,
     * the next row in the table goes to state 0, so table order matters.
     */
    public void updatePlates() {
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][2] == 30) {
                setObjectState((byte) i, (byte) 1);
                int mate = findGroupMate((byte) i);
                setObjectState((byte) mate, (byte) 1);
                if (entities[mate][12] == 1)
                    setObjectState((byte) (mate + 1), (byte) 0);
            }
        }
    }

    /**
     * True when the active player is at least a threshold beyond NPC game.interactIndex in the
     * given direction. Direction 0 needs the player below by 8 pixels, 1 above by 32, 2 right by
     * 32, 3 left by 16; any other direction gives false.
     */
    public boolean isInSightDirection(byte direction) {
        switch (direction) {
            case 0:
                if (game.players[GameWorld.activeSlot].y - npcs[game.interactIndex][1] >= 8)
                    return true;
                break;
            case 1:
                if (npcs[game.interactIndex][1] - game.players[GameWorld.activeSlot].y >= 32)
                    return true;
                break;
            case 2:
                if (game.players[GameWorld.activeSlot].x - npcs[game.interactIndex][0] >= 32)
                    return true;
                break;
            case 3:
                if (npcs[game.interactIndex][0] - game.players[GameWorld.activeSlot].x >= 16)
                    return true;
                break;
        }
        return false;
    }

    /**
     * Clears [7] on every NPC and zeroes game.offsetX and game.offsetY. npcs must not be null
     * here.
     */
    public void resetNpcs() {
        for (int i = 0; i < npcs.length; i++) {
            npcs[i][7] = 0;
        }
        game.offsetX = 0;
        game.offsetY = 0;
    }

    /**
     * Restarts the step counter so the new state's movement or animation begins at step 0.
     */
    public void setNpcState(int index, byte newState) {
        npcs[index][9] = 0;
        npcs[index][8] = newState;
    }

    /**
     * Searches game.npcs, a different list from the static npcs table. A hit needs the object's
     * otherSide to equal game.paused and the point to lie strictly inside the 16 by 8 box above
     * its x, y. Leaves hitWidth and hitHeight at 16 and 8.
     */
    public int findItemAt(int x, int y) {
        if (game.npcs == null) {
            return -1;
        }
        hitWidth = 16;
        hitHeight = 8;
        for (int i = 0; i < game.npcs.length; i++) {
            if (game.paused == game.npcs[i].otherSide && x > game.npcs[i].x
                    && x < game.npcs[i].x + hitWidth && y > game.npcs[i].y - hitHeight
                    && y < game.npcs[i].y) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when a type 3 object (14 by 30 box) or type 6 object (30 by 14 box) in state 0 overlaps
     * a player's 16 by 8 box. Hidden players are ignored, and the object boxes start one pixel in
     * from its x, y.
     */
    public boolean isHazardTouching() {
        for (int i = 0; i < entities.length; i++) {
            for (int playerIndex = 0; playerIndex < game.players.length; playerIndex++) {
                if (entities[i][3] == 0
                        && (entities[i][2] == 3 || entities[i][2] == 6)) {
                    switch (entities[i][2]) {
                        case 3:
                            hitWidth = 14;
                            hitHeight = 30;
                            break;
                        case 6:
                            hitWidth = 30;
                            hitHeight = 14;
                            break;
                    }
                    if (SpriteRenderer.intersects(entities[i][0] + 1,
                            entities[i][1] - 1, hitWidth, hitHeight,
                            game.players[playerIndex].x, game.players[playerIndex].y, 16, 8)
                            && !game.players[playerIndex].hidden) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Point test against type 47 (32 by 64) and type 49 (32 by 32) objects, with boxes extending
     * up from [1] and all edges exclusive. Returns the first hit and leaves its size in hitWidth
     * and hitHeight.
     */
    public int findSwitchAt(int x, int y) {
        if (entities == null)
            return -1;
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][2] == 47 || entities[i][2] == 49) {
                if (entities[i][2] == 47) {
                    hitWidth = 32;
                    hitHeight = 64;
                } else {
                    hitWidth = 32;
                    hitHeight = 32;
                }
                if (x > entities[i][0] && x < entities[i][0] + hitWidth
                        && y < entities[i][1]
                        && y > entities[i][1] - hitHeight) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Finds the first type 8 object in state 1 whose 32 by 32 box overlaps a 24 by 24 box around
     * the intruder. updateIntruder uses it to put that object back to state 0.
     */
    private byte findAlarmNear() {
        if (entities == null)
            return -1;
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][2] == 8
                    && entities[i][3] == 1
                    && SpriteRenderer.intersects(entities[i][0], entities[i][1], 32, 32,
                    intruder[0] - 4, intruder[1] + 4, 24, 24))
                return (byte) i;
        }
        return -1;
    }

    /**
     * Returns the first object whose box strictly contains the point. The first switch sets the
     * box size by type. The second decides when each type blocks: 2, 30, 32, 33, 35, 43 and 50
     * always; 3, 6, 8 and 26 only in state 1; 29 only in state 0; 61 in any state but 0. Other
     * types never match.
     */
    public int findObjectAt(int x, int y) {
        if (entities == null)
            return -1;
        for (int i = 0; i < entities.length; i++) {
            switch (entities[i][2]) {
                case 2:
                case 30:
                case 35:
                case 43:
                case 50:
                    hitWidth = 16;
                    hitHeight = 16;
                    break;
                case 3:
                case 29:
                    hitWidth = 16;
                    hitHeight = 32;
                    break;
                case 6:
                case 33:
                case 61:
                    hitWidth = 32;
                    hitHeight = 16;
                    break;
                case 8:
                case 32:
                    hitWidth = 32;
                    hitHeight = 32;
                    break;
                case 26:
                    // Type 26 carries its own size in [4] and [5].
                    hitWidth = entities[i][4];
                    hitHeight = entities[i][5];
                    break;
            }
            switch (entities[i][2]) {
                case 2:
                case 30:
                case 32:
                case 33:
                case 35:
                case 43:
                case 50:
                    if (x > entities[i][0] && x < entities[i][0] + hitWidth
                            && y < entities[i][1]
                            && y > entities[i][1] - hitHeight) {
                        return i;
                    }
                    break;
                case 3:
                case 6:
                case 8:
                case 26:
                    if (x > entities[i][0] && x < entities[i][0] + hitWidth
                            && y < entities[i][1]
                            && y > entities[i][1] - hitHeight
                            && entities[i][3] == 1) {
                        return i;
                    }
                    break;
                case 29:
                    if (x > entities[i][0] && x < entities[i][0] + hitWidth
                            && entities[i][3] == 0
                            && y > entities[i][1] - hitHeight
                            && y < entities[i][1]) {
                        return i;
                    }
                    break;
                case 61:
                    if (x > entities[i][0] && x < entities[i][0] + hitWidth
                            && entities[i][3] != 0
                            && y > entities[i][1] - hitHeight
                            && y < entities[i][1]) {
                        return i;
                    }
                    break;

            }
        }
        return -1;
    }

    /**
     * Returns the first NPC whose 32 by 32 box overlaps the given rectangle, as judged by
     * SpriteRenderer.intersects.
     */
    public int findNpcInRect(int x, int y, int w, int h) {
        if (npcs == null)
            return -1;
        for (int i = 0; i < npcs.length; i++) {
            if (SpriteRenderer.intersects(npcs[i][0], npcs[i][1], 32, 32, x, y, w, h))
                return i;
        }
        return -1;
    }

    /**
     * Point test against each NPC's 32 by 32 box, which extends right and up from x, y, with
     * exclusive edges.
     */
    public int findNpcAt(int x, int y) {
        if (npcs == null)
            return -1;
        for (int i = 0; i < npcs.length; i++) {
            if (x > npcs[i][0] && x < npcs[i][0] + 32 && y < npcs[i][1]
                    && y > npcs[i][1] - 32)
                return i;
        }
        return -1;
    }

    /**
     * findNpcAt with index skipped, so moveNpc never finds the moving NPC itself.
     */
    public int findOtherNpcAt(int index, int x, int y) {
        if (npcs == null)
            return -1;
        for (int i = 0; i < npcs.length; i++) {
            if (x > npcs[i][0] && x < npcs[i][0] + 32 && y < npcs[i][1]
                    && y > npcs[i][1] - 32 && i != index)
                return i;
        }
        return -1;
    }

    /**
     * Rows are {x, y, min x, max x, min y, max y, [6], 0, 7, 0, [10]}, so every NPC starts idle in
     * state 7 with its step counter at 0.
     */
    public void loadNpcs() {
        switch (game.sceneId) {
            case 1:
                npcs = new int[][]{{208, 464, 160, 240, 432, 464, 1,
                        0, 7, 0, 0},
                        {32, 464, 16, 64, 400, 464, 1,
                                0, 7, 0, 1},
                        {80, 304, 16, 112, 272, 304, 2,
                                0, 7, 0, 0},
                        {240, 176, 208, 272, 144, 176, 1,
                                0, 7, 0, 0},
                        {464, 160, 464, 496, 128, 192, 3,
                                0, 7, 0, 1},
                        {432, 320, 432, 496, 288, 320, 3,
                                0, 7, 0, 0}};
                break;
            case 2:
                npcs = new int[][]{{144, 112, 112, 176, 80, 112, 3,
                        0, 7, 0, 0}};
                break;
            case 3:
                npcs = new int[][]{{304, 224, 272, 336, 160, 224, 1,
                        0, 7, 0, 0},
                        {96, 224, 96, 160, 160, 224, 3,
                                0, 7, 0, 0}};
                break;
            case 4:
                npcs = new int[][]{{64, 256, 64, 96, 192, 288, 3,
                        0, 7, 0, 0},
                        {208, 256, 208, 240, 192, 256, 3,
                                0, 7, 0, 0}};
                break;
            case 5:
                npcs = new int[][]{{80, 320, 64, 256, 96, 336, 3,
                        0, 7, 0, 0},
                        {320, 608, 272, 352, 544, 608, 2,
                                0, 7, 0, 1}};
                break;
            case 7:
                npcs = new int[][]{{96, 144, 16, 192, 80, 288, 2,
                        0, 7, 0, 0},
                        {64, 512, 64, 160, 416, 512, 1,
                                0, 7, 0, 0}};
                break;
            case 8:
                npcs = new int[][]{{224, 96, 96, 256, 64, 112, 1,
                        0, 7, 0, 0},
                        {624, 384, 416, 672, 336, 400, 2,
                                0, 7, 0, 0}};
                break;
            case 9:
                npcs = new int[][]{{368, 208, 368, 400, 176, 240, 2,
                        0, 7, 0, 0},
                        {224, 192, 96, 288, 128, 208, 3,
                                0, 7, 0, 1}};
                break;
            case 10:
                npcs = new int[][]{{368, 512, 160, 416, 480, 544, 2,
                        0, 7, 0, 0},
                        {176, 368, 144, 208, 336, 368, 1,
                                0, 7, 0, 1}};
                break;
            case 11:
                npcs = new int[][]{{64, 624, 32, 112, 560, 640, 2,
                        0, 7, 0, 0}};
                break;
            case 12:
                // This NPC starts at -200, -200, outside its own area and off the map.
                npcs = new int[][]{{-200, -200, 144, 560, 208, 400, 1,
                        0, 7, 0, 2},
                        {176, 144, 176, 240, 80, 144, 1,
                                0, 7, 0, 1},
                        {400, 160, 368, 496, 112, 192, 1,
                                0, 7, 0, 3}};

                break;
            case 13:
                npcs = new int[][]{{192, 272, 144, 224, 240, 272, 1,
                        0, 7, 0, 0},{160, 176, 144, 240, 96, 208, 1,
                        0, 7, 0, 0},{192, 128, 144, 240, 96, 208, 3,
                        0, 7, 0, 0}};
                break;
            case 16:
                npcs = new int[][]{{80, 176, 80, 240, 96, 176, 1,
                        0, 7, 0, 0},{112, 128, 80, 240, 96, 176, 1,
                        0, 7, 0, 0},{128, 176, 80, 240, 96, 176, 1,
                        0, 7, 0, 0},{176, 160, 80, 240, 96, 176, 1,
                        0, 7, 0, 0},{208, 144, 80, 240, 96, 176, 1,
                        0, 7, 0, 0}};
                break;
            case 19:
                npcs = new int[][]{{64, 272, 64, 128, 240, 272, 2,
                        0, 7, 0, 0}};
                break;
            case 20:
                npcs = new int[][]{{112, 416, 64, 176, 384, 448, 1,
                        0, 7, 0, 3},
                        {144, 720, 64, 176, 656, 784, 1,
                                0, 7, 0, 1}};

                break;
            case 21:
                npcs = new int[][]{{224, 256, 176, 272, 224, 288, 1,
                        0, 7, 0, 1},
                        {64, 288, 32, 96, 256, 288, 3,
                                0, 7, 0, 0}};

                break;
            case 22:
                npcs = new int[][]{{96, 432, 80, 160, 400, 576, 1,
                        0, 7, 0, 1},{112, 880, 112, 176, 848, 880, 1,
                        0, 7, 0, 1},{64, 928, 64, 176, 896, 1088, 1,
                        0, 7, 0, 3}};
                break;
            case 23:
                npcs = new int[][]{{112, 208, 80, 176, 144, 208, 1,
                        0, 7, 0, 0}};
                break;

            // Scenes 0, 6, 14, 15, 17, 18 and ids above 23 get null, and methods such as findNpcAt
            // and drawNpcs then do nothing.
            default:
                npcs = null;
                break;
        }
    }

    /**
     * States 3 to 6 step 4 pixels left, right, up or down per call for 8 calls (32 pixels, two
     * 16-pixel tiles), then idle in state 7. If moveNpc sets state 7 early, the next call does
     * nothing more for that NPC.
     */
    public void moveNpcs() {
        if (npcs == null) {
            return;
        }
        for (int i = 0; i < npcs.length; i++) {
            switch (npcs[i][8]) {
                case 3:
                    moveNpc(i, -4, 0);
                    if (++npcs[i][9] >= 8)
                        setNpcState(i, (byte) 7);
                    break;
                case 4:
                    moveNpc(i, 4, 0);
                    if (++npcs[i][9] >= 8) {
                        setNpcState(i, (byte) 7);
                    }
                    break;
                case 5:
                    moveNpc(i, 0, -4);
                    if (++npcs[i][9] >= 8)
                        setNpcState(i, (byte) 7);
                    break;
                case 6:
                    moveNpc(i, 0, 4);
                    if (++npcs[i][9] >= 8)
                        setNpcState(i, (byte) 7);
                    break;
            }
        }
    }

    /**
     * Moves NPC i one step if its 32 by 32 body fits there. Along the leading edge it probes tiles
     * (isPassable), other NPCs, objects and the NPC's own range. Each blocking hit snaps the NPC
     * flush against it and sets state 7, and later hits overwrite earlier snaps; the step itself
     * is taken only if every probe is clear. tileWidth stands for half the body size on both axes.
     */
    public void moveNpc(int i, int deltaX, int deltaY) {
        if (npcs == null) {
            return;
        }
        int currentX = npcs[i][0];
        int currentY = npcs[i][1];
        // Moving left: the probes sit at x + deltaX near the bottom (y - 1), top (y - 2 *
        // tileWidth + 1) and middle (y - tileWidth + 1) of the body.
        if (deltaX < 0) {
            if (!isPassable(currentX + deltaX, currentY - 1)
                    || !isPassable(currentX + deltaX, currentY - tileWidth * 2
                    + 1)
                    || !isPassable(currentX + deltaX, currentY - tileWidth + 1)) {
                // Snaps to the right edge of the blocking tile column. Example with 16-pixel
                // tiles, x 100 and deltaX -4: probe 96 lies in the column from 96 to 111, so x
                // becomes 112.
                npcs[i][0] = (currentX + deltaX) / tileWidth * tileWidth
                        + tileWidth;
                setNpcState(i, (byte) 7);
            }
            if (findOtherNpcAt(i, currentX + deltaX, currentY - 1) != -1) {
                int hitNpcIndex = findOtherNpcAt(i, currentX + deltaX,
                        currentY - 1);
                npcs[i][0] = npcs[hitNpcIndex][0] + tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findOtherNpcAt(i, currentX + deltaX, currentY - tileWidth * 2
                    + 1) != -1) {
                int hitNpcIndex = findOtherNpcAt(i, currentX + deltaX,
                        currentY
                                - tileWidth
                                * 2 + 1);
                npcs[i][0] = npcs[hitNpcIndex][0] + tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + deltaX, currentY - 1) != -1) {
                int objectIndexHit = findObjectAt(currentX + deltaX,
                        currentY - 1);
                // hitWidth still holds the size findObjectAt set for this match, so x lands on the
                // object's right edge.
                npcs[i][0] = entities[objectIndexHit][0] + hitWidth;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + deltaX, currentY - tileWidth * 2 + 1) != -1) {
                int objectIndexHit = findObjectAt(currentX + deltaX,
                        currentY - tileWidth * 2 + 1);
                npcs[i][0] = entities[objectIndexHit][0] + hitWidth;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + deltaX, currentY - tileWidth + 1) != -1) {
                int objectIndexHit = findObjectAt(currentX + deltaX,
                        currentY - tileWidth + 1);
                npcs[i][0] = entities[objectIndexHit][0] + hitWidth;
                setNpcState(i, (byte) 7);
            }
            // Checks the body's left edge against [2] and clamps it there.
            if (currentX + deltaX < npcs[i][2]) {
                npcs[i][0] = npcs[i][2];
                setNpcState(i, (byte) 7);
            }
            if (isPassable(currentX + deltaX, currentY - 1)
                    && isPassable(currentX + deltaX, currentY - tileWidth * 2
                    + 1)
                    && isPassable(currentX + deltaX, currentY - tileWidth + 1)
                    && findOtherNpcAt(i, currentX + deltaX, currentY - 1) == -1
                    && findOtherNpcAt(i, currentX + deltaX,
                    currentY - tileWidth * 2 + 1) == -1
                    && findObjectAt(currentX + deltaX, currentY - 1) == -1
                    && findObjectAt(currentX + deltaX,
                    currentY - tileWidth * 2 + 1) == -1
                    && findObjectAt(currentX + deltaX, currentY - tileWidth + 1) == -1
                    && currentX + deltaX >= npcs[i][2])
                npcs[i][0] += deltaX;
        }
        // Moving right: the leading edge is x + 2 * tileWidth + deltaX, and each snap leaves the
        // body two tiles left of what it hit.
        if (deltaX > 0) {
            if (!isPassable(currentX + tileWidth * 2 + deltaX, currentY - 1)
                    || !isPassable(currentX + tileWidth * 2 + deltaX, currentY
                    - tileWidth * 2 + 1)
                    || !isPassable(currentX + tileWidth * 2 + deltaX,
                    currentY - tileWidth + 1)) {
                // Example with 16-pixel tiles, x 100 and deltaX 4: edge 136 is in the column
                // starting at 128, so x becomes 128 - 32 = 96.
                npcs[i][0] = (currentX + tileWidth * 2 + deltaX) / tileWidth
                        * tileWidth - tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findOtherNpcAt(i, currentX + tileWidth * 2 + deltaX,
                    currentY - 1) != -1) {
                int hitNpcIndex = findOtherNpcAt(i, currentX + tileWidth * 2
                        + deltaX, currentY - 1);
                npcs[i][0] = npcs[hitNpcIndex][0] - tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findOtherNpcAt(i, currentX + tileWidth * 2 + deltaX,
                    currentY - tileWidth * 2 + 1) != -1) {
                int hitNpcIndex = findOtherNpcAt(i, currentX + tileWidth * 2
                        + deltaX, currentY - tileWidth * 2 + 1);
                npcs[i][0] = npcs[hitNpcIndex][0] - tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + tileWidth * 2 + deltaX, currentY - 1) != -1) {
                int objectIndexHit = findObjectAt(currentX + tileWidth * 2
                        + deltaX, currentY - 1);
                npcs[i][0] = entities[objectIndexHit][0] - tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + tileWidth * 2 + deltaX, currentY
                    - tileWidth * 2 + 1) != -1) {
                int objectIndexHit = findObjectAt(currentX + tileWidth * 2
                        + deltaX, currentY - tileWidth * 2 + 1);
                npcs[i][0] = entities[objectIndexHit][0] - tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + tileWidth * 2 + deltaX, currentY
                    - tileWidth + 1) != -1) {
                int objectIndexHit = findObjectAt(currentX + tileWidth * 2
                        + deltaX, currentY - tileWidth + 1);
                npcs[i][0] = entities[objectIndexHit][0] - tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            // Checks the right edge against [3]; the clamp puts the right edge exactly on [3].
            if (currentX + tileWidth * 2 + deltaX > npcs[i][3]) {
                npcs[i][0] = npcs[i][3] - tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (isPassable(currentX + tileWidth * 2 + deltaX, currentY - 1)
                    && isPassable(currentX + tileWidth * 2 + deltaX, currentY
                    - tileWidth * 2 + 1)
                    && isPassable(currentX + tileWidth * 2 + deltaX, currentY
                    - tileWidth + 1)
                    && findOtherNpcAt(i, currentX + tileWidth * 2 + deltaX,
                    currentY - 1) == -1
                    && findOtherNpcAt(i, currentX + tileWidth * 2 + deltaX,
                    currentY - tileWidth * 2 + 1) == -1
                    && findObjectAt(currentX + tileWidth * 2 + deltaX,
                    currentY - 1) == -1
                    && findObjectAt(currentX + tileWidth * 2 + deltaX,
                    currentY - tileWidth * 2 + 1) == -1
                    && findObjectAt(currentX + tileWidth * 2 + deltaX,
                    currentY - tileWidth + 1) == -1
                    && currentX + tileWidth * 2 + deltaX <= npcs[i][3])
                npcs[i][0] += deltaX;
        }
        // Moving up: the probed row is the body's top, y - 2 * tileWidth + deltaY, at the body's
        // left, right and middle.
        if (deltaY < 0) {
            if (!isPassable(currentX + 1, currentY - tileWidth * 2 + deltaY)
                    || !isPassable(
                    currentX + tileWidth * 2 - 1, currentY - tileWidth * 2 + deltaY)
                    || !isPassable(
                    currentX + tileWidth - 1, currentY - tileWidth * 2 + deltaY)) {
                // Example with 16-pixel tiles, y 200 and deltaY -4: top 164 is in the row starting
                // at 160, so y becomes 160 + 48 = 208.
                npcs[i][1] = (currentY - tileWidth * 2 + deltaY) / tileWidth
                        * tileWidth + tileWidth * 3;
                setNpcState(i, (byte) 7);
            }
            if (findOtherNpcAt(i, currentX + 1,
                    currentY - tileWidth * 2 + deltaY) != -1) {
                int hitNpcIndex = findOtherNpcAt(i, currentX + 1, currentY
                        - tileWidth * 2 + deltaY);
                npcs[i][1] = npcs[hitNpcIndex][1] + tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findOtherNpcAt(i, currentX + tileWidth * 2 - 1, currentY
                    - tileWidth * 2 + deltaY) != -1) {
                int hitNpcIndex = findOtherNpcAt(i, currentX + tileWidth * 2
                        - 1, currentY - tileWidth * 2 + deltaY);
                npcs[i][1] = npcs[hitNpcIndex][1] + tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + 1, currentY - tileWidth * 2 + deltaY) != -1) {
                int objectIndexHit = findObjectAt(currentX + 1, currentY
                        - tileWidth * 2 + deltaY);
                npcs[i][1] = entities[objectIndexHit][1] + tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + tileWidth * 2 - 1, currentY
                    - tileWidth * 2 + deltaY) != -1) {
                int objectIndexHit = findObjectAt(currentX + tileWidth * 2 - 1,
                        currentY - tileWidth * 2 + deltaY);
                npcs[i][1] = entities[objectIndexHit][1] + tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + tileWidth - 1, currentY - tileWidth * 2 + deltaY) != -1) {
                int objectIndexHit = findObjectAt(currentX + tileWidth - 1,
                        currentY - tileWidth * 2 + deltaY);
                npcs[i][1] = entities[objectIndexHit][1] + tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            // Checks the top edge against [4]; the clamp puts the top exactly on [4].
            if (currentY - tileWidth * 2 + deltaY < npcs[i][4]) {
                npcs[i][1] = npcs[i][4] + tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (isPassable(currentX + 1, currentY - tileWidth * 2 + deltaY)
                    && isPassable(currentX + tileWidth * 2 - 1, currentY
                    - tileWidth * 2 + deltaY)
                    && isPassable(currentX + tileWidth - 1, currentY
                    - tileWidth * 2 + deltaY)
                    && findOtherNpcAt(i, currentX + 1,
                    currentY - tileWidth * 2 + deltaY) == -1
                    && findOtherNpcAt(i, currentX + tileWidth * 2 - 1,
                    currentY - tileWidth * 2 + deltaY) == -1
                    && findObjectAt(currentX + 1, currentY - tileWidth * 2
                    + deltaY) == -1
                    && findObjectAt(currentX + tileWidth * 2 - 1, currentY
                    - tileWidth * 2 + deltaY) == -1
                    && findObjectAt(currentX + tileWidth - 1, currentY
                    - tileWidth * 2 + deltaY) == -1
                    && currentY - tileWidth * 2 + deltaY >= npcs[i][4])
                npcs[i][1] += deltaY;
        }
        // Moving down: the probes sit at y + deltaY along the bottom edge.
        if (deltaY > 0) {
            if (!isPassable(currentX + 1, currentY + deltaY)
                    || !isPassable(currentX + tileWidth * 2 - 1, currentY
                    + deltaY)
                    || !isPassable(currentX + tileWidth - 1, currentY + deltaY)) {
                // Example with 16-pixel tiles, y 200 and deltaY 4: probe 204 is in the row
                // starting at 192, so y becomes 192.
                npcs[i][1] = (currentY + deltaY) / tileWidth * tileWidth;
                setNpcState(i, (byte) 7);
            }
            if (findOtherNpcAt(i, currentX + 1, currentY + deltaY) != -1) {
                int hitNpcIndex = findOtherNpcAt(i, currentX + 1, currentY
                        + deltaY);
                npcs[i][1] = npcs[hitNpcIndex][1] - tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findOtherNpcAt(i, currentX + tileWidth * 2 - 1, currentY
                    + deltaY) != -1) {
                int hitNpcIndex = findOtherNpcAt(i, currentX + tileWidth * 2
                        - 1, currentY + deltaY);
                npcs[i][1] = npcs[hitNpcIndex][1] - tileWidth * 2;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + 1, currentY + deltaY) != -1) {
                int objectIndexHit = findObjectAt(currentX + 1, currentY
                        + deltaY);
                // Uses hitHeight from the matching findObjectAt call to rest the NPC's bottom on
                // the object's top edge.
                npcs[i][1] = entities[objectIndexHit][1] - hitHeight;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + tileWidth * 2 - 1, currentY + deltaY) != -1) {
                int objectIndexHit = findObjectAt(currentX + tileWidth * 2 - 1,
                        currentY + deltaY);
                npcs[i][1] = entities[objectIndexHit][1] - hitHeight;
                setNpcState(i, (byte) 7);
            }
            if (findObjectAt(currentX + tileWidth - 1, currentY + deltaY) != -1) {
                int objectIndexHit = findObjectAt(currentX + tileWidth - 1, currentY
                        + deltaY);
                npcs[i][1] = entities[objectIndexHit][1] - hitHeight;
                setNpcState(i, (byte) 7);
            }
            // Checks the bottom edge against [5].
            if (currentY + deltaY > npcs[i][5]) {
                npcs[i][1] = npcs[i][5];
                setNpcState(i, (byte) 7);
            }
            if (isPassable(currentX + 1, currentY + deltaY)
                    && isPassable(currentX + tileWidth * 2 - 1, currentY
                    + deltaY)
                    && isPassable(currentX + tileWidth - 1, currentY + deltaY)
                    && findOtherNpcAt(i, currentX + 1, currentY + deltaY) == -1
                    && findOtherNpcAt(i, currentX + tileWidth * 2 - 1,
                    currentY + deltaY) == -1
                    && findObjectAt(currentX + 1, currentY + deltaY) == -1
                    && findObjectAt(currentX + tileWidth * 2 - 1, currentY
                    + deltaY) == -1
                    && findObjectAt(currentX + tileWidth - 1, currentY
                    + deltaY) == -1
                    && currentY + deltaY <= npcs[i][5])
                npcs[i][1] += deltaY;
        }
    }

    /**
     * Draws two nested one-pixel outlines around the screen in the colour for flashFrame, one
     * colour per call.
     */
    public void drawFlashEffect() {
        int[] colors = {16711680, 12648448, 9306114, 12648448, 16711680,
                12648448, 9306114, 12648448, 16711680};
        SpriteRenderer.drawRect((byte) 1, cameraX, cameraY, screenWidth - 1,
                screenHeight - 1, false, 20, colors[flashFrame], 9000);
        SpriteRenderer.drawRect((byte) 1, cameraX + 1, cameraY + 1,
                screenWidth - 3, screenHeight - 3, false, 20, colors[flashFrame],
                9000);
        // After the ninth colour the frame resets and flashing turns off, so setting flashing
        // again replays the whole sequence.
        if (++flashFrame >= colors.length) {
            flashing = false;
            flashFrame = 0;
        }
    }

    /**
     * Moves the NPCs first, then draws each one. State 2 plays a seven-step sequence from image 14
     * with vertical offsets, then returns to idle with pose [10] reset to 0. States 3 to 7 draw
     * image 13 with a rectangle picked by pose [10]. Other states draw nothing.
     */
    public void drawNpcs() {
        if (npcs == null)
            return;
        byte[][] spriteRects = {{0, 0, 32, 46}, {32, 0, 38, 46},
                {70, 0, 32, 46}, {102, 0, 24, 23}, {102, 23, 24, 24},
                {126, 0, 38, 36}};

        byte[][] bodyRects = {{0, 0, 32, 40}, {32, 0, 32, 33},
                {32, 33, 32, 40}, {0, 40, 32, 42}, {0, 82, 32, 42},
                {32, 106, 32, 33}, {32, 73, 32, 33}};
        moveNpcs();
        for (int i = 0; i < npcs.length; i++) {
            switch (npcs[i][8]) {
                // The step counter indexes both bobOffsets and bodyRects, which both have seven
                // entries.
                case 2:
                    byte[] bobOffsets = {-9, -14, -16, -15, -14, -13, -3};
                    SpriteRenderer.drawFrame(14, npcs[i][0], npcs[i][1]
                                    + bobOffsets[npcs[i][9]], bodyRects[npcs[i][9]], 36,
                            (byte) 0, npcs[i][1] + 30);
                    if (++npcs[i][9] >= bobOffsets.length) {
                        npcs[i][9] = 0;
                        npcs[i][8] = 7;
                        npcs[i][10] = 0;
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Pose 0 uses rectangle 0, pose 1 rectangle 1 shifted 3 pixels left, pose 2
                    // rectangle 5 shifted 3 left, and any other pose rectangle 2.
                    if (npcs[i][10] == 0) {
                        SpriteRenderer.drawFrame(13, npcs[i][0], npcs[i][1],
                                spriteRects[0], 36, (byte) 0,
                                npcs[i][1] + 30);
                    } else if (npcs[i][10] == 1) {
                        SpriteRenderer.drawFrame(13, npcs[i][0] - 3, npcs[i][1],
                                spriteRects[1], 36, (byte) 0,
                                npcs[i][1] + 30);
                    } else if (npcs[i][10] == 1) {
                        SpriteRenderer.drawFrame(13, npcs[i][0] - 3, npcs[i][1],
                                spriteRects[1], 36, (byte) 0,
                                npcs[i][1] + 30);
                    } else if (npcs[i][10] == 2) {
                        SpriteRenderer.drawFrame(13, npcs[i][0] - 3, npcs[i][1],
                                spriteRects[5], 36, (byte) 0,
                                npcs[i][1] + 30);
                    } else {
                        SpriteRenderer.drawFrame(13, npcs[i][0], npcs[i][1],
                                spriteRects[2], 36, (byte) 0,
                                npcs[i][1] + 30);
                    }
                    // [6] values 2 and 3 each add their own small part 18 pixels above the body,
                    // only in poses 0 and 1.
                    if (npcs[i][6] == 2 && npcs[i][10] < 2)
                        SpriteRenderer.drawFrame(13, npcs[i][0] + 4, npcs[i][1] - 18,
                                spriteRects[3], 36, (byte) 0,
                                npcs[i][1] + 30);
                    if (npcs[i][6] == 3 && npcs[i][10] < 2)
                        SpriteRenderer.drawFrame(13, npcs[i][0] + 4, npcs[i][1] - 18,
                                spriteRects[4], 36, (byte) 0,
                                npcs[i][1] + 30);
                    break;
            }
        }
    }

    /**
     * Covers the cells outside the window with image 16 and then draws the playerPos marker. The
     * centre cell is px / tileWidth (the extra * tileWidth / tileWidth cancels after the
     * truncating division) and py / tileWidth + 1. Example with 16-pixel tiles, px 108 and py 192:
     * centre cell 6, 13.
     */
    public void drawVisibilityGrid(int px, int py) {
        gridCenterX = (short) (px / tileWidth * tileWidth / tileWidth);
        gridCenterY = (short) ((py / tileWidth * tileWidth + tileWidth) / tileWidth);

        byte[][] cornerRects = {{0, 0, 18, 18}, {18, 0, 20, 20},
                {38, 0, 22, 22}};
        // Covers 9 cells left and 8 right, 11 above and 10 below the centre cell. Positions are
        // computed with a fixed 16 pixels per cell.
        for (int col = gridCenterX - 9; col < gridCenterX + 9; col++) {
            for (int row = gridCenterY - 11; row < gridCenterY + 11; row++) {
                // Inside the 9 by 9 window only the cells marked 1 in visibilityMask are covered;
                // outside it every cell is.
                if (col >= gridCenterX - 4 && col <= gridCenterX + 4
                        && row >= gridCenterY - 4 && row <= gridCenterY + 4) {
                    if (visibilityMask[col - gridCenterX + 4][row
                            - gridCenterY + 4] != 0)
                        SpriteRenderer.drawImage(16, col * 16, row
                                * 16, 36, (byte) 0, 9999);
                } else {
                    SpriteRenderer.drawImage(16, col * 16, row * 16,
                            36, (byte) 0, 9999);
                }
            }
        }
        byte[] frameSeq = {0, 1, 2, 1};
        byte[][] offsets = {{-1, -2, -3, -2}, {1, 2, 3, 2}};
        // Either check may move playerPos onto what it accepted before the marker is drawn. Mode 0
        // animates the marker; mode 1 draws it still.
        if (!guardHeld && canGrabGuard() || guardHeld
                && canSendGuard()) {
            playerPos[2] = 0;
        } else {
            playerPos[2] = 1;
        }
        // Animated frames 0, 1, 2, 1 use rectangles 18, 20 and 22 pixels wide. Each larger one is
        // shifted one more pixel left and down.
        if (playerPos[2] == 0) {
            SpriteRenderer.drawFrame(
                    17,
                    playerPos[0] + offsets[0][playerPos[3]],
                    playerPos[1] + offsets[1][playerPos[3]],
                    cornerRects[frameSeq[playerPos[3]]], 36,
                    (byte) 0, 9999);
            if (++playerPos[3] >= frameSeq.length) {
                playerPos[3] = 0;
            }
        } else {
            SpriteRenderer.drawFrame(17, playerPos[0] - 1,
                    playerPos[1] + 1, cornerRects[0], 36,
                    (byte) 0, 9999);
        }
    }

    /**
     * Runs the guard's state machine on guard[2] and draws it from image 18. State 0 plays eight
     * steps and then idles in 7; state 7 loops four steps; state 9 slides for guardSteps calls,
     * then jumps to playerPos and starts state 1. State 1 plays ten steps and ends in state 2,
     * which draws nothing, clearing alertActive and the three flags canGrabGuard and canSendGuard
     * set.
     */
    public void updatePlayer() {
        byte[] frameOrder;
        byte[][] offsets;
        byte[][] frames = {{0, 0, 6, 4},
                {6, 0, 10, 8},
                {16, 0, 14, 15},
                {19, 26, 18, 21},
                {49, 0, 22, 26},
                {0, 16, 18, 29},
                {31, 0, 18, 26},
                {38, 27, 18, 18},
                {1, 5, 4, 6},
                {7, 9, 8, 6},
                {0, 0, 0, 0}};
        switch (guard[2]) {
            case 0:
                frameOrder = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
                guard[4] = (short) frameOrder[guard[3]];
                offsets = new byte[][]{{5, 3, 1, -1, -3, -1, -1, -1},
                        {-6, -5, -2, -1, -1, -2, -5, -13}};
                // On step 5 of state 0 the guard acts on the cell under its centre. An NPC there
                // has [6] lowered by 1 and a switch there has [11] lowered by 1. Type 6 enemies in
                // state 8 overlapping playerPos go to state 3 with Enemy.fireReady cleared. The
                // position is then saved in guard[5] and guard[6].
                if (guard[3] == 5) {
                    if (findNpcAt(guard[0] + 8, guard[1] - 8) != -1) {
                        int hitNpcIndex = findNpcAt(guard[0] + 8, guard[1] - 8);
                        npcs[hitNpcIndex][6]--;
                    }
                    if (findSwitchAt(guard[0] + 8, guard[1] - 8) != -1) {
                        int hitSwitchIndex = findSwitchAt(
                                guard[0] + 8, guard[1] - 8);
                        entities[hitSwitchIndex][11]--;
                    }
                    if (game.enemies != null) {
                        for (int i = 0; i < game.enemies.length; i++) {
                            if (game.enemies[i].type == 6
                                    && game.enemies[i].state == 8
                                    && SpriteRenderer.intersects(playerPos[0] + 4,
                                    playerPos[1] - 4, 8,
                                    8, game.enemies[i].x + 4,
                                    game.enemies[i].y - 4, 8,
                                    8)) {
                                Enemy.fireReady = false;
                                game.enemies[i].setState((byte) 3);
                            }
                        }
                    }
                    guard[5] = guard[0];
                    guard[6] = guard[1];
                }
                SpriteRenderer.drawFrame(18, guard[0]
                        + offsets[0][guard[3]], guard[1]
                        + offsets[1][guard[3]],
                        frames[guard[4]], 36, (byte) 0,
                        9999);
                if (++guard[3] >= frameOrder.length) {
                    guard[3] = 0;
                    guard[2] = 7;
                }
                break;
            // State 1 runs the state 0 body frames backwards and then two extra frames, ten steps
            // in all.
            case 1:
                frameOrder = new byte[]{7, 6, 5, 4, 3, 2, 1, 0, 8, 9};
                offsets = new byte[][]{{-1, -1, -1, -3, -1, 1, 3, 5, 6, 4, 0},
                        {-13, -5, -2, -1, -1, -2, -5, -6, -7, -5, 0}};
                // On step 7 the increases happen. NPC [6] and switch [11] go up by 1, and type 6
                // enemies in state 3 or 5 overlapping playerPos go to state 2.
                if (guard[3] == 7) {
                    if (findNpcAt(guard[0] + 8,
                            guard[1] - 8) != -1) {
                        int hitNpcIndex = findNpcAt(guard[0] + 8, guard[1] - 8);
                        npcs[hitNpcIndex][6]++;
                    }
                    if (findSwitchAt(guard[0] + 8, guard[1] - 8) != -1) {
                        int hitSwitchIndex = findSwitchAt(guard[0] + 8, guard[1] - 8);
                        entities[hitSwitchIndex][11]++;
                    }
                    for (int i = 0; i < game.enemies.length; i++) {
                        if (game.enemies[i].type == 6
                                && (game.enemies[i].state == 3 || game.enemies[i].state == 5)
                                && SpriteRenderer.intersects(playerPos[0] + 4,
                                playerPos[1] - 4, 8, 8,
                                game.enemies[i].x + 4,
                                game.enemies[i].y - 4, 8, 8)) {
                            Enemy.fireReady = false;
                            game.enemies[i].setState((byte) 2);
                        }
                    }
                }
                guard[4] = (short) frameOrder[guard[3]];
                SpriteRenderer.drawFrame(18, guard[0] + offsets[0][guard[3]],
                        guard[1] + offsets[1][guard[3]],
                        frames[guard[4]], 36, (byte) 0, 9999);
                if (++guard[3] >= frameOrder.length) {
                    guard[3] = 0;
                    guard[2] = 2;
                    alertActive = false;
                    wasTeleported = false;
                    descendedTrap = false;
                    ascendedStairs = false;
                }
                break;
            // Stores frame index 9 but draws nothing in this state.
            case 2:
                guard[4] = 9;
                break;
            case 7:
                frameOrder = new byte[]{5, 6, 7, 6};
                guard[4] = (short) frameOrder[guard[3]];
                offsets = new byte[][]{{-1, -1, -1, -1}, {-2, -5, -13, -5}};
                SpriteRenderer.drawFrame(18, guard[0] + offsets[0][guard[3]],
                        guard[1] + offsets[1][guard[3]],
                        frames[guard[4]], 36, (byte) 0, 9999);
                if (++guard[3] >= frameOrder.length) {
                    guard[3] = 0;
                }
                break;
            // guardStepX, guardStepY and guardSteps are set elsewhere; the jump to playerPos on
            // the last call removes any distance the steps left over.
            case 9:
                guard[0] += guardStepX;
                guard[1] += guardStepY;
                SpriteRenderer.drawFrame(18, guard[0] - 1,
                        guard[1] - 13, frames[7], 36, (byte) 0,
                        9999);
                if (++guard[3] >= guardSteps) {
                    guard[0] = playerPos[0];
                    guard[1] = playerPos[1];
                    guard[3] = 0;
                    guard[2] = 1;
                }
                break;
        }
    }

    /**
     * Reports whether the playerPos cell accepts the action canGrabGuard checks. It tests, in
     * order, an NPC, a tile with flag 13 but not 15, and a switch; only the first one present is
     * examined. The tile branch answers directly, while a refusing NPC or switch falls through to
     * the enemy check. NPCs need [6] above 1 and switches [11] above 0, the mirror of
     * canSendGuard, so the guard's ±1 changes keep [6] within 1 to 3 and [11] within 0 to 2 for
     * table values in those ranges.
     */
    public boolean canGrabGuard() {
        if (findNpcAt(playerPos[0] + 8, playerPos[1] - 8) != -1) {
            int hitNpcIndex = findNpcAt(playerPos[0] + 8, playerPos[1] - 8);
            if (npcs[hitNpcIndex][6] > 1
                    && npcs[hitNpcIndex][8] == 7 && npcs[hitNpcIndex][10] < 2) {
                // Snaps the marker to 8 pixels right of and 21 above the NPC's x, y.
                playerPos[0] = (short) (npcs[hitNpcIndex][0] + 8);
                playerPos[1] = (short) (npcs[hitNpcIndex][1] - 21);
                wasTeleported = true;
                return true;
            }
        } else if (hasTriggerAt(playerPos[0] + 8, playerPos[1] - 8, true)) {
            // False if any guard box overlaps the marker cell, whatever that guard's state.
            for (int i = 0; i < guards.length; i++) {
                if (SpriteRenderer.intersects(
                        playerPos[0] + 1,
                        playerPos[1] - 1, 14,
                        14, guards[i][0] + 1, guards[i][1] - 1,
                        14, 14)) {
                    return false;
                }
            }
            return true;
        } else if (findSwitchAt(playerPos[0] + 8, playerPos[1] - 8) != -1) {
            // Type 49 snaps the marker 8 pixels above the switch's y and sets ascendedStairs; type
            // 47 snaps it 24 above and sets descendedTrap.
            int hitSwitchIndex = findSwitchAt(playerPos[0] + 8, playerPos[1] - 8);
            if (entities[hitSwitchIndex][11] > 0) {
                if (entities[hitSwitchIndex][2] == 49) {
                    playerPos[0] = (short) (entities[hitSwitchIndex][0] + 8);
                    playerPos[1] = (short) (entities[hitSwitchIndex][1] - 8);
                    ascendedStairs = true;
                    return true;
                }
                if (entities[hitSwitchIndex][2] == 47) {
                    playerPos[0] = (short) (entities[hitSwitchIndex][0] + 8);
                    playerPos[1] = (short) (entities[hitSwitchIndex][1] - 24);
                    descendedTrap = true;
                    return true;
                }
            }
        }
        // Reached when no branch above accepted: a type 6 enemy in state 8 whose 8 by 8 centre box
        // overlaps the marker's also gives true.
        for (int i = 0; i < game.enemies.length; i++) {
            if (game.enemies[i].type == 6
                    && game.enemies[i].state == 8
                    && SpriteRenderer.intersects(playerPos[0] + 4,
                    playerPos[1] - 4, 8, 8,
                    game.enemies[i].x + 4, game.enemies[i].y - 4,
                    8, 8)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counterpart of canGrabGuard, with the same order, snapping and flags. NPC [6] must be below
     * 3; the tile branch is false only if a guard in state 0 overlaps; switch [11] must differ
     * from 2; and enemies count in state 3 or 5.
     */
    public boolean canSendGuard() {
        if (findNpcAt(playerPos[0] + 8, playerPos[1] - 8) != -1) {
            int npcIndex = findNpcAt(
                    playerPos[0] + 8, playerPos[1] - 8);
            if (npcs[npcIndex][6] < 3
                    && npcs[npcIndex][8] == 7
                    && npcs[npcIndex][10] < 2) {
                playerPos[0] = (short) (npcs[npcIndex][0] + 8);
                playerPos[1] = (short) (npcs[npcIndex][1] - 21);
                wasTeleported = true;
                return true;
            }
        } else if (hasTriggerAt(playerPos[0] + 8, playerPos[1] - 8, true)) {
            for (int i = 0; i < guards.length; i++) {
                if (SpriteRenderer.intersects(
                        playerPos[0] + 1,
                        playerPos[1] - 1, 14, 14,
                        guards[i][0] + 1, guards[i][1] - 1,
                        14, 14)
                        && guards[i][2] == 0) {
                    return false;
                }
            }
            return true;
        } else if (findSwitchAt(playerPos[0] + 8, playerPos[1] - 8) != -1) {
            int switchIndex = findSwitchAt(playerPos[0] + 8,
                    playerPos[1] - 8);
            if (entities[switchIndex][11] != 2)
                if (entities[switchIndex][2] == 49) {
                    playerPos[0] = (short) (entities[switchIndex][0] + 8);
                    playerPos[1] = (short) (entities[switchIndex][1] - 8);
                    ascendedStairs = true;
                    return true;
                } else if (entities[switchIndex][2] == 47) {
                    playerPos[0] = (short) (entities[switchIndex][0] + 8);
                    playerPos[1] = (short) (entities[switchIndex][1] - 24);
                    descendedTrap = true;
                    return true;
                }
        }
        for (int i = 0; i < game.enemies.length; i++) {
            if (game.enemies[i].type == 6
                    && (game.enemies[i].state == 5 || game.enemies[i].state == 3)
                    && SpriteRenderer.intersects(playerPos[0] + 4,
                    playerPos[1] - 4, 8, 8,
                    game.enemies[i].x + 4, game.enemies[i].y - 4,
                    8, 8)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts x, y the way drawVisibilityGrid converts the player (centre at +8, -8, row plus
     * one). Reports whether that cell lies inside the 9 by 9 window and is not covered by
     * visibilityMask, using the centre from the last drawVisibilityGrid.
     */
    public boolean isInSightGrid(int x, int y) {
        int targetGridX = (x + 8) / tileWidth * tileWidth / tileWidth;
        int targetGridY = ((y - 8) / tileWidth * tileWidth + tileWidth)
                / tileWidth;
        if (targetGridX >= gridCenterX - 4
                && targetGridX <= gridCenterX + 4
                && targetGridY >= gridCenterY - 4
                && targetGridY <= gridCenterY + 4
                && visibilityMask[targetGridX - gridCenterX + 4][targetGridY
                - gridCenterY + 4] == 0)
            return true;
        return false;
    }

    /**
     * True if any guard's 14 by 14 box, inset one pixel, overlaps any NPC's 32 by 32 box. Guard
     * state is not checked.
     */
    public boolean isGuardNearNpc() {
        if (npcs == null) {
            return false;
        }
        for (int i = 0; i < npcs.length; i++) {
            for (int i2 = 0; i2 < guards.length; i2++) {
                if (SpriteRenderer.intersects(guards[i2][0] + 1, guards[i2][1] - 1, 14, 14, npcs[i][0], npcs[i][1], 32, 32)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With a zero width or height this is a point test against standing guards only (state 0),
     * using an inclusive 16 by 16 box above x, y. Otherwise any guard's inset 14 by 14 box that
     * overlaps the rectangle counts, whatever its state.
     */
    public boolean isGuardTouching(int x, int y, int width, int height) {
        for (int i = 0; i < guards.length; i++) {
            if (width == 0 || height == 0) {
                if (guards[i][2] == 0 && x >= guards[i][0]
                        && x <= guards[i][0] + 16
                        && y >= guards[i][1] - 16
                        && y <= guards[i][1])
                    return true;
            } else if (
                    SpriteRenderer.intersects(guards[i][0] + 1,
                            guards[i][1] - 1, 14, 14, x,
                            y, width, height))
                return true;
        }
        return false;
    }

    /**
     * Rows already in the given state keep their counters, so calling this every frame does not
     * restart their animation.
     */
    public void setGuardState(byte state) {
        for (int i = 0; i < guards.length; i++) {
            if (guards[i][2] != state) {
                guards[i][3] = 0;
                guards[i][4] = 0;
                guards[i][2] = state;
            }
        }
    }

    /**
     * Runs only while game.state.active. A trigger with [2] = 1 counts [3] up and holds it at 7.
     * On the call where [3] is 5, the sixth active call, it puts the active player into state 5
     * and starts a transition to map [4]. [3] cannot return to 5 until [2] leaves 1 and resets it,
     * so this fires once per activation.
     */
    public void updateAreaEffects() {
        if (decorations != null && game.state.active) {
            for (int i = 0; i < decorations.length; i++) {
                if (decorations[i][2] == 1) {
                    if (decorations[i][3] == 5) {
                        game.players[GameWorld.activeSlot].setState((byte) 5);
                        game.startMapTransition(decorations[i][4], -1, 9);
                    }
                    if (++decorations[i][3] >= 8)
                        decorations[i][3] = 7;
                } else {
                    decorations[i][3] = 0;
                }
                // Draws image 38 with source x 0 for state 0 and 16 for any other state.
                SpriteRenderer.drawRegion(38, decorations[i][0], decorations[i][1],
                        decorations[i][2] == 0 ? 0 : 16, 0, 16, 18, 36,
                        (byte) 0, 21);
            }
            return;
        }
    }

    /**
     * Animates the four guard rows from image 44; rectangle index 8 is an empty frame. State 0
     * runs {8, 0, 1, 2} and holds the last step. State 1 runs 3 to 8, ending on the empty frame,
     * and holds there.
     */
    public void updateGuards() {
        byte[][] rects = {{0, 0, 16, 17}, {16, 0, 18, 18},
                {34, 0, 18, 19}, {52, 0, 18, 19}, {0, 18, 19, 21},
                {20, 19, 18, 19}, {39, 19, 19, 21}, {58, 19, 23, 20},
                {0, 0, 0, 0}};
        for (int i = 0; i < guards.length; i++) {
            if (guards[i][2] == 0) {
                byte[] frameOrder = {8, 0, 1, 2};
                byte[][] offsets = {{0, 0, -1, -1}, {0, 1, 1, 1}};
                guards[i][4] = (short) frameOrder[guards[i][3]];
                // When the first visible frame appears, the guard takes segments[i]'s position, so
                // each guard appears where its segment is.
                if (guards[i][4] == 0) {
                    for (int i2 = 0; i2 < segments.length; i2++) {
                        if (i == i2) {
                            guards[i][0] = segments[i2][0];
                            guards[i][1] = segments[i2][1];
                        }
                    }
                }
                SpriteRenderer.drawFrame(44, guards[i][0]
                                + offsets[0][guards[i][3]],
                        guards[i][1]
                                + offsets[1][guards[i][3]],
                        rects[guards[i][4]], 36, (byte) 0, 24);
                // On step 2, a type 43 object under the guard's centre switches it straight to
                // state 1.
                if (guards[i][3] == 2) {
                    if (findObjectAt(guards[i][0] + 8,
                            guards[i][1] - 8) != -1) {
                        int objectIndexHit = findObjectAt(
                                guards[i][0] + 8, guards[i][1] - 8);
                        if (entities[objectIndexHit][2] == 43) {
                            guards[i][3] = 0;
                            guards[i][2] = 1;
                        }
                    }
                }
                // At the end the counter stays on the last step and this check repeats on every
                // call. A switch under the centre whose [11] is not 2 then switches the guard to
                // state 1.
                if (++guards[i][3] >= frameOrder.length) {
                    guards[i][3] = (byte) (frameOrder.length - 1);
                    if (findSwitchAt(guards[i][0] + 8,
                            guards[i][1] - 8) != -1) {
                        int switchIndex = findSwitchAt(guards[i][0] + 8,
                                guards[i][1] - 8);
                        if (entities[switchIndex][11] != 2) {
                            guards[i][3] = 0;
                            guards[i][2] = 1;
                        }
                    }
                }
            } else if (guards[i][2] == 1) {
                byte[] frameOrder = {3, 4, 5, 6, 7, 8};
                byte[][] offsets = {{-1, -1, -2, 0, -2, 0}, {1, 1, 1, 1, 0, 0}};
                guards[i][4] = (short) frameOrder[guards[i][3]];
                SpriteRenderer.drawFrame(44, guards[i][0]
                                + offsets[0][guards[i][3]],
                        guards[i][1]
                                + offsets[1][guards[i][3]],
                        rects[guards[i][4]], 36, (byte) 0, 24);
                if (++guards[i][3] >= frameOrder.length)
                    guards[i][3] = (byte) (frameOrder.length - 1);
            }
        }
    }

    /**
     * Runs only while GameWorld.showTrail is set. Every segment past targetIndex is pulled onto
     * segments[targetIndex] before drawing, then each segment is drawn from image 45 with its own
     * step looping 0, 1, 2, 1.
     */
    public void updatePatrollers() {
        if (!GameWorld.showTrail)
            return;

        byte[][] rects = {{0, 0, 16, 16}, {16, 0, 16, 16},
                {32, 0, 16, 16}};

        byte[] frameSeq = {0, 1, 2, 1};
        for (int i = 0; i < segments.length; i++) {
            if (i > targetIndex) {
                segments[i][0] = segments[targetIndex][0];
                segments[i][1] = segments[targetIndex][1];
            }
            SpriteRenderer.drawFrame(45, segments[i][0],
                    segments[i][1],
                    rects[frameSeq[segments[i][2]]], 36,
                    (byte) 0, 25);
            if (++segments[i][2] >= frameSeq.length)
                segments[i][2] = 0;
        }
    }

    /**
     * Runs the intruder state machine on intruder[2] and draws it. State 9 moves 6 pixels per call
     * in direction [3] (0 up, 1 down, 2 left, 3 right) for up to 16 calls, then stops in 7. State
     * 7 becomes 2 when its cell fails canStand. State 2 adds effect 17 and parks; state 0 adds
     * effect 7, puts a nearby type 8 object back to state 0, and parks. Parked state 1 holds it at
     * -100, -100, and it is drawn in every state.
     */
    private void updateIntruder() {
        if (intruder == null) {
            return;
        }
        // 64 entries, giving the body frame for each animation step. Steps 0 to 15 use frame 0
        // only, and later steps bring in frames 1 and 2 more often. When [5] reaches 64 the state
        // becomes 0. States 0 and 1 reset [5], so the limit counts calls since the intruder last
        // left them.
        byte[] frameCodes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
                1, 0, 0, 0, 2, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1,
                2, 1, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 2, 1, 2, 1,
                2, 1, 2, 1};
        switch (intruder[2]) {
            case 0:
                intruder[5] = 0;
                intruder[4] = 0;
                GameWorld.addSpriteEffect(intruder[0] + 4, intruder[1] - 4, 7, 0);
                if (findAlarmNear() != -1) {
                    byte alarmIndex = findAlarmNear();
                    entities[alarmIndex][3] = 0;
                    entities[alarmIndex][4] = 0;
                }
                intruder[2] = 1;
                break;
            case 1:
                intruder[4] = 0;
                intruder[5] = 0;
                intruder[1] = intruder[0] = -100;
                break;
            case 2:
                GameWorld.addSpriteEffect(intruder[0], intruder[1], 17, 0);
                intruder[2] = 1;
                break;
            case 7:
                intruder[4] = 0;
                if (!canStand(intruder[0] + 8, intruder[1] - 8))
                    intruder[2] = 2;
                break;
            case 9:
                switch (intruder[3]) {
                    case 0:
                        moveIntruder(0, -6);
                        break;
                    case 1:
                        moveIntruder(0, 6);
                        break;
                    case 2:
                        moveIntruder(-6, 0);
                        break;
                    case 3:
                        moveIntruder(6, 0);
                        break;
                }
                // After 16 steps of 6 pixels the move ends in state 7 even when nothing blocked
                // it.
                if (++intruder[4] >= 16)
                    intruder[2] = 7;
                break;
        }

        // Draws three layers, all passed y + 25 as the last argument: the body frame from
        // frameCodes, a fixed part, and a part that alternates with the parity of [5].
        SpriteRenderer.drawFrame(78,
                intruder[0] + 1,
                intruder[1],
                intruderFrames[frameCodes[intruder[5]]], 36,
                (byte) 0, intruder[1] + 25);
        SpriteRenderer.drawFrame(
                78,
                intruder[0] + 8,
                intruder[1] - 15,
                intruderFrames[3],
                36,
                (byte) 0,
                intruder[1] + 25);
        SpriteRenderer.drawFrame(
                78,
                intruder[0] + 9,
                intruder[1] - 16,
                intruderFrames[4 + intruder[5] % 2],
                36,
                (byte) 0,
                intruder[1] + 25);

        if (++intruder[5] >= frameCodes.length)
            intruder[2] = 0;
    }

    /**
     * Moves the intruder's 16 by 16 body one step if both probe points on the leading edge pass
     * isRestricted; otherwise it stops in state 7. Callers pass only one non-zero delta. After the
     * move, a centre tile with flags 13 and 14 but not 15 and no standing guard sets state 2, and
     * leaving the map area sets state 7.
     */
    public void moveIntruder(int deltaX, int deltaY) {
        int targetX = intruder[0] + deltaX;
        int targetY = intruder[1] + deltaY;
        if (deltaX > 0) {
            if (isRestricted(targetX + tileWidth, targetY - 1)
                    && isRestricted(targetX + tileWidth, targetY - tileWidth + 1)) {
                intruder[0] += deltaX;
            } else {
                intruder[2] = 7;
            }
        }
        if (deltaX < 0) {
            if (isRestricted(targetX, targetY - 1)
                    && isRestricted(targetX, targetY - tileWidth + 1)) {
                intruder[0] += deltaX;
            } else {
                intruder[2] = 7;
            }
        }
        if (deltaY > 0) {
            if (isRestricted(targetX + 1, targetY)
                    && isRestricted(targetX + tileHeight - 1, targetY)) {
                intruder[1] += deltaY;
            } else {
                intruder[2] = 7;
            }
        }
        if (deltaY < 0) {
            if (isRestricted(targetX + 1, targetY - tileWidth)
                    && isRestricted(targetX + tileHeight - 1, targetY
                    - tileWidth)) {
                intruder[1] += deltaY;
            } else {
                intruder[2] = 7;
            }
        }

        if (!SpriteRenderer.hasFlag(tileIds[decodeTileId(tileAt(intruder[0] + 8, intruder[1] - 8))], (byte) 15)
                && SpriteRenderer.hasFlag(tileIds[decodeTileId(tileAt(intruder[0] + 8, intruder[1] - 8))], (byte) 13)
                && SpriteRenderer.hasFlag(tileIds[decodeTileId(tileAt(intruder[0] + 8, intruder[1] - 8))], (byte) 14)
                && !isGuardTouching(intruder[0] + 8, intruder[1] - 8, 0, 0)) {
            intruder[2] = 2;
        }

        // Allowed area: x from 0 to the start of the last column, y from one tile down to the
        // map's pixel height.
        if (intruder[0] < 0
                || intruder[0] > mapSize[0] * tileWidth - tileWidth
                || intruder[1] < tileWidth
                || intruder[1] > mapSize[1] * tileWidth) {
            intruder[2] = 7;
        }
    }

    /**
     * Draws each object by type, using [3], [4], [5] and [11] as updateObjects left them. Types 8,
     * 32, 52 and 65 advance their own counters here, so they step once per draw. Types without a
     * case, and some states, draw nothing.
     */
    public void drawObjects() {
        if (entities == null)
            return;
        for (int i = 0; i < entities.length; i++) {
            switch (entities[i][2]) {
                // The counter picks rectangle order[[4]] and an offset added to x and subtracted
                // from y. Frames 1 and 2 sit one pixel right and up; frame 3 sits one pixel left
                // and down.
                case 0:
                    byte[][] rects = {{0, 16, 18, 18}, {0, 0, 16, 16},
                            {17, 1, 14, 14}, {19, 18, 12, 12}};
                    byte[] order = {1, 2, 3, 0};
                    byte[] offsets = {0, 1, 1, -1};
                    SpriteRenderer.drawFrame(46,
                            entities[i][0] + offsets[entities[i][4]],
                            entities[i][1] - offsets[entities[i][4]],
                            rects[order[entities[i][4]]], 36, (byte) 0, 25);
                    break;
                case 2:
                    byte[][] rects_arrow = {{0, 0, 16, 19}, {16, 0, 15, 15},
                            {31, 0, 15, 15}};
                    // State 0 draws the base plus a part that bobs between 14 and 18 pixels above
                    // y, indexed by the 0-to-6 counter from updateObjects. States 1 and 2 draw a
                    // different part fixed 12 pixels above.
                    switch (entities[i][3]) {
                        case 0:
                            byte[] arrangement = {-14, -15, -16, -17, -18, -17, -16, -15};
                            SpriteRenderer.drawFrame(95, entities[i][0], entities[i][1],
                                    rects_arrow[0], 36, (byte) 0, 25);
                            SpriteRenderer.drawFrame(95, entities[i][0] + 1,
                                    entities[i][1] + arrangement[entities[i][4]],
                                    rects_arrow[2], 36,
                                    (byte) 0,
                                    entities[i][1] + 30);
                            break;
                        case 1:
                        case 2:
                            SpriteRenderer.drawFrame(95, entities[i][0], entities[i][1],
                                    rects_arrow[0], 36, (byte) 0, 25);
                            SpriteRenderer.drawFrame(95, entities[i][0] + 1,
                                    entities[i][1] - 12, rects_arrow[1], 36,
                                    (byte) 0,
                                    entities[i][1] + 30);
                            break;
                    }
                    break;
                case 3:
                    byte[][] rects_door = {{0, 0, 16, 32},
                            {3, 32, 12, 30}, {28, 0, 12, 39},
                            {16, 0, 12, 56}};
                    SpriteRenderer.drawFrame(6, entities[i][0], entities[i][1],
                            rects_door[0], 36, (byte) 0, 25);
                    // Counter values 1 to 3 add rectangle [4] on top of the base, so counter 0
                    // shows only the base. Type 6 below works the same way with its own image and
                    // rectangles.
                    if (entities[i][4] != 0)
                        SpriteRenderer.drawFrame(6, entities[i][0] + 2,
                                entities[i][1] - 4, rects_door[entities[i][4]],
                                36, (byte) 0, entities[i][1] + 30);
                    break;
                case 6:
                    byte[][] rects_bigdoor = {{0, 0, 32, 16},
                            {32, 27, 26, 15}, {32, 0, 26, 27},
                            {0, 16, 26, 39}};
                    SpriteRenderer.drawFrame(7, entities[i][0], entities[i][1],
                            rects_bigdoor[0], 36, (byte) 0, 25);

                    if (entities[i][4] != 0)
                        SpriteRenderer.drawFrame(7, entities[i][0] + 3,
                                entities[i][1] - 4, rects_bigdoor[entities[i][4]],
                                36, (byte) 0, entities[i][1] + 30);
                    break;
                // Uses rectangle [11] * 2 in state 0 and [11] * 2 + 1 otherwise, so [11] must stay
                // within 0 to 2 for the six entries.
                case 7:
                    byte[][] rects_device = {{0, 0, 32, 32}, {0, 32, 32, 32},
                            {32, 0, 32, 32}, {32, 32, 32, 32},
                            {64, 0, 32, 32}, {64, 32, 32, 32}};
                    SpriteRenderer.drawFrame(
                            15,
                            entities[i][0],
                            entities[i][1],
                            entities[i][3] == 0 ? rects_device[entities[i][11] * 2]
                                    : rects_device[entities[i][11] * 2 + 1],
                            36, (byte) 0, 25);
                    break;
                case 8:
                    byte[][] rects_trigger = {{0, 0, 30, 41},
                            {30, 0, 38, 40}, {0, 41, 40, 30},
                            {40, 41, 43, 23}, {0, 0, 0, 0}};
                    byte[][] offsets_trigger = {{1, -3, -4, -5, 0},
                            {0, -4, -2, -2, 0}};
                    // State 1 draws frame 0 upright and leaves the counter alone. Whoever moves
                    // the object out of state 1 resets the counter, as updateIntruder does, so the
                    // sequence below starts at its first step.
                    if (entities[i][3] == 1) {
                        SpriteRenderer.drawFrame(94, entities[i][0] + 1,
                                entities[i][1], rects_trigger[0], 36, (byte) 0,
                                entities[i][1] + 25);
                        break;
                    }
                    // Any other state plays frameIdx one step per draw and holds the last step.
                    // The held step also changes the last argument from y + 25 to a fixed 25.
                    byte[] frameIdx = {0, 1, 1, 2, 2, 3, 3, 4, 3, 4, 3};
                    SpriteRenderer.drawFrame(
                            94,
                            entities[i][0]
                                    + offsets_trigger[0][frameIdx[entities[i][4]]],
                            entities[i][1]
                                    + offsets_trigger[1][frameIdx[entities[i][4]]],
                            rects_trigger[frameIdx[entities[i][4]]], 36,
                            (byte) 0,
                            entities[i][4] == frameIdx.length - 1 ? 25
                                    : entities[i][1] + 25);
                    if (++entities[i][4] >= frameIdx.length)
                        entities[i][4] = (short) (frameIdx.length - 1);
                    break;
                // Frame [5] from updateObjects picks the rectangle and the offsets. Frame 0 maps
                // to the empty rectangle; frames 1 to 3 use rectangle 0 at three heights; frames 4
                // and 5 use the other two, with the x offset subtracted.
                case 21:
                    byte[][] rects_orb = {{0, 1, 3, 6}, {3, 0, 12, 4},
                            {4, 5, 8, 2}, {0, 0, 0, 0}};
                    byte[] rectIdx = {3, 0, 0, 0, 1, 2};
                    byte[][] offsets_orb = {{0, 0, 0, 0, 5, 5},
                            {-112, -112, -105, -40, 0, 0}};
                    SpriteRenderer.drawFrame(100, entities[i][0] - offsets_orb[0][entities[i][5]],
                            entities[i][1] + offsets_orb[1][entities[i][5]],
                            rects_orb[rectIdx[entities[i][5]]], 20, (byte) 0, 25);
                    break;
                case 24:
                    byte[][] rects_halo = {{0, 0, 17, 17}, {17, 0, 3, 3},
                            {20, 0, 5, 5}, {17, 6, 9, 9},
                            {0, 0, 0, 0}};
                    byte[] rectIdx_halo = {1, 2, 3, 2, 1, 4, 4, 4};
                    byte[] rectIdx_halo1 = {4, 4, 4, 1, 2, 3, 2, 1};
                    byte[][] offsets_halo = {{2, 1, -1, 1, 2, 0, 0, 0},
                            {-12, -11, -9, -11, -12, 0, 0, 0}};
                    byte[][] offsets_halo1 = {{0, 0, 0, 11, 10, 8, 10, 11},
                            {0, 0, 0, -4, -3, -1, -3, -4}};
                    // Nothing is drawn in state 1. State 2 adds two parts that step through
                    // 8-entry tables with the counter, which updateObjects keeps below 8 in that
                    // state. Other states show only the base.
                    if (entities[i][3] != 1) {
                        if (entities[i][3] == 2) {
                            SpriteRenderer.drawFrame(41,
                                    entities[i][0]
                                            + offsets_halo[0][entities[i][4]],
                                    entities[i][1]
                                            + offsets_halo[1][entities[i][4]],
                                    rects_halo[rectIdx_halo[entities[i][4]]], 36,
                                    (byte) 0, 26);
                            SpriteRenderer.drawFrame(
                                    41,
                                    entities[i][0]
                                            + offsets_halo1[0][entities[i][4]],
                                    entities[i][1]
                                            + offsets_halo1[1][entities[i][4]],
                                    rects_halo[rectIdx_halo1[entities[i][4]]],
                                    36, (byte) 0, 26);
                        }
                        SpriteRenderer.drawFrame(41, entities[i][0], entities[i][1],
                                rects_halo[0], 36, (byte) 0, 25);
                    }
                    break;
                // The base is drawn 16 pixels left of x, then rectangle 1 in state 1 or rectangle
                // 2 in any other state.
                case 30:
                    byte[][] rects_trigger1 = {{0, 13, 16, 16},
                            {16, 0, 17, 29}, {33, 0, 18, 29}};
                    SpriteRenderer.drawFrame(36, entities[i][0] - 16, entities[i][1],
                            rects_trigger1[0], 36, (byte) 0, 25);
                    if (entities[i][3] == 1)
                        SpriteRenderer.drawFrame(36, entities[i][0], entities[i][1],
                                rects_trigger1[1], 36, (byte) 0,
                                entities[i][1] + 15);
                    else
                        SpriteRenderer.drawFrame(36, entities[i][0] - 2,
                                entities[i][1], rects_trigger1[2], 36,
                                (byte) 0, entities[i][1] + 15);
                    break;
                // The base is always drawn. In state 0 two extra parts are drawn, and the top one
                // follows a 20-step offset table advanced here.
                case 32:
                    byte[][] rects_chest = {{0, 0, 32, 41}, {32, 0, 14, 14},
                            {32, 16, 14, 3}};
                    byte[] bobOffsets_chest = {0, 0, 0, 0, -1, -2, -3, -4, -5,
                            -6, -7, -7, -7, -7, -6, -5, -4, -3, -2, -1};
                    SpriteRenderer.drawFrame(8, entities[i][0], entities[i][1],
                            rects_chest[0], 36, (byte) 0,
                            entities[i][1] + 15);
                    if (entities[i][3] == 0) {
                        SpriteRenderer.drawFrame(8, entities[i][0] + 9,
                                entities[i][1] - 32, rects_chest[2], 36,
                                (byte) 0, entities[i][1] + 15);
                        SpriteRenderer.drawFrame(8, entities[i][0] + 9, entities[i][1]
                                - 35 + bobOffsets_chest[entities[i][4]],
                                rects_chest[1], 36, (byte) 0,
                                entities[i][1] + 15);
                        if (++entities[i][4] >= bobOffsets_chest.length)
                            entities[i][4] = 0;
                    }
                    break;
                // The counter from updateObjects, 0 to 4, picks one of five rectangles.
                case 43:
                    byte[][] rects_talisman = {{0, 0, 15, 15}, {16, 0, 15, 16},
                            {32, 0, 15, 15}, {48, 0, 15, 15},
                            {64, 0, 14, 15}};
                    SpriteRenderer.drawFrame(23, entities[i][0] + 1, entities[i][1] - 1,
                            rects_talisman[entities[i][4]], 36,
                            (byte) 0, 25);
                    break;

                case 44:
                    SpriteRenderer.drawImage(3, entities[i][0] + 4, entities[i][1]
                            - 4, 36, (byte) 0, 21);
                    break;

                // Draws nothing while [11] is 0; leverFrames holds the mapping for 1 and 2.
                case 47:
                    if (entities[i][11] != 0)
                        SpriteRenderer.drawFrame(102, entities[i][0],
                                entities[i][1],
                                leverFrames[-1 + entities[i][11]], 36,
                                (byte) 0, 23);
                    break;

                case 49:
                    if (entities[i][11] != 0)
                        SpriteRenderer.drawFrame(102, entities[i][0],
                                entities[i][1],
                                leverFrames[1 + entities[i][11]], 36,
                                (byte) 0, 23);
                    break;

                case 50:
                    SpriteRenderer.drawImage(74, entities[i][0] - 3,
                            entities[i][1], 36, (byte) 0, entities[i][1] + 25);
                    break;
                case 51:
                    SpriteRenderer.drawImage(99, entities[i][0] - 3,
                            entities[i][1] + 2, 36, (byte) 0, 25);
                    break;
                // Two sprites share one 18-step table advanced here. frameIdx1 picks both
                // rectangles, and offsets_butterfly moves the second sprite left and down by 7, 9
                // or 11 pixels.
                case 52:
                    byte[][] rects_golem = {{0, 0, 12, 14}, {12, 0, 12, 14},
                            {24, 0, 12, 14}};
                    byte[][] rects_fire = {{0, 0, 30, 30}, {30, 0, 34, 34},
                            {64, 0, 38, 38}};
                    byte[] frameIdx1 = {0, 0, 1, 1, 0, 0, 1, 1,
                            0, 0, 1, 1, 2, 2, 2, 2, 2, 2};
                    byte[][] offsets_butterfly = {
                            {-7, -7, -9, -9, -7, -7, -9, -9, -7,
                                    -7, -9, -9, -11, -11, -11, -11,
                                    -11, -11},
                            {7, 7, 9, 9, 7, 7, 9, 9, 7, 7, 9, 9, 11, 11,
                                    11, 11, 11, 11}};
                    SpriteRenderer.drawFrame(92, entities[i][0] + 2, entities[i][1]
                                    - 1, rects_golem[frameIdx1[entities[i][4]]],
                            36, (byte) 0, entities[i][1] + 30);
                    SpriteRenderer.drawFrame(
                            84,
                            entities[i][0] + offsets_butterfly[0][entities[i][4]],
                            entities[i][1] + offsets_butterfly[1][entities[i][4]],
                            rects_fire[frameIdx1[entities[i][4]]], 36,
                            (byte) 0, entities[i][1] + 29);
                    if (++entities[i][4] >= frameIdx1.length)
                        entities[i][4] = 0;
                    break;
                // Frame [5], set by updateObjects, ranges over 0 to 6, matching the seven
                // rectangles.
                case 61:
                    byte[][] rects_secretdoor = {{0, 0, 26, 43}, {27, 0, 26, 43},
                            {54, 0, 26, 43}, {0, 44, 26, 43},
                            {27, 44, 26, 43}, {54, 44, 26, 43},
                            {81, 44, 26, 43}};
                    SpriteRenderer.drawFrame(101, entities[i][0] + 3,
                            entities[i][1], rects_secretdoor[entities[i][5]], 36,
                            (byte) 0, entities[i][1] + 30);
                    break;

                // An eight-step loop advanced here, showing each of the four rectangles for two
                // steps.
                case 65:
                    byte[][] rects_alarm = {{0, 0, 16, 16}, {16, 0, 16, 16},
                            {32, 0, 16, 16}, {48, 0, 16, 16}
                    };
                    byte[] frameIdx_alarm = {0, 0, 1, 1, 2, 2, 3, 3};

                    SpriteRenderer.drawFrame(103,
                            entities[i][0],
                            entities[i][1],
                            rects_alarm[frameIdx_alarm[entities[i][4]]],
                            36, (byte) 0, 21);
                    if (++entities[i][4] >= frameIdx_alarm.length)
                        entities[i][4] = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forces 16-pixel tiles, then sizes the buffer to the screen rounded down to whole tiles plus
     * two tiles each way. Example for 240 by 320: 272 by 352, i.e. 17 by 22 tiles, exactly the
     * inclusive ranges drawViewport keeps painted. Also marks the next drawViewport as a full
     * repaint.
     */
    void createBuffer() {
        buffer = null;
        needsRedraw = true;
        tileWidth = 16;
        tileHeight = 16;
        bufferWidth = screenWidth - screenWidth % tileWidth + tileWidth * 2;
        bufferHeight = screenHeight - screenHeight % tileHeight + tileHeight * 2;
        buffer = Image.createImage(bufferWidth, bufferHeight);
    }

    /**
     * Copies the buffer rectangle at srcX, srcY, width by height, to screen offset dstX, dstY. It
     * clips to the destination and draws the whole buffer shifted, with anchor 20 being TOP |
     * LEFT. The clip is then restored to the full screen at the camera.
     */
    void drawBufferRegion(Graphics graphics, int srcX, int srcY, int width,
                          int height, int dstX, int dstY) {
        graphics.setClip(dstX + cameraX, dstY + cameraY, width, height);
        graphics.drawImage(buffer, dstX + cameraX - srcX, dstY + cameraY
                - srcY, 20);
        graphics.setClip(cameraX, cameraY, screenWidth, screenHeight);
    }

    // The off-screen buffer wraps around; only newly exposed columns and rows are redrawn.
    void drawViewport(Graphics graphics, int viewX, int viewY) {
        // Tiles are painted through the buffer's own Graphics; only the final copies touch the
        // screen.
        Graphics bufferGraphics = buffer.getGraphics();
        // The visible range runs from firstCol to endCol and firstRow to endRow inclusive, one
        // tile more than fits, so partly shown edge tiles are covered.
        int firstCol = viewX / tileWidth;
        int endCol = firstCol + screenWidth / tileWidth + 1;
        int firstRow = viewY / tileHeight;
        int endRow = firstRow + screenHeight / tileHeight + 1;
        if (needsRedraw) {
            needsRedraw = false;
            drawTileRange(bufferGraphics, firstCol, firstRow, endCol, endRow);
            drawnColStart = firstCol;
            drawnRowStart = firstRow;
            drawnColEnd = endCol;
            drawnRowEnd = endRow;
        }
        // After a horizontal scroll only the columns beyond the old range on the moving side are
        // painted, for the current rows. Example: columns 10 to 26 painted and the view moves one
        // tile right, giving firstCol 11 and endCol 27, so only column 27 is painted.
        if (drawnColStart != firstCol) {
            int from;
            int to;
            // A jump wider than the buffer paints more columns than it holds. They are painted in
            // ascending order, so the ring ends up holding the newest range.
            if (drawnColStart < firstCol) {
                from = drawnColEnd + 1;
                to = endCol;
            } else {
                from = firstCol;
                to = drawnColStart - 1;
            }
            drawTileRange(bufferGraphics, from, firstRow, to, endRow);
            drawnColStart = firstCol;
            drawnColEnd = endCol;
        }
        // Rows are handled the same way after the columns, using the already updated column range.
        if (drawnRowStart != firstRow) {
            int from;
            int to;
            if (drawnRowStart < firstRow) {
                from = drawnRowEnd + 1;
                to = endRow;
            } else {
                from = firstRow;
                to = drawnRowStart - 1;
            }
            drawTileRange(bufferGraphics, firstCol, from, endCol, to);
            drawnRowStart = firstRow;
            drawnRowEnd = endRow;
        }
        // Finds where the screen's top-left and bottom-right fall in the ring. Example with
        // bufferWidth 272, viewX 100 and a 240 screen: startX is 100 and wrapX is 68. The copy is
        // split into 172 pixels from buffer x 100 to 271 and 68 pixels from 0 to 67.
        int startX = viewX % bufferWidth;
        int startY = viewY % bufferHeight;
        int wrapX = (viewX + screenWidth) % bufferWidth;
        int wrapY = (viewY + screenHeight) % bufferHeight;
        // One copy when nothing wraps, two when one axis wraps, four when both do.
        if (wrapX > startX) {
            if (wrapY > startY) {
                drawBufferRegion(graphics, startX, startY, screenWidth, screenHeight, 0, 0);
            } else {
                drawBufferRegion(graphics, startX, startY, screenWidth, screenHeight - wrapY, 0, 0);
                drawBufferRegion(graphics, startX, 0, screenWidth, wrapY, 0, screenHeight - wrapY);
            }
        } else if (wrapY > startY) {
            drawBufferRegion(graphics, startX, startY, screenWidth - wrapX, screenHeight, 0, 0);
            drawBufferRegion(graphics, 0, startY, wrapX, screenHeight, screenWidth - wrapX, 0);
        } else {
            drawBufferRegion(graphics, startX, startY, screenWidth - wrapX, screenHeight - wrapY, 0, 0);
            drawBufferRegion(graphics, startX, 0, screenWidth - wrapX, wrapY, 0, screenHeight - wrapY);
            drawBufferRegion(graphics, 0, startY, wrapX, screenHeight - wrapY, screenWidth - wrapX, 0);
            drawBufferRegion(graphics, 0, 0, wrapX, wrapY, screenWidth - wrapX, screenHeight - wrapY);
        }
    }

    /**
     * Paints the inclusive tile range into the ring buffer, each tile at column * tileWidth mod
     * bufferWidth and row * tileHeight mod bufferHeight. The positions are stepped and wrapped
     * rather than recomputed for each tile.
     */
    void drawTileRange(Graphics graphics, int firstCol, int firstRow, int lastCol, int lastRow) {
        int bufY = firstRow * tileHeight % bufferHeight;
        for (int row = firstRow; row <= lastRow; row++) {
            int bufX = firstCol * tileWidth % bufferWidth;
            for (int col = firstCol; col <= lastCol; col++) {
                // Image 200 + frame is drawn with the tile's transform bits. Off-map cells (-1)
                // are filled black, so older ring contents do not show through.
                byte tile = tileAt(col * tileWidth, row * tileHeight);
                int frame = decodeFrameId(tile);
                int dir = decodeDirection(tile);
                if (tile != -1) {
                    graphics.setClip(bufX, bufY, tileWidth, tileHeight);
                    SpriteRenderer.drawTile(graphics, 200 + frame, bufX, bufY,
                            0, 0, tileWidth, tileHeight, 20, dir);
                    // The clip is reset to a fixed 240 by 320 rectangle at the camera after every
                    // tile.
                    graphics.setClip(cameraX, cameraY, 240, 320);
                } else {
                    graphics.setClip(bufX, bufY, tileWidth, tileHeight);
                    graphics.setColor(0);
                    graphics.fillRect(bufX, bufY, tileWidth, tileHeight);
                    graphics.setClip(cameraX, cameraY, 240, 320);
                }
                bufX += tileWidth;
                if (bufX >= bufferWidth) {
                    bufX -= bufferWidth;
                }
            }
            bufY += tileHeight;
            if (bufY >= bufferHeight) {
                bufY -= bufferHeight;
            }
        }
    }
}
