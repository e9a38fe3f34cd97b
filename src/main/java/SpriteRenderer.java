import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Numbered images and the depth-sorted draw queue. Images are the resources "/N.png", loaded when
 * first needed, so an image that was stopped is simply loaded again. Ids 200 + k are the tiles of
 * the current map, bound to the names the map file lists (loadImages).
 *
 * Each draw call fills one slot and appends it to queue; GameCanvas sorts queue by depth (higher
 * drawn later), flushes it through drawQueued and resets queueCount. Transform bytes: bit 0
 * mirrors horizontally, bit 1 flips vertically; the anchor point does not move with either.
 */
public class SpriteRenderer {

    static final byte TYPE_IMAGE = 0;
    static final byte TYPE_RECT = 1;
    static final byte TYPE_ARC = 2;
    static final byte TYPE_TEXT = 4;
    static final int TILE_BASE = 200;
    static final int MAX_SLOTS = 2048;

    static Image[] images = new Image[TILE_BASE + 64];
    static String[] tileNames = new String[64];

    public static int queueCount = 0;
    public static int[] queue = new int[MAX_SLOTS];
    public static int[] depth = new int[MAX_SLOTS];
    static byte[] entryType = new byte[MAX_SLOTS];
    static int[] imageId = new int[MAX_SLOTS];
    static int[] posX = new int[MAX_SLOTS];
    static int[] posY = new int[MAX_SLOTS];
    // Image entries: source region. Rect and arc entries: size in [2] and [3], angles in [0] and [1].
    static int[][] region = new int[MAX_SLOTS][4];
    static int[] anchorOf = new int[MAX_SLOTS];
    static byte[] transformOf = new byte[MAX_SLOTS];
    static int[] colour = new int[MAX_SLOTS];
    static int[] shadow = new int[MAX_SLOTS];
    static boolean[] filled = new boolean[MAX_SLOTS];
    static String[] text = new String[MAX_SLOTS];

    /* ===== Images ===== */

    public static Image getImage(int id) {
        if (images[id] == null) {
            String name = id >= TILE_BASE ? tileNames[id - TILE_BASE] : id + ".png";
            if (name == null) {
                return null;
            }
            try {
                images[id] = Image.createImage("/" + name);
            } catch (IOException e) {
                System.out.println("no image " + name);
            }
        }
        return images[id];
    }

    public static Image loadImage(int id) {
        return getImage(id);
    }

    public static void loadSprite(int id) {
        getImage(id);
    }

    public static void stopImage(int id) {
        images[id] = null;
    }

    /**
     * Releases every numbered sprite image except those listed in keep.
     */
    public static void stopAll(int[] keep) {
        release(0, TILE_BASE, keep);
    }

    /**
     * Releases the tile images except those listed in keep.
     */
    public static void stopAllImages(int[] keep) {
        release(TILE_BASE, images.length, keep);
    }

    private static void release(int from, int to, int[] keep) {
        for (int id = from; id < to; id++) {
            boolean kept = false;
            for (int i = 0; i < keep.length; i++) {
                kept |= keep[i] == id;
            }
            if (!kept) {
                images[id] = null;
            }
        }
    }

    /**
     * Binds image 200 + k to names[k], the resource names of the map just loaded. With replace set
     * to 1 the previous map's tile images are released first.
     */
    public static void loadImages(String[] names, int replace) {
        if (replace == 1) {
            stopAllImages(new int[0]);
        }
        for (int k = 0; k < tileNames.length; k++) {
            tileNames[k] = names != null && k < names.length ? names[k] : null;
        }
    }

    /* ===== Rules ===== */

    public static boolean hasFlag(short value, byte flag) {
        return (value >> flag & 1) != 0;
    }

    /**
     * Two boxes given by their bottom-left corners, each growing right and up.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 - h1 < y2 && y2 - h2 < y1;
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return intersects(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    /**
     * Horizontal offsets of the sprite tables are in screen pixels already.
     */
    public static int scaleX(int x) {
        return x;
    }

    /* ===== Queued draws ===== */

    private static int add(byte type, int x, int y, int anchor, int depthValue) {
        if (queueCount >= MAX_SLOTS) {
            return -1;
        }
        int slot = queueCount++;
        queue[slot] = slot;
        depth[slot] = depthValue;
        entryType[slot] = type;
        posX[slot] = x;
        posY[slot] = y;
        anchorOf[slot] = anchor;
        return slot;
    }

    public static void drawRegion(int id, int x, int y, int srcX, int srcY, int w, int h, int anchor, byte transform, int depthValue) {
        if (w <= 0 || h <= 0 || getImage(id) == null) {
            return;
        }
        int slot = add(TYPE_IMAGE, x, y, anchor, depthValue);
        if (slot >= 0) {
            imageId[slot] = id;
            region[slot][0] = srcX;
            region[slot][1] = srcY;
            region[slot][2] = w;
            region[slot][3] = h;
            transformOf[slot] = transform;
        }
    }

    public static void drawSprite(int id, int x, int y, int srcX, int srcY, int w, int h, int anchor, byte transform, int depthValue) {
        drawRegion(id, x, y, srcX, srcY, w, h, anchor, transform, depthValue);
    }

    public static void drawImage(int id, int x, int y, int anchor, byte transform, int depthValue) {
        Image img = getImage(id);
        if (img != null) {
            drawRegion(id, x, y, 0, 0, img.getWidth(), img.getHeight(), anchor, transform, depthValue);
        }
    }

    public static void drawSprite(int id, int x, int y, int anchor, byte transform, int depthValue) {
        drawImage(id, x, y, anchor, transform, depthValue);
    }

    public static void drawClip(int id, int x, int y, short[] clip, int anchor, byte transform, int depthValue) {
        drawRegion(id, x, y, clip[0], clip[1], clip[2], clip[3], anchor, transform, depthValue);
    }

    public static void drawClip(int id, int x, int y, byte[] clip, int anchor, byte transform, int depthValue) {
        drawRegion(id, x, y, clip[0], clip[1], clip[2], clip[3], anchor, transform, depthValue);
    }

    public static void drawClipBytes(int id, int x, int y, byte[] clip, int anchor, byte transform, int depthValue) {
        drawClip(id, x, y, clip, anchor, transform, depthValue);
    }

    public static void drawFrame(int id, int x, int y, byte[] clip, int anchor, byte transform, int depthValue) {
        drawClip(id, x, y, clip, anchor, transform, depthValue);
    }

    public static void drawSprite(int id, int x, int y, byte[] clip, int anchor, byte transform, int depthValue) {
        drawClip(id, x, y, clip, anchor, transform, depthValue);
    }

    public static void drawSprite(int id, int x, int y, short[] clip, int anchor, byte transform, int depthValue) {
        drawClip(id, x, y, clip, anchor, transform, depthValue);
    }

    /**
     * type is 1. An unfilled rectangle is drawn as an outline.
     */
    public static void drawRect(byte type, int x, int y, int w, int h, boolean fill, int anchor, int rgb, int depthValue) {
        int slot = add(type, x, y, anchor, depthValue);
        if (slot >= 0) {
            region[slot][2] = w;
            region[slot][3] = h;
            filled[slot] = fill;
            colour[slot] = rgb;
        }
    }

    public static void fillRect(byte type, int x, int y, int w, int h, boolean fill, int anchor, int rgb, int depthValue) {
        drawRect(type, x, y, w, h, fill, anchor, rgb, depthValue);
    }

    /**
     * type is 2: an arc of the ellipse in the w x h box, angles in degrees.
     */
    public static void drawImageRect(byte type, int x, int y, int w, int h, int startAngle, int arcAngle, boolean fill, int anchor, int rgb, int depthValue) {
        drawRect(type, x, y, w, h, fill, anchor, rgb, depthValue);
        if (queueCount > 0 && entryType[queueCount - 1] == TYPE_ARC) {
            region[queueCount - 1][0] = startAngle;
            region[queueCount - 1][1] = arcAngle;
        }
    }

    /**
     * type is 4. The text is drawn with the font the Graphics holds when the queue is flushed.
     */
    public static void drawText(byte type, String message, int x, int y, int anchor, int rgb, int depthValue) {
        drawText(type, message, x, y, anchor, rgb, -1, depthValue);
    }

    /**
     * shadowRgb, unless -1, is drawn one pixel down and right under the text.
     */
    public static void drawText(byte type, String message, int x, int y, int anchor, int rgb, int shadowRgb, int depthValue) {
        int slot = add(type, x, y, anchor, depthValue);
        if (slot >= 0) {
            text[slot] = message;
            colour[slot] = rgb;
            shadow[slot] = shadowRgb;
        }
    }

    /**
     * MIDP's transform for a transform byte: bit 0 mirror (TRANS_MIRROR), bit 1 vertical flip
     * (TRANS_MIRROR_ROT180).
     */
    static int midpTransform(int transform) {
        switch (transform & 3) {
        case 1:
            return Sprite.TRANS_MIRROR;
        case 2:
            return Sprite.TRANS_MIRROR_ROT180;
        case 3:
            return Sprite.TRANS_ROT180;
        default:
            return Sprite.TRANS_NONE;
        }
    }

    /**
     * Draws straight away, not through the queue (map tiles into the off-screen buffer).
     */
    public static void drawTile(Graphics g, int id, int x, int y, int srcX, int srcY, int w, int h, int anchor, int transform) {
        Image img = getImage(id);
        if (img != null && w > 0 && h > 0) {
            drawClamped(g, img, srcX, srcY, w, h, transform, x, y, anchor);
        }
    }

    private static void drawClamped(Graphics g, Image img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
        // A region reaching past the image would make drawRegion throw; the part inside is drawn.
        w = Math.min(w, img.getWidth() - srcX);
        h = Math.min(h, img.getHeight() - srcY);
        if (w > 0 && h > 0 && srcX >= 0 && srcY >= 0) {
            g.drawRegion(img, srcX, srcY, w, h, midpTransform(transform), x, y, anchor == 0 ? 20 : anchor);
        }
    }

    public static void drawQueued(Graphics g, int slot) {
        int x = posX[slot];
        int y = posY[slot];
        int anchor = anchorOf[slot];
        int w = region[slot][2];
        int h = region[slot][3];
        switch (entryType[slot]) {
        case TYPE_IMAGE:
            Image img = getImage(imageId[slot]);
            if (img != null) {
                drawClamped(g, img, region[slot][0], region[slot][1], w, h, transformOf[slot], x, y, anchor);
            }
            break;
        case TYPE_RECT:
        case TYPE_ARC:
            if ((anchor & Graphics.BOTTOM) != 0) {
                y -= h;
            } else if ((anchor & Graphics.VCENTER) != 0) {
                y -= h / 2;
            }
            if ((anchor & Graphics.RIGHT) != 0) {
                x -= w;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                x -= w / 2;
            }
            g.setColor(colour[slot]);
            if (entryType[slot] == TYPE_ARC) {
                if (filled[slot]) {
                    g.fillArc(x, y, w, h, region[slot][0], region[slot][1]);
                } else {
                    g.drawArc(x, y, w, h, region[slot][0], region[slot][1]);
                }
            } else if (filled[slot]) {
                g.fillRect(x, y, w, h);
            } else {
                g.drawRect(x, y, w, h);
            }
            break;
        case TYPE_TEXT:
            if (text[slot] == null) {
                break;
            }
            if (shadow[slot] != -1) {
                g.setColor(shadow[slot]);
                g.drawString(text[slot], x + 1, y + 1, anchor);
            }
            g.setColor(colour[slot]);
            g.drawString(text[slot], x, y, anchor);
            break;
        default:
            break;
        }
    }
}
