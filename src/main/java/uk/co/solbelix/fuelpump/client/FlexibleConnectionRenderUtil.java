/*
 * Builds a flat ribbon along a polyline of world points and streams its vertices into a
 * VertexConsumer. render draws ribbon 0 with no joining vertices. renderRibbon first computes a
 * left and right edge for each point by offsetting it along a side vector perpendicular to the
 * local tangent. It then emits one left/right vertex pair per point, in point order, with
 * alternating light and dark colours. worldPoints needs at least two entries, since index 1 is
 * read for the first tangent.
 */
package uk.co.solbelix.fuelpump.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import uk.co.solbelix.fuelpump.connection.FlexibleConnectionSettings;
import uk.co.solbelix.fuelpump.connection.FlexibleConnectionStyle;

public final class FlexibleConnectionRenderUtil {
    private FlexibleConnectionRenderUtil() {
    }

    public static void render(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3[] worldPoints,
            Vec3 rendererOrigin,
            FlexibleConnectionSettings settings,
            FlexibleConnectionStyle style,
            int packedLight) {
        renderRibbon(consumer, matrix, worldPoints, rendererOrigin, settings, style, 0, null, packedLight);
    }

    private static Vec3 renderRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3[] worldPoints,
            Vec3 rendererOrigin,
            FlexibleConnectionSettings settings,
            FlexibleConnectionStyle style,
            int ribbonIndex,
            @org.jetbrains.annotations.Nullable Vec3 previousLast,
            int packedLight) {
        Vec3[] left = new Vec3[worldPoints.length];
        Vec3[] right = new Vec3[worldPoints.length];

        // Fallback side vector, the X axis, used whenever a cross product comes out near zero.
        Vec3 previousSide = new Vec3(1.0, 0.0, 0.0);
        for (int i = 0; i < worldPoints.length; i++) {
            Vec3 tangent;
            // The tangent is a forward difference at the first point, a backward difference at the
            // last point and a central difference elsewhere.
            if (i == 0) {
                tangent = worldPoints[1].subtract(worldPoints[0]);
            } else if (i == worldPoints.length - 1) {
                tangent = worldPoints[i].subtract(worldPoints[i - 1]);
            } else {
                tangent = worldPoints[i + 1].subtract(worldPoints[i - 1]);
            }

            // Coincident neighbouring points give a zero tangent, which is replaced by straight
            // up.
            if (tangent.lengthSqr() < 1.0E-6) {
                tangent = new Vec3(0.0, 1.0, 0.0);
            } else {
                tangent = tangent.normalize();
            }

            // Crossing with up gives a horizontal side, for example tangent (1,0,0) gives (0,0,1).
            // A vertical tangent crosses to zero, so the X axis is used instead, and
            // (0,1,0)×(1,0,0) gives (0,0,-1).
            Vec3 sideOne = tangent.cross(new Vec3(0.0, 1.0, 0.0));
            if (sideOne.lengthSqr() < 1.0E-6) {
                sideOne = tangent.cross(new Vec3(1.0, 0.0, 0.0));
            }
            if (sideOne.lengthSqr() < 1.0E-6) {
                sideOne = previousSide;
            } else {
                sideOne = sideOne.normalize();
            }

            // sideTwo is perpendicular to both the tangent and sideOne. For tangent (1,0,0) and
            // sideOne (0,0,1) it is (0,-1,0), so ribbon 1 lies at right angles to ribbon 0, and
            // higher indices use the diagonal between them.
            Vec3 sideTwo = tangent.cross(sideOne);
            if (sideTwo.lengthSqr() < 1.0E-6) {
                sideTwo = previousSide;
            } else {
                sideTwo = sideTwo.normalize();
            }

            Vec3 side;
            if (ribbonIndex == 0) {
                side = sideOne;
            } else if (ribbonIndex == 1) {
                side = sideTwo;
            } else {
                side = sideOne.add(sideTwo);
                if (side.lengthSqr() < 1.0E-6) {
                    side = sideOne;
                } else {
                    side = side.normalize();
                }
            }
            previousSide = side;

            // Every ribInterval-th point uses ribRadius, so an interval of 4 widens points 0, 4, 8
            // and so on. An interval of 0 or less turns ribs off.
            boolean rib = settings.ribInterval() > 0 && i % settings.ribInterval() == 0;
            double radius = rib ? settings.ribRadius() : settings.renderRadius();
            Vec3 localPoint = worldPoints[i].subtract(rendererOrigin);
            // The edges lie radius either side of the point, so the ribbon is 2×radius wide.
            // Points are made relative to rendererOrigin before the matrix is applied.
            Vec3 offset = side.scale(radius);
            left[i] = localPoint.add(offset);
            right[i] = localPoint.subtract(offset);
        }

        // The packed light holds block light in the low 16 bits and sky light in the high 16 bits.
        int blockLight = packedLight & 0xFFFF;
        int skyLight = packedLight >> 16 & 0xFFFF;

        // If an earlier ribbon's end point is given, three dark vertices (that point, then left[0]
        // twice) are emitted before this ribbon's pairs.
        if (previousLast != null) {
            addVertex(consumer, matrix, previousLast, style.darkRed(), style.darkGreen(), style.darkBlue(), blockLight, skyLight);
            addVertex(consumer, matrix, left[0], style.darkRed(), style.darkGreen(), style.darkBlue(), blockLight, skyLight);
            addVertex(consumer, matrix, left[0], style.darkRed(), style.darkGreen(), style.darkBlue(), blockLight, skyLight);
        }

        for (int i = 0; i < worldPoints.length; i++) {
            // Even points use the light colour and odd points the dark one, and each right edge is
            // 7 darker per channel, for example light red 200 becomes 193.
            boolean lighter = i % 2 == 0;
            int red = lighter ? style.lightRed() : style.darkRed();
            int green = lighter ? style.lightGreen() : style.darkGreen();
            int blue = lighter ? style.lightBlue() : style.darkBlue();

            addVertex(consumer, matrix, left[i], red, green, blue, blockLight, skyLight);
            addVertex(consumer, matrix, right[i], darken(red, 7), darken(green, 7), darken(blue, 7), blockLight, skyLight);
        }

        // Returns the last right edge so a following ribbon can pass it back in as previousLast.
        return right[right.length - 1];
    }

    private static void addVertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 position,
            int red,
            int green,
            int blue,
            int blockLight,
            int skyLight) {
        // Alpha is fixed at 255, and setUv2 carries the block and sky lightmap values.
        consumer.addVertex(matrix, (float) position.x, (float) position.y, (float) position.z)
                .setColor(red, green, blue, 255)
                .setUv2(blockLight, skyLight);
    }

    private static int darken(int colour, int amount) {
        // The clamp stops underflow, so 3 darkened by 7 gives 0 rather than -4.
        return Mth.clamp(colour - amount, 0, 255);
    }
}
