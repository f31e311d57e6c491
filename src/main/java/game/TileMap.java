package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Golf;

// One hole: its 16x16 tiles, their collision codes, the tee, the cup and the water areas, and
// the camera that shows it (screen = world + camera, fixed point).
public class TileMap {

    public byte[][] tiles;

    public byte[][] collision;

    public int rows;

    public int cols;

    public int pixelWidth;

    public int pixelHeight;

    public int teeX;

    public int teeY;

    public int holeX;

    public int holeY;

    // A row per water area: first column, first row, last column, last row, then the column
    // and row of the dry cell a ball that fell in is put back on.
    public byte[][] areas;

    public int theme;

    public Image background;

    public int cameraX;

    public int cameraY;

    public int scrollX;

    public int scrollY;

    private Image tileImage;

    private int viewWidth;

    private int viewHeight;

    private boolean facingLeft;

    public TileMap(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    // One hole record: its length (short); columns, rows (bytes); the graphic tiles, then the
    // collision codes, a byte each, row by row; the tee's ground cell (column, row); the cup
    // cell (column, row); the number of water areas (byte), then six bytes each, as in areas.
    public void load(DataInputStream in) throws IOException {
        in.readShort();
        cols = in.readUnsignedByte();
        rows = in.readUnsignedByte();
        tiles = new byte[rows][cols];
        collision = new byte[rows][cols];
        for (int row = 0; row < rows; row++) {
            in.readFully(tiles[row]);
        }
        for (int row = 0; row < rows; row++) {
            in.readFully(collision[row]);
        }
        pixelWidth = cols << 4;
        pixelHeight = rows << 4;
        teeX = Golf.toFixed((in.readUnsignedByte() << 4) + 8);
        teeY = Golf.toFixed((in.readUnsignedByte() << 4) - 4);
        holeX = Golf.toFixed((in.readUnsignedByte() << 4) + 8);
        holeY = Golf.toFixed((in.readUnsignedByte() << 4) + 8);
        areas = new byte[in.readUnsignedByte()][6];
        for (int i = 0; i < areas.length; i++) {
            in.readFully(areas[i]);
        }
    }

    public int findArea(int row, int col) {
        for (int i = 0; i < areas.length; i++) {
            if (col >= areas[i][0] && row >= areas[i][1] && col <= areas[i][2] && row <= areas[i][3]) {
                return i;
            }
        }
        return -1;
    }

    public void setTheme(int theme) {
        this.theme = theme;
        try {
            background = Image.createImage("/bg" + theme + ".png");
            tileImage = Image.createImage("/tiles" + theme + ".png");
        } catch (Exception e) {
        }
    }

    // The view on (x, y), with more room on the side the angle aims at (-1 keeps the side):
    // snap jumps there, otherwise the view follows a part of the way.
    public void centerOn(int x, int y, int angle, boolean snap) {
        if (angle >= 0) {
            facingLeft = angle > Golf.toFixed(90);
        }
        int targetX = clampX(Golf.toFixed(facingLeft ? viewWidth * 2 / 3 : viewWidth / 3) - x);
        int targetY = clampY(Golf.toFixed(viewHeight >> 1) - y);
        if (snap) {
            cameraX = targetX;
            cameraY = targetY;
        } else {
            cameraX += (targetX - cameraX) >> 2;
            cameraY += (targetY - cameraY) >> 2;
        }
    }

    public void scroll() {
        cameraX = clampX(cameraX + scrollX);
        cameraY = clampY(cameraY + scrollY);
    }

    // A step of the turn toward the view of the side not faced before; true when there.
    public boolean panTo(int startCameraX, int ballScreenX, boolean facingLeft) {
        int ballX = Golf.toFixed(ballScreenX) - startCameraX;
        int targetX = clampX(Golf.toFixed(facingLeft ? viewWidth / 3 : viewWidth * 2 / 3) - ballX);
        this.facingLeft = !facingLeft;
        int step = Golf.toFixed(8);
        if (Math.abs(targetX - cameraX) <= step) {
            cameraX = targetX;
            return true;
        }
        cameraX += targetX > cameraX ? step : -step;
        return false;
    }

    public void reset() {
        cameraX = 0;
        cameraY = 0;
        scrollX = 0;
        scrollY = 0;
    }

    public void draw(Graphics g) {
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (tileImage == null || tiles == null) {
            return;
        }
        int x0 = Golf.toInt(cameraX);
        int y0 = Golf.toInt(cameraY);
        int lastRow = Math.min(rows - 1, (viewHeight - y0) >> 4);
        int lastCol = Math.min(cols - 1, (viewWidth - x0) >> 4);
        for (int row = Math.max(0, -y0 >> 4); row <= lastRow; row++) {
            for (int col = Math.max(0, -x0 >> 4); col <= lastCol; col++) {
                int tile = tiles[row][col];
                if (tile > 0) {
                    g.drawRegion(tileImage, tile << 4, 0, 16, 16, Sprite.TRANS_NONE,
                            (col << 4) + x0, (row << 4) + y0, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    private int clampX(int x) {
        return Math.min(0, Math.max(x, -Golf.toFixed(pixelWidth - viewWidth)));
    }

    private int clampY(int y) {
        return Math.min(0, Math.max(y, -Golf.toFixed(pixelHeight - viewHeight)));
    }
}
