/*
 * Draws a top-down map around a plotting table and lets the player place marks on it and request
 * firing solutions from linked cannons. The constructor unpacks parallel arrays of terrain pixels,
 * marks and cannons into fields. render maps world X/Z to screen pixels with sx/sy, using the
 * table centre, pan and zoom, and world() is the inverse used by the mouse handlers. mouseClicked,
 * mouseDragged and mouseReleased share the drawing/dragging flags and stored points: a press
 * starts a stroke or a pan, a drag extends it, and a release adds the mark to the local list and
 * sends an EditPlotMarkPayload. setFiringSolution only replaces the status line text.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.map.ExploredChunksData;
import com.example.examplemod.network.EditPlotMarkPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class PlottingMapScreen extends Screen {

    /**
     * Constant order sets toolbar button order, 22 px apart. toolColor and drawToolHint use
     * exhaustive switch expressions, so a new constant must be added to both. TARGET makes kind 4
     * marks, the tokens make kind 2, the pencils kind 0 and COMPASS kind 1.
     */
    private enum Tool { TARGET, RED_TOKEN, BLUE_TOKEN, YELLOW_TOKEN, RED_PENCIL, YELLOW_PENCIL, WHITE_PENCIL, COMPASS, ERASER }

    /**
     * Map rectangle: the left and top edges are fixed, the bottom sits this margin above the
     * screen bottom, and the right edge is width - 18. render, world and mouseClicked each
     * recompute that rectangle and must agree.
     */
    private static final int MAP_LEFT = 210;
    private static final int MAP_TOP = 42;
    private static final int MAP_BOTTOM_MARGIN = 27;

    private final int centerX;
    private final int centerY;
    private final int centerZ;
    private final long tableKey;
    /**
     * Each entry packs a block X in the high 32 bits and a block Z in the low 32 bits. colors[i]
     * is that block's RGB, and render forces it opaque.
     */
    private final long[] pixels;
    private final int[] colors;
    /**
     * Three ints per cannon (x, y, z). The other cannon arrays are indexed per cannon and are
     * walked with cannonNames.length as the count.
     */
    private final int[] cannonCoordinates;
    private final int[] cannonRanges;
    private final int[] cannonBearings;
    private final int[] cannonPitches;
    private final long[] cannonKeys;
    private final String[] cannonNames;
    private final List<ExploredChunksData.PlotMark> marks = new ArrayList<>();

    /**
     * Pan is in screen pixels and shifts the map origin. Zoom is screen pixels per block.
     */
    private double panX;
    private double panY;
    private double zoom = 2.0D;
    /**
     * World endpoints of the pencil or compass stroke in progress, live while drawing is true.
     */
    private double startX;
    private double startZ;
    private double endX;
    private double endZ;
    /**
     * World point of a token, target or eraser press, plus the screen-pixel movement since then,
     * used to tell a click from a pan.
     */
    private double pressWorldX;
    private double pressWorldZ;
    private double dragDistance;
    private boolean dragging;
    private boolean drawing;
    private Tool tool = Tool.TARGET;
    private String firingSolution = "Select the target tool, then click a map position.";
    /**
     * -1 means the left panel shows the cannon list. Otherwise it is an index into the cannon
     * arrays and the panel shows that cannon's detail.
     */
    private int selectedCannon = -1;

    public PlottingMapScreen(int centerX, int centerY, int centerZ, long tableKey, long[] pixels, int[] colors,
            int[] markKinds, int[] markColors, double[] markCoordinates, int[] cannonCoordinates,
            long[] cannonKeys, String[] cannonNames, int[] cannonRanges, int[] cannonBearings, int[] cannonPitches) {
        super(Component.literal("Navigator's Plotting Table"));
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.tableKey = tableKey;
        this.pixels = pixels;
        this.colors = colors;
        this.cannonCoordinates = cannonCoordinates;
        this.cannonKeys = cannonKeys;
        this.cannonNames = cannonNames;
        this.cannonRanges = cannonRanges;
        this.cannonBearings = cannonBearings;
        this.cannonPitches = cannonPitches;
        // markCoordinates holds four doubles per mark (startX, startZ, endX, endZ), so it needs at
        // least 4 * markKinds.length entries, and markColors runs parallel to markKinds.
        for (int i = 0; i < markKinds.length; i++) {
            marks.add(new ExploredChunksData.PlotMark(markKinds[i], markColors[i],
                    markCoordinates[i * 4], markCoordinates[i * 4 + 1],
                    markCoordinates[i * 4 + 2], markCoordinates[i * 4 + 3]));
        }
    }

    @Override
    protected void init() {
        super.init();
        int left = MAP_LEFT;
        int bottom = height - MAP_BOTTOM_MARGIN;
        // Initial zoom fits about 420 blocks into the smaller usable side. On an 854x480 screen:
        // width 608, height 391, so zoom = 391/420 ≈ 0.93, clamped to [0.25, 2.0].
        int availableWidth = Math.max(100, width - left - 36);
        int availableHeight = Math.max(100, bottom - MAP_TOP - 20);
        int initialRadius = Math.min(availableWidth, availableHeight);
        zoom = Math.max(0.25D, Math.min(2.0D, initialRadius / 420.0D));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int left = MAP_LEFT;
        int top = MAP_TOP;
        int right = width - 18;
        int bottom = height - MAP_BOTTOM_MARGIN;
        // Painter's order: background, left panel, toolbar, map frame, then the clipped map
        // contents.
        g.fill(0, 0, width, height, 0xFF24170E);
        drawRegister(g, bottom);
        drawTools(g);
        g.fill(left - 4, top - 4, right + 4, bottom + 4, 0xFF86552B);
        g.fill(left, top, right, bottom, 0xFFCDBF8F);
        // The scissor clips terrain, grid, cannons and marks to the map. It is disabled before the
        // title, tooltip and status line are drawn.
        g.enableScissor(left, top, right, bottom);
        // Screen position of the table centre (centerX, centerZ): the map middle plus pan.
        double ox = (left + right) / 2.0D + panX;
        double oy = (top + bottom) / 2.0D + panY;
        // Each block is drawn as a square ceil(zoom) pixels wide, at least 1. Zoom 2.5 gives 3 px,
        // and zoom 0.5 gives 1 px with neighbouring blocks overlapping.
        int size = Math.max(1, (int) Math.ceil(zoom));
        for (int i = 0; i < pixels.length; i++) {
            int bx = (int) (pixels[i] >> 32);
            int bz = (int) pixels[i];
            int x = sx(bx, ox);
            int y = sy(bz, oy);
            // Squares fully outside the map are skipped before the fill call.
            if (x + size < left || x >= right || y + size < top || y >= bottom)
                continue;
            g.fill(x, y, x + size, y + size, 0xFF000000 | colors[i]);
        }
        drawCoordinateGrid(g, ox, oy, left, top, right, bottom);
        drawCannons(g, ox, oy, left, top, right, bottom);
        // Tokens, straight lines and targets are numbered separately, in list order. Erasing an
        // earlier mark renumbers later ones, and the target numbers match the order drawRegister
        // and mouseClicked use.
        int tokenIndex = 0;
        int straightIndex = 0;
        int targetIndex = 0;
        for (ExploredChunksData.PlotMark mark : marks) {
            int index = 0;
            if (mark.kind() == 2) {
                index = ++tokenIndex;
            } else if (mark.kind() == 3) {
                index = ++straightIndex;
            } else if (mark.kind() == 4) {
                index = ++targetIndex;
            }
            drawMark(g, mark, index, left, top, right, bottom, ox, oy);
        }
        // Preview of the unfinished stroke, drawn with label 0 and not stored in marks.
        if (drawing)
            drawMark(g, new ExploredChunksData.PlotMark(
                            tool == Tool.COMPASS ? 1 : 0, toolColor(),
                            startX, startZ, endX, endZ),
                    0, left, top, right, bottom, ox, oy);
        // Small white cross at the table's own position.
        int tx = sx(centerX, ox), ty = sy(centerZ, oy);
        g.fill(tx - 3, ty, tx + 4, ty + 1, 0xFFFFFFFF);
        g.fill(tx, ty - 3, tx + 1, ty + 4, 0xFFFFFFFF);
        g.disableScissor();
        g.drawCenteredString(font, title, width / 2, 7, 0xFFFFDA7A);
        drawToolHint(g, mouseX, mouseY);
        g.drawString(font, firingSolution, left, height - 18, 0xFFFFDA7A, false);
    }

    private void drawCoordinateGrid(GuiGraphics g, double originX, double originY, int left, int top, int right,
            int bottom) {
        // Inverts sx/sy to get the world coordinates at each map edge, so only visible grid lines
        // are drawn.
        double onGameLeft = centerX + (left - originX) / zoom;
        double onGameRight = centerX + (right - originX) / zoom;
        double onGameTop = centerZ + (top - originY) / zoom;
        double onGameBottom = centerZ + (bottom - originY) / zoom;
        // Lines every 25 blocks at zoom 2 or more, otherwise every 50. The first line is floored
        // to a multiple: onGameLeft -137 with spacing 50 gives floor(-2.74) = -3, so the first
        // line is at -150.
        int spacing = zoom >= 2.0D ? 25 : 50;
        int firstX = (int) Math.floor(onGameLeft / spacing) * spacing;
        int firstZ = (int) Math.floor(onGameTop / spacing) * spacing;

        for (int pos = firstX; pos <= onGameRight; pos += spacing) {
            int x = sx(pos, originX);
            // floorMod keeps negatives correct, so -100 and -200 are also drawn as brighter major
            // lines.
            boolean major = Math.floorMod(pos, 100) == 0;
            g.fill(x, top, x + 1, bottom, major ? 0x4038BFD0 : 0x181B5560);
        }
        for (int pos = firstZ; pos <= onGameBottom; pos += spacing) {
            int y = sy(pos, originY);
            boolean major = Math.floorMod(pos, 100) == 0;
            g.fill(left, y, right, y + 1, major ? 0x4038BFD0 : 0x181B5560);
        }
        // Screen Y grows with world Z, so the top of the map is north (-Z).
        g.fill((left + right) / 2 - 9, top + 3, (left + right) / 2 + 10, top + 15, 0xB0101820);
        g.drawCenteredString(font, "N", (left + right) / 2, top + 5, 0xFFFFFFFF);
    }

    private void drawRegister(GuiGraphics g, int bottom) {
        int left = 7;
        int top = 38;
        int right = MAP_LEFT - 9;
        g.fill(left, top, right, bottom + 4, 0xFF6B431F);
        g.fill(left + 5, top + 5, right - 5, bottom - 1, 0xFFF0E2B1);

        // List mode: one 32 px row per cannon starting at top + 32, stopping once a row no longer
        // fits above bottom.
        if (selectedCannon < 0) {
            g.drawCenteredString(font, "CANNONS", (left + right) / 2, top + 10, 0xFF321B10);
            g.fill(left + 11, top + 23, right - 11, top + 25, 0xFF9B8153);
            if (cannonNames.length == 0) {
                g.drawWordWrap(font, Component.literal("No cannons linked. Use the Weapon Linking Tool on this table and a cannon."),
                        left + 11, top + 32, right - 33, 0xFF5A2E1A);
                return;
            }
            int y = top + 32;
            for (int i = 0; i < cannonNames.length && y + 28 < bottom; i++, y += 32) {
                g.fill(left + 11, y - 3, right - 11, y + 25, 0xFFE4D29E);
                g.fill(left + 11, y - 3, left + 15, y + 25, 0xFF765039);
                g.drawString(font, (i + 1) + ". " + titleCase(cannonNames[i]), left + 21, y, 0xFF2A1710, false);
                // %03d pads the bearing to three digits (7 becomes 007). %+03d always shows the
                // elevation's sign (5 becomes +05, -12 stays -12).
                g.drawString(font, String.format("Bearing %03d%c   Elevation %+03d%c",
                        cannonBearings[i], '\u00B0', cannonPitches[i], '\u00B0'), left + 21, y + 12, 0xFF5A321C, false);
            }
            return;
        }

        // Back button box, x 16..48 and y 47..60 on screen, matching the first hit test in
        // mouseClicked.
        g.fill(left + 9, top + 9, left + 41, top + 22, 0xFF9B6631);
        g.drawString(font, "< BACK", left + 12, top + 12, 0xFFFFE1A0, false);
        int cannon = selectedCannon;
        g.drawString(font, "CANNON " + (cannon + 1) + " - " + titleCase(cannonNames[cannon]), left + 48, top + 11, 0xFF321B10, false);
        g.fill(left + 11, top + 27, right - 11, top + 28, 0xFF9B8153);
        g.drawString(font, String.format("Bearing %03d%c   Elevation %+03d%c",
                cannonBearings[cannon], '\u00B0', cannonPitches[cannon], '\u00B0'), left + 11, top + 33, 0xFF5A321C, false);
        g.drawString(font, "Position " + cannonCoordinates[cannon * 3] + ", "
                + cannonCoordinates[cannon * 3 + 1] + ", " + cannonCoordinates[cannon * 3 + 2],
                left + 11, top + 45, 0xFF5A321C, false);
        g.drawString(font, "SAVED TARGETS", left + 11, top + 65, 0xFF321B10, false);
        g.fill(left + 11, top + 77, right - 11, top + 79, 0xFF9B8153);
        // Saved target rows are 28 px apart, starting at y 124 with the box from y 121.
        // mouseClicked maps a click back to a row from MAP_TOP + 79 = 121.
        int y = top + 86;
        int targetNumber = 0;
        for (ExploredChunksData.PlotMark mark : marks) {
            // Targets that would not fit are skipped, not counted, so targetNumber counts only
            // drawn rows.
            if (mark.kind() != 4 || y + 25 >= bottom)
                continue;
            targetNumber++;
            g.fill(left + 11, y - 3, right - 11, y + 21, 0xFFE4D29E);
            g.fill(left + 11, y - 3, left + 15, y + 21, 0xFFFF6B32);
            g.drawString(font, "TARGET " + targetNumber, left + 21, y, 0xFF2A1710, false);
            g.drawString(font, (int) Math.floor(mark.startX()) + " / " + (int) Math.floor(mark.startZ()),
                    left + 21, y + 11, 0xFF5A321C, false);
            y += 28;
        }
        if (targetNumber == 0) {
            g.drawWordWrap(font, Component.literal("Place a target cross on the map to save firing positions."),
                    left + 11, top + 86, right - 33, 0xFF5A2E1A);
        }
    }

    /**
     * When a cannon is selected, only that cannon is drawn, in orange.
     */
    private void drawCannons(GuiGraphics g, double originX, double originY, int left, int top, int right, int bottom) {
        for (int i = 0; i < cannonNames.length; i++) {
            if (selectedCannon >= 0 && i != selectedCannon) continue;
            // The + 0.5 centres the marker on the block rather than its corner.
            int x = sx(cannonCoordinates[i * 3] + 0.5D, originX);
            int y = sy(cannonCoordinates[i * 3 + 2] + 0.5D, originY);
            // Range circle radius in pixels: range 120 blocks at zoom 0.5 gives 60 px.
            int radius = (int) Math.round(cannonRanges[i] * zoom);
            int color = i == selectedCannon ? 0xFFFF7A32 : 0xFF5BE3FF;
            circle(g, x, y, radius, color, left, top, right, bottom);
            // The range circle may still show when the cannon centre is off the map, but the
            // marker, arrow and label need the centre inside.
            if (x < left || x >= right || y < top || y >= bottom) continue;
            double radians = Math.toRadians(cannonBearings[i]);
            int length = i == selectedCannon ? 28 : 21;
            // Bearing is clockwise from screen up (north). Bearing 90 points right (+X), bearing
            // 180 points down (+Z).
            int endX = x + (int) Math.round(Math.sin(radians) * length);
            int endY = y - (int) Math.round(Math.cos(radians) * length);
            thickLine(g, x, y, endX, endY, color, left, top, right, bottom);
            // Two arrow-head barbs angled back from the tip of the bearing line.
            double backRadians = radians + Math.PI;
            for (double offset : new double[] {-0.55D, 0.55D}) {
                int barbX = endX + (int) Math.round(Math.sin(backRadians + offset) * 8.0D);
                int barbY = endY - (int) Math.round(Math.cos(backRadians + offset) * 8.0D);
                thickLine(g, endX, endY, barbX, barbY, color, left, top, right, bottom);
            }
            g.fill(x - 6, y - 5, x + 7, y + 6, 0xFF24170E);
            g.fill(x - 4, y - 3, x + 5, y + 4, color);
            String label = "C" + (i + 1);
            g.fill(x - 7, y + 7, x + font.width(label) - 3, y + 17, 0xD020160F);
            g.drawString(font, label, x - 5, y + 8, 0xFFFFFFFF, false);
        }
    }

    /**
     * Walks one point per pixel along the longer axis, stamping a 3x3 square at each point inside
     * the map. steps is at least 1, so equal endpoints do not divide by zero.
     */
    private void thickLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int left, int top, int right, int bottom) {
        int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)));
        for (int i = 0; i <= steps; i++) {
            int x = x1 + (x2 - x1) * i / steps;
            int y = y1 + (y2 - y1) * i / steps;
            if (x >= left && x < right && y >= top && y < bottom)
                g.fill(x - 1, y - 1, x + 2, y + 2, color);
        }
    }

    private void circle(GuiGraphics g, int cx, int cy, int radius, int color,
            int left, int top, int right, int bottom) {
        // Skips circles under 2 px or whose bounding box is wholly off the map. Otherwise it
        // stamps 120 separate 2x2 dots, one every 3 degrees, without connecting them.
        if (radius < 2 || cx + radius < left || cx - radius >= right
                || cy + radius < top || cy - radius >= bottom)
            return;
        for (int degree = 0; degree < 360; degree += 3) {
            double radians = Math.toRadians(degree);
            int x = cx + (int) Math.round(Math.cos(radians) * radius);
            int y = cy + (int) Math.round(Math.sin(radians) * radius);
            if (x >= left && x < right && y >= top && y < bottom)
                g.fill(x, y, x + 2, y + 2, color);
        }
    }

    /**
     * Drops characters from the end until the text fits maxWidth pixels, but never below one
     * character.
     */
    private String trim(String text, int maxWidth) {
        while (text.length() > 1 && font.width(text) > maxWidth)
            text = text.substring(0, text.length() - 1);
        return text;
    }

    /**
     * Splits on single spaces and drops empty pieces, so repeated spaces collapse. Only each
     * word's first letter is uppercased: "iron  cannon" becomes "Iron Cannon", and "" stays "".
     */
    private static String titleCase(String value) {
        StringBuilder result = new StringBuilder();
        for (String word : value.split(" ")) {
            if (word.isEmpty()) continue;
            if (!result.isEmpty()) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }

    /**
     * Buttons are 19x17 at y 21, 22 px apart. drawToolHint and mouseClicked hit-test the same
     * geometry.
     */
    private void drawTools(GuiGraphics g) {
        int x = MAP_LEFT;
        int y = 21;
        for (Tool option : Tool.values()) {
            drawToolButton(g, x, y, option);
            x += 22;
        }
    }

    /**
     * The tooltip sits at a fixed spot under the toolbar, not at the cursor, and only the first
     * hovered button counts.
     */
    private void drawToolHint(GuiGraphics g, int mouseX, int mouseY) {
        int x = MAP_LEFT;
        for (Tool option : Tool.values()) {
            if (mouseX >= x && mouseX < x + 19 && mouseY >= 21 && mouseY < 38) {
                String name = switch (option) {
                    case TARGET -> "Artillery target";
                    case RED_TOKEN -> "Red marker disc";
                    case BLUE_TOKEN -> "Blue marker disc";
                    case YELLOW_TOKEN -> "Yellow marker disc";
                    case RED_PENCIL -> "Red pencil";
                    case YELLOW_PENCIL -> "Yellow pencil";
                    case WHITE_PENCIL -> "White pencil";
                    case COMPASS -> "Compass circle";
                    case ERASER -> "Eraser";
                };
                g.fill(MAP_LEFT, 39, MAP_LEFT + font.width(name) + 6, 51, 0xDD2A1A10);
                g.drawString(font, name, MAP_LEFT + 3, 41, 0xFFFFE5A5, false);
                return;
            }
            x += 22;
        }
    }

    private void drawToolButton(GuiGraphics g, int x, int y, Tool option) {
        g.fill(x, y, x + 19, y + 17, tool == option ? 0xFFD5A63A : 0xFF5A3518);
        int color = toolColor(option);
        int cx = x + 9, cy = y + 8;
        switch (option) {
            case TARGET -> { g.fill(cx - 5, cy, cx + 6, cy + 1, color); g.fill(cx, cy - 5, cx + 1, cy + 6, color); g.fill(cx - 2, cy - 2, cx + 3, cy + 3, 0xFF24170E); }
            case RED_TOKEN, BLUE_TOKEN, YELLOW_TOKEN -> {
                g.fill(cx - 2, cy - 2, cx + 3, cy + 3, 0xFF24170E);
                g.fill(cx - 1, cy - 2, cx + 2, cy + 3, color);
                g.fill(cx - 2, cy - 1, cx + 3, cy + 2, color);
            }
            case RED_PENCIL, YELLOW_PENCIL, WHITE_PENCIL -> {
                // Nine overlapping 2x2 squares on a rising diagonal.
                for (int i = -4; i <= 4; i++) g.fill(cx + i, cy - i, cx + i + 2, cy - i + 2, color);
            }
            case COMPASS -> {
                // Twelve dots, one every 30 degrees, on a 5 px radius.
                for (int degree = 0; degree < 360; degree += 30) {
                    double angle = Math.toRadians(degree);
                    int px = cx + (int) Math.round(Math.cos(angle) * 5.0D);
                    int py = cy + (int) Math.round(Math.sin(angle) * 5.0D);
                    g.fill(px, py, px + 1, py + 1, color);
                }
            }
            case ERASER -> {
                for (int i = -4; i <= 4; i++) {
                    g.fill(cx + i, cy + i, cx + i + 2, cy + i + 2, 0xFFF1D7B0);
                    g.fill(cx + i, cy - i, cx + i + 2, cy - i + 2, 0xFFF1D7B0);
                }
            }
        }
    }

    /**
     * Kind 4 is a target cross with its number, 2 a token, 3 an arrow labelled S plus its number,
     * 1 a circle centred on start passing through end, and anything else a plain line. Fills
     * without their own bounds check rely on render's scissor.
     */
    private void drawMark(GuiGraphics g, ExploredChunksData.PlotMark mark, int labelNumber, int left, int top, int right, int bottom, double originX, double originY) {
        int ax = sx(mark.startX(), originX), ay = sy(mark.startZ(), originY);
        int bx = sx(mark.endX(), originX), by = sy(mark.endZ(), originY);
        if (mark.kind() == 4) {
            int color = mark.colour();
            g.fill(ax - 6, ay, ax + 7, ay + 1, color);
            g.fill(ax, ay - 6, ax + 1, ay + 7, color);
            g.fill(ax - 2, ay - 2, ax + 3, ay + 3, 0xFF24170E);
            String text = Integer.toString(labelNumber);
            g.fill(ax + 5, ay + 4, ax + font.width(text) + 9, ay + 14, 0xD020160F);
            g.drawString(font, text, ax + 7, ay + 5, 0xFFFFFFFF, false);
        } else if (mark.kind() == 2) {
            drawTinyToken(g, ax, ay, mark.colour());
            // Token numbers are hidden below zoom 0.75.
            if (zoom >= 0.75D) {
                String num = Integer.toString(labelNumber); int lx = ax + 5, ly = ay - 4;
                g.fill(lx - 1, ly - 1, lx + font.width(num) + 2, ly + 9, 0xD020160F);
                g.drawString(font, num, lx, ly, 0xFFFFFFFF, false);
            }
        } else if (mark.kind() == 3) {
            thinLine(g, ax, ay, bx, by, mark.colour(), left, top, right, bottom);
            // Each barb is 2.55 rad (about 146 degrees) off the line direction, so both point back
            // from the tip.
            double angle = Math.atan2(by - ay, bx - ax);
            for (double spread : new double[] {2.55D, -2.55D}) {
                int hx = bx + (int) Math.round(Math.cos(angle + spread) * 7.0D);
                int hy = by + (int) Math.round(Math.sin(angle + spread) * 7.0D);
                thinLine(g, bx, by, hx, hy, mark.colour(), left, top, right, bottom);
            }
            String num = "S" + labelNumber; g.fill(ax + 3, ay - 5, ax + font.width(num) + 6, ay + 5, 0xD020160F);
            g.drawString(font, num, ax + 4, ay - 4, 0xFF9EFFF5, false);
        } else if (mark.kind() == 1) {
            // Radius is measured in screen pixels. The circle is 90 chords, one every 4 degrees,
            // starting at angle 0 on the right of the centre.
            double radius = Math.hypot(bx - ax, by - ay);
            int px = ax + (int) radius;
            int py = ay;
            for (int degree = 4; degree <= 360; degree += 4) {
                double angle = Math.toRadians(degree);
                int nx = ax + (int) Math.round(Math.cos(angle) * radius);
                int ny = ay + (int) Math.round(Math.sin(angle) * radius);
                line(g, px, py, nx, ny, mark.colour(), left, top, right, bottom);
                px = nx;
                py = ny;
            }
        } else {
            line(g, ax, ay, bx, by, mark.colour(), left, top, right, bottom);
        }
    }

    /**
     * Plus-shaped 5x5 dot centred on (x, y).
     */
    private void drawTinyToken(GuiGraphics g, int x, int y, int color) {
        g.fill(x - 1, y - 2, x + 2, y + 3, color);
        g.fill(x - 2, y - 1, x + 3, y + 2, color);
    }

    /**
     * Same stepping as thickLine but 1 px dots. line uses 2 px dots and thickLine 3x3.
     */
    private void thinLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int left, int top, int right, int bottom) {
        int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)));
        for (int i = 0; i <= steps; i++) {
            int x = x1 + (x2 - x1) * i / steps;
            int y = y1 + (y2 - y1) * i / steps;
            if (x >= left && x < right && y >= top && y < bottom) g.fill(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Compass bearing from start to end, clockwise from -Z, in [0, 360). From (0,0): end (10,0)
     * gives 90, end (0,10) gives 180, and end (-10,0) gives -90 + 360 = 270.
     */
    private static double bearing(ExploredChunksData.PlotMark mark) {
        double degrees = Math.toDegrees(Math.atan2(mark.endX() - mark.startX(), -(mark.endZ() - mark.startZ())));
        return (degrees + 360.0D) % 360.0D;
    }

    private void line(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int left, int top, int right, int bottom) {
        int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)));
        for (int i = 0; i <= steps; i++) {
            int x = x1 + (x2 - x1) * i / steps;
            int y = y1 + (y2 - y1) * i / steps;
            if (x >= left && x < right && y >= top && y < bottom) g.fill(x, y, x + 2, y + 2, color);
        }
    }

    /**
     * World-to-screen. floor makes negative fractions round downward, matching the block grid.
     */
    private int sx(double wx, double originX) { return (int) Math.floor(originX + (wx - centerX) * zoom); }
    private int sy(double wz, double originY) { return (int) Math.floor(originY + (wz - centerZ) * zoom); }
    /**
     * Screen-to-world inverse of sx/sy, without flooring. It rebuilds the same map origin as
     * render.
     */
    private double[] world(double mx, double my) {
        int left = MAP_LEFT, top = MAP_TOP, right = width - 18, bottom = height - MAP_BOTTOM_MARGIN;
        double ox = (left + right) / 2.0D + panX, oy = (top + bottom) / 2.0D + panY;
        return new double[] { centerX + (mx - ox) / zoom, centerZ + (my - oy) / zoom };
    }
    private int toolColor() { return toolColor(tool); }
    /**
     * Red and yellow tokens share their colours with the matching pencils.
     */
    private int toolColor(Tool option) {
        return switch (option) {
            case TARGET -> 0xFFFF7A32;
            case RED_TOKEN, RED_PENCIL -> 0xFFE3473F;
            case BLUE_TOKEN -> 0xFF3B75E6;
            case YELLOW_TOKEN, YELLOW_PENCIL -> 0xFFFFC83D;
            case WHITE_PENCIL -> 0xFFF7EED0;
            case COMPASS -> 0xFF53B9D1;
            case ERASER -> 0xFFF1D7B0;
        };
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled. The checks run in order: back button, cannon rows,
        // saved target rows, toolbar, map bounds, cannon icons, then tool action. An earlier hit
        // returns before later ones are tested.
        if (button != 0) return false;
        if (selectedCannon >= 0 && mouseX >= 16 && mouseX < 48
                && mouseY >= 47 && mouseY < 61) {
            selectedCannon = -1;
            firingSolution = "Select a cannon from the list.";
            return true;
        }
        if (selectedCannon < 0 && mouseX >= 18 && mouseX < 190
                && mouseY >= MAP_TOP + 25) {
            // Row from y 67 in 32 px steps: mouseY 140 gives (140 - 67) / 32 = 2.28, so the third
            // cannon.
            int index = (int) ((mouseY - (MAP_TOP + 25)) / 32.0D);
            if (index >= 0 && index < cannonNames.length) {
                selectedCannon = index;
                firingSolution = "Select a saved target, or place a new target cross.";
                return true;
            }
        }
        if (selectedCannon >= 0 && mouseX >= 18 && mouseX < 190
                && mouseY >= MAP_TOP + 79) {
            // Row from y 121 in 28 px steps: mouseY 150 gives 1, so the second target. The
            // post-increment leaves current at 2, the shown target number.
            int wanted = (int) ((mouseY - (MAP_TOP + 79)) / 28.0D);
            int current = 0;
            for (ExploredChunksData.PlotMark mark : marks) {
                if (mark.kind() != 4) continue;
                if (current++ == wanted) {
                    firingSolution = "Calculating target " + current + "...";
                    // Action 2 sends the saved target with the selected cannon's key and leaves
                    // the local marks unchanged.
                    send(2, 4, mark.colour(), mark.startX(), mark.startZ(), mark.endX(), mark.endZ());
                    return true;
                }
            }
        }
        int x = MAP_LEFT;
        for (Tool option : Tool.values()) {
            if (mouseX >= x && mouseX < x + 19 && mouseY >= 21 && mouseY < 38) {
                tool = option;
                return true;
            }
            x += 22;
        }
        // Clicks outside the map return false, so the event is left unhandled here.
        if (mouseX < MAP_LEFT || mouseX >= width - 18 || mouseY < MAP_TOP
                || mouseY >= height - MAP_BOTTOM_MARGIN) return false;
        double originX = (MAP_LEFT + width - 18) / 2.0D + panX;
        double originY = (MAP_TOP + height - MAP_BOTTOM_MARGIN) / 2.0D + panY;
        for (int i = 0; i < cannonNames.length; i++) {
            if (selectedCannon >= 0 && i != selectedCannon) continue;
            int cx = sx(cannonCoordinates[i * 3] + 0.5D, originX);
            int cy = sy(cannonCoordinates[i * 3 + 2] + 0.5D, originY);
            // A click within 8 px of a shown cannon selects it before any tool acts, so no mark is
            // placed on a cannon icon.
            if (Math.hypot(mouseX - cx, mouseY - cy) <= 8.0D) {
                selectedCannon = i;
                firingSolution = "Select a saved target, or place a new target cross.";
                return true;
            }
        }
        // The target tool needs a selected cannon. The click is consumed without starting a press.
        if (tool == Tool.TARGET && selectedCannon < 0) {
            firingSolution = "Select a linked cannon from the left panel first.";
            return true;
        }
        double[] point = world(mouseX, mouseY);
        // Pencils and the compass start a zero-length stroke. The other tools record a press that
        // ends as either a pan or a click.
        if (tool == Tool.RED_PENCIL || tool == Tool.YELLOW_PENCIL || tool == Tool.WHITE_PENCIL || tool == Tool.COMPASS) {
            drawing = true;
            startX = endX = point[0];
            startZ = endZ = point[1];
        } else {
            dragging = true;
            dragDistance = 0.0D;
            pressWorldX = point[0];
            pressWorldZ = point[1];
        }
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drawing updates only the stroke end. Dragging pans by the raw screen delta and adds its
        // Manhattan length to dragDistance.
        if (drawing) {
            double[] point = world(mouseX, mouseY);
            endX = point[0];
            endZ = point[1];
            return true;
        }
        if (dragging) {
            panX += dragX;
            panY += dragY;
            dragDistance += Math.abs(dragX) + Math.abs(dragY);
            return true;
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        if (drawing) {
            double[] point = world(mouseX, mouseY); endX = point[0]; endZ = point[1];
            drawing = false;
            // Strokes shorter than 0.25 blocks are dropped, so a plain click with a pencil adds
            // nothing.
            if (Math.hypot(endX - startX, endZ - startZ) > 0.25D) {
                int kind = tool == Tool.COMPASS ? 1 : 0;
                ExploredChunksData.PlotMark mark = new ExploredChunksData.PlotMark(
                        kind, toolColor(), startX, startZ, endX, endZ);
                marks.add(mark);
                // Action 0 adds a mark. It is appended locally first, then sent with its kind and
                // colour.
                send(0, kind, mark.colour(), startX, startZ, endX, endZ);
            }
            return true;
        }
        if (dragging) {
            dragging = false;
            // Under 3 px of total movement counts as a click. The small pan it caused stays, but
            // the stored world press point does not move.
            if (dragDistance < 3.0D) {
                if (tool == Tool.ERASER) {
                    // Action 1 erases at the press point, which is sent as both ends with kind and
                    // colour 0.
                    eraseLocal(pressWorldX, pressWorldZ);
                    send(1, 0, 0, pressWorldX, pressWorldZ, pressWorldX, pressWorldZ);
                } else {
                    // The target tool makes kind 4 and the token tools kind 2. Only a target
                    // changes the status line.
                    int kind = tool == Tool.TARGET ? 4 : 2;
                    ExploredChunksData.PlotMark mark = new ExploredChunksData.PlotMark(
                            kind, toolColor(), pressWorldX, pressWorldZ, pressWorldX, pressWorldZ);
                    marks.add(mark);
                    send(0, kind, mark.colour(), pressWorldX, pressWorldZ, pressWorldX, pressWorldZ);
                    if (kind == 4) firingSolution = "Calculating firing solution...";
                }
            }
            return true;
        }
        return false;
    }

    /**
     * For charge 3, bearing 45, elevation -7 and distance 210 this gives "CHARGE 3 | 045° BEARING
     * | -07° ELEVATION | 210 BLOCKS |" followed by the message. On failure only the message is
     * shown.
     */
    public void setFiringSolution(boolean successful, int bearing, int elevation, int distance, int charge, String message) {
        firingSolution = successful
                ? String.format("CHARGE %d | %03d%c BEARING | %+03d%c ELEVATION | %d BLOCKS | %s",
                        charge, bearing, '\u00B0', elevation, '\u00B0', distance, message)
                : message;
    }

    /**
     * Removes the single mark closest to the point within 12 blocks. Tokens are measured from
     * their point and other marks from the nearer endpoint, not along the line. The strict < keeps
     * the earliest mark on ties.
     */
    private void eraseLocal(double wx, double wz) {
        ExploredChunksData.PlotMark nearest = null;
        double best = 12.0D;
        for (ExploredChunksData.PlotMark mark : marks) {
            double distance = mark.kind() == 2 ? Math.hypot(wx - mark.startX(), wz - mark.startZ())
                    : Math.min(Math.hypot(wx - mark.startX(), wz - mark.startZ()),
                            Math.hypot(wx - mark.endX(), wz - mark.endZ()));
            if (distance < best) { best = distance; nearest = mark; }
        }
        if (nearest != null) marks.remove(nearest);
    }

    private void send(int action, int kind, int color, double sx, double sz, double ex, double ez) {
        // Long.MIN_VALUE is sent when no cannon is selected. Otherwise the selected cannon's key
        // is sent, and tableKey is unpacked into a BlockPos.
        long selected = selectedCannon < 0 ? Long.MIN_VALUE : cannonKeys[selectedCannon];
        PacketDistributor.sendToServer(new EditPlotMarkPayload(BlockPos.of(tableKey),
                action, kind, color, sx, sz, ex, ez, selected));
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each notch multiplies zoom by 1.25 or by its inverse 0.8, clamped to [0.125, 8]. A
        // scrollY of 0 counts as zooming out. Pan is not rescaled, so the table centre keeps its
        // screen position.
        zoom = Math.max(0.125D, Math.min(8.0D, zoom * (scrollY > 0.0D ? 1.25D : 0.8D)));
        return true;
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
