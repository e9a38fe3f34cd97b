/**
 * Base of the three kinds of actor: the players (Actor), the enemies (Enemy) and the creatures
 * (Creature). It holds the fields the three share and the ones each reads under its own name.
 */
public class Actor2 {

    /* ===== Shared ===== */
    /**
     * World position in pixels: the left edge and the row just below the foot box.
     */
    public int x;
    public int y;
    byte state;
    short hp;
    int frame;
    byte[][] gotoOffsets;
    /**
     * An item (a creature in GameWorld.npcs) is found by MapScene.findItemAt only while this
     * equals GameWorld.paused.
     */
    boolean otherSide = false;

    /* ===== Actor ===== */
    byte role;
    byte direction;
    boolean enabled;
    boolean hidden;
    byte speed;
    short kind;
    short maxHp;
    int delay;
    int interval;
    byte[] frames;
    boolean facingLeft = true;

    /* ===== Enemy ===== */
    byte type;
    byte dir;
    short startHp;
    int active;
    boolean hit;
    int boxWidth;
    int boxHeight;
    byte[] frameSeq;
    boolean facingRight = true;

    /* ===== Creature ===== */
    byte moveStep;
    byte subState;
    byte walkSpeed;
    byte animTick;
    byte[][] frameOffsets;
    boolean flipped;
    int width;
    int height;

    public Actor2() {
    }
}
