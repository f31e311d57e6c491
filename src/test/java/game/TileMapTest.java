/*
 * Loads every hole of the three courses from the map resources the same way the game does, and
 * checks each hole's layout. It then drives one map's camera through centring, panning, following
 * and scrolling. Maps use 16-pixel tiles, so a pixel position becomes a tile by shifting right 4.
 * Positions and camera offsets are fixed point and are converted with Golf.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import unnamed.Golf;

class TileMapTest {

    // Hole 1-9 of a course, read as loadHole reads it.
    static TileMap hole(int course, int hole) throws IOException {
        // Each resource holds three holes. For example, hole 5 of course 1 reads /map12.dat and
        // skips one block, and each block starts with its byte length as a short.
        DataInputStream in = new DataInputStream(
                TileMap.class.getResourceAsStream("/map" + course + ((hole - 1) / 3 + 1) + ".dat"));
        for (int k = 1; k < (hole - 1) % 3 + 1; k++) {
            in.skipBytes(in.readShort());
        }
        TileMap map = new TileMap(128, 160);
        map.load(in);
        in.close();
        return map;
    }

    @Test
    void everyHoleHasItsTeeAndCupOnGroundAndItsWaterInsideAreas() throws IOException {
        for (int course = 1; course <= 3; course++) {
            for (int number = 1; number <= 9; number++) {
                String name = "course " + course + " hole " + number;
                TileMap map = hole(course, number);
                assertTrue(map.pixelWidth >= 128 && map.pixelHeight >= 160, name);
                int teeCol = Golf.toInt(map.teeX) >> 4;
                // The point 4 pixels below the tee must be in a ground tile (1), with an empty
                // tile (0) above it.
                int teeRow = Golf.toInt(map.teeY) + 4 >> 4;
                assertEquals(1, map.collision[teeRow][teeCol], name + " tee");
                assertEquals(0, map.collision[teeRow - 1][teeCol], name + " tee");
                int cupCol = Golf.toInt(map.holeX) >> 4;
                int cupRow = Golf.toInt(map.holeY) >> 4;
                assertEquals(7, map.collision[cupRow][cupCol], name + " cup");
                assertEquals(0, map.collision[cupRow - 1][cupCol], name + " cup");
                // The cup position must be the centre of its tile, which is the tile corner plus
                // 8.
                assertEquals(Golf.toFixed((cupCol << 4) + 8), map.holeX, name + " cup centre");
                assertEquals(Golf.toFixed((cupRow << 4) + 8), map.holeY, name + " cup centre");
                for (int row = 0; row < map.rows; row++) {
                    for (int col = 0; col < map.cols; col++) {
                        if (map.collision[row][col] == 5) {
                            // Every water tile (5) must belong to an area, and the bottom row of
                            // its column must map to the same area. That area's entries 4 (column)
                            // and 5 (row) must point at an empty tile with ground below it.
                            int area = map.findArea(row, col);
                            assertTrue(area >= 0, name + " water");
                            assertEquals(area, map.findArea(map.rows - 1, col), name + " sunk ball");
                            assertEquals(0, map.collision[map.areas[area][5]][map.areas[area][4]], name);
                            assertEquals(1, map.collision[map.areas[area][5] + 1][map.areas[area][4]], name);
                        }
                    }
                }
            }
        }
        // findArea returns -1 for a tile outside every area.
        assertEquals(-1, hole(1, 1).findArea(0, 0));
    }

    @Test
    void theCameraKeepsTheViewInsideTheMap() throws IOException {
        TileMap map = hole(1, 1);
        // The camera is a negative fixed-point offset that stays between 0 and these values, where
        // the view's far edge meets the map's edge.
        int right = -Golf.toFixed(map.pixelWidth - 128);
        int bottom = -Golf.toFixed(map.pixelHeight - 160);
        map.centerOn(0, 0, Golf.toFixed(45), true);
        assertEquals(0, map.cameraX);
        assertEquals(0, map.cameraY);
        map.centerOn(Golf.toFixed(map.pixelWidth), Golf.toFixed(map.pixelHeight), -1, true);
        assertEquals(right, map.cameraX);
        assertEquals(bottom, map.cameraY);

        int x = Golf.toFixed(map.pixelWidth / 2);
        map.centerOn(x, Golf.toFixed(map.pixelHeight / 2), Golf.toFixed(45), true);
        // This is the ball's screen x. Aiming at 45 degrees puts it left of the 128-pixel view's
        // centre, 64, and aiming at 135 puts it right of that centre.
        int aimingRight = Golf.toInt(x + map.cameraX);
        map.centerOn(x, Golf.toFixed(map.pixelHeight / 2), Golf.toFixed(135), true);
        int aimingLeft = Golf.toInt(x + map.cameraX);
        assertTrue(aimingRight < 64 && aimingLeft > 64, "more room on the side aimed at");

        int start = map.cameraX;
        int steps = 0;
        // panTo returns true once the pan has finished, and that has to take more than one call.
        while (!map.panTo(start, aimingLeft, true)) {
            steps++;
        }
        assertTrue(steps > 0);
        assertEquals(aimingRight, Golf.toInt(x + map.cameraX), "the turn ends on the other side's view");

        int before = map.cameraX;
        map.centerOn(0, 0, -1, false);
        // With the last flag false, centerOn moves only part of the way toward the clamped target.
        assertTrue(map.cameraX > before && map.cameraX < 0, "following moves part of the way");

        map.scrollY = Golf.toFixed(6);
        // One hundred calls are enough to carry the camera to its clamp, first at 0 and then at
        // right.
        for (int i = 0; i < 100; i++) {
            map.scroll();
        }
        assertEquals(0, map.cameraY);
        map.scrollX = -Golf.toFixed(18);
        for (int i = 0; i < 100; i++) {
            map.scroll();
        }
        assertEquals(right, map.cameraX);
        map.reset();
        assertEquals(0, map.cameraX + map.cameraY + map.scrollX + map.scrollY);
    }
}
