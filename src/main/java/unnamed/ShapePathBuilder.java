/*
 * Turns a ShapeAppearanceModel into an Android Path for the given bounds. Each of the four
 * corners, taken clockwise from top-right, gets a corner path placed by a translate-and-rotate
 * matrix, and each edge between two corners is shaped by its edge treatment and joined in. Both
 * loops share the scratch arrays and paths held as fields, and the second loop relies on
 * transforms the first loop filled in. One instance must therefore not run two builds at the same
 * time. When a listener is given, each corner and edge also records its shadow operations on the
 * listener's drawable.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.BitSet;

public final class ShapePathBuilder {

  /**
   * Shortens each computed edge length by a thousandth of a pixel. The result is then clamped at
   * zero.
   */
  private static final float INTERSECTION_PRECISION_BUFFER_PIXELS = 0.001f;

  /**
   * Holder class for the shared instance. The JVM creates INSTANCE on first access to this class.
   */
  public static final class InstanceHolder {
    public static final ShapePathBuilder INSTANCE = new ShapePathBuilder();
  }

  // These are intermediate path computation fields to prevent object allocations on each call
  public final ShapePath[] cornerPaths = new ShapePath[4];
  public final Matrix[] cornerTransforms = new Matrix[4];
  public final Matrix[] edgeTransforms = new Matrix[4];
  public final PointF tempPoint = new PointF();
  public final Path edgePath = new Path();
  public final Path overlayPath = new Path();
  public final ShapePath tempEdge = new ShapePath();
  public final float[] tempPoints = new float[2];
  public final float[] tempPointsAlt = new float[2];
  public final Path cornerPath = new Path();
  public final Path tempPath = new Path();
  /**
   * When false, every edge is appended straight to the output path and the intersection tests are
   * skipped.
   */
  public boolean shouldIntersectWithClip = true;

  /**
   * Fills each scratch slot once, so every build reuses the same four ShapePath objects and eight
   * Matrix objects.
   */
  public ShapePathBuilder() {
    for (int i = 0; i < 4; ++i) {
      cornerPaths[i] = new ShapePath();
      cornerTransforms[i] = new Matrix();
      edgeTransforms[i] = new Matrix();
    }
  }

  /**
   * Rewinds the caller's path and rebuilds it, so earlier contents are replaced, not appended to.
   */
  public final void buildShapePath(
    ShapeAppearanceModel shapePath,
      float interpolation,
      RectF bounds,
      MaterialShapeDrawable.ShadowPathListener pathListener,
      Path path) {
    path.rewind();
    edgePath.rewind();
    overlayPath.rewind();
    // overlayPath holds the full bounds rectangle, which is later subtracted from an edge's
    // scratch path.
    overlayPath.addRect(bounds, Path.Direction.CW);

    for (int index = 0; index < 4; ++index) {
      CornerSize cornerSize;
      // Indexes 0 to 3 map to top-right, bottom-right, bottom-left and top-left, matching the
      // clockwise drawing order. The same mapping picks the treatment and the anchor point below.
      switch (index) {
        case 1:
          cornerSize = shapePath.bottomRightCornerSize;
          break;
        case 2:
          cornerSize = shapePath.bottomLeftCornerSize;
          break;
        case 3:
          cornerSize = shapePath.topLeftCornerSize;
          break;
        case 0:
        default:
          cornerSize = shapePath.topRightCornerSize;
          break;
      }
      CornerTreatment corner;
      switch (index) {
        case 1:
          corner = shapePath.bottomRightCorner;
          break;
        case 2:
          corner = shapePath.bottomLeftCorner;
          break;
        case 3:
          corner = shapePath.topLeftCorner;
          break;
        case 0:
        default:
          corner = shapePath.topRightCorner;
          break;
      }
      // The corner treatment writes its shape, in local coordinates and sized from the bounds,
      // into the reused ShapePath for this index.
      corner.getCornerPath(interpolation, cornerSize.getCornerSize(bounds), cornerPaths[index]);

      // Rotation steps by 90 degrees, from 90 for top-right to 360 for top-left, so each corner's
      // local frame faces its own side.
      float edgeAngle = (index + 1) * 90;
      cornerTransforms[index].reset();
      switch (index) {
        case 1:
          tempPoint.set(bounds.right, bounds.bottom);
          break;
        case 2:
          tempPoint.set(bounds.left, bounds.bottom);
          break;
        case 3:
          tempPoint.set(bounds.left, bounds.top);
          break;
        case 0:
        default:
          tempPoint.set(bounds.right, bounds.top);
          break;
      }
      // Translate to the bounds corner, then pre-rotate, so local points are rotated first and
      // then moved. For bounds (0,0,100,50), index 1 anchors at (100,50) with 180 degrees.
      cornerTransforms[index].setTranslate(tempPoint.x, tempPoint.y);
      cornerTransforms[index].preRotate(edgeAngle);

      // The edge transform is anchored where this corner's path ends in view coordinates, so the
      // following edge starts there with the same rotation.
      tempPoints[0] = cornerPaths[index].endX;
      tempPoints[1] = cornerPaths[index].endY;
      cornerTransforms[index].mapPoints(tempPoints);
      edgeTransforms[index].reset();
      edgeTransforms[index].setTranslate(tempPoints[0], tempPoints[1]);
      edgeTransforms[index].preRotate(edgeAngle);
    }

    // Second pass: every corner transform now exists, so each edge can look up the next corner's
    // start point.
    for (int index = 0; index < 4; ++index) {
      tempPoints[0] = cornerPaths[index].startX;
      tempPoints[1] = cornerPaths[index].startY;
      cornerTransforms[index].mapPoints(tempPoints);
      // Only the first corner starts a new contour. Each later corner joins the previous edge with
      // a straight line.
      if (index == 0) {
        path.moveTo(tempPoints[0], tempPoints[1]);
      } else {
        path.lineTo(tempPoints[0], tempPoints[1]);
      }
      cornerPaths[index].applyToPath(cornerTransforms[index], path);
      if (pathListener != null) {
        // Record the corner's shadow operation on the drawable
        ShapePath cornerShapePath = cornerPaths[index];
        Matrix transform = cornerTransforms[index];
        BitSet incompatibleShadowOps = pathListener.drawable.containsIncompatibleShadowOp;
        // Bits 0 to 3 flag corners and bits 4 to 7 flag edges. Recording a corner's operations
        // clears its flag.
        incompatibleShadowOps.set(index, false);
        ShapePath.ShadowCompatOperation[] cornerShadowOperations = pathListener.drawable.cornerShadowOperation;
        cornerShapePath.addConnectingShadowIfNecessary(cornerShapePath.endShadowAngle);
        // The matrix and the operation list are copied because the same matrix and ShapePath
        // objects are rewritten by later builds.
        Matrix transformCopy = new Matrix(transform);
        ArrayList operations = new ArrayList<>(cornerShapePath.shadowCompatOperations);
        cornerShadowOperations[index] = new TransformedShadowOperation(operations, transformCopy);
      }

      // Wraps from the top-left corner, index 3, back to the top-right corner, index 0.
      int rightEdgeIndex = (index + 1) % 4;

      tempPoints[0] = cornerPaths[index].endX;
      tempPoints[1] = cornerPaths[index].endY;
      cornerTransforms[index].mapPoints(tempPoints);

      tempPointsAlt[0] = cornerPaths[rightEdgeIndex].startX;
      tempPointsAlt[1] = cornerPaths[rightEdgeIndex].startY;
      cornerTransforms[rightEdgeIndex].mapPoints(tempPointsAlt);

      // The edge length is the straight distance from this corner's end to the next corner's
      // start. For example, ends at (100,10) and (100,40) give 30 - 0.001 = 29.999, while
      // overlapping corners clamp to 0.
      float deltaX = Math.max((float) Math.hypot(
          tempPoints[0] - tempPointsAlt[0], tempPoints[1] - tempPointsAlt[1])
              - INTERSECTION_PRECISION_BUFFER_PIXELS,
          0);

      tempPoints[0] = cornerPaths[index].endX;
      tempPoints[1] = cornerPaths[index].endY;
      cornerTransforms[index].mapPoints(tempPoints);

      float distanceToEdge;
      // Indexes 1 and 3 are the bottom and top edges, which run horizontally, so distance is
      // measured along x to the bounds center; right and left edges use y. With end point (100,10)
      // and bounds height 50, index 0 gives |25 - 10| = 15.
      if (index == 1 || index == 3) {
        distanceToEdge = Math.abs(bounds.centerX() - tempPoints[0]);
      } else {
        distanceToEdge = Math.abs(bounds.centerY() - tempPoints[1]);
      }
      // tempEdge is reset on every pass so the edge treatment draws from the local origin before
      // the edge transform maps it.
      tempEdge.reset(0, 0, 270, 0);
      EdgeTreatment edgeTreatment;
      switch (index) {
        case 1:
          edgeTreatment = shapePath.bottomEdge;
          break;
        case 2:
          edgeTreatment = shapePath.leftEdge;
          break;
        case 3:
          edgeTreatment = shapePath.topEdge;
          break;
        case 0:
        default:
          edgeTreatment = shapePath.rightEdge;
          break;
      }
      edgeTreatment.getEdgePath(deltaX, distanceToEdge, interpolation, tempEdge);
      // cornerPath serves here as scratch space for the edge in view coordinates, used only for
      // the intersection tests.
      cornerPath.reset();
      tempEdge.applyToPath(edgeTransforms[index], cornerPath);
      // The edge is tested against both corners it connects, unless its treatment forces the
      // separate route.
      if (shouldIntersectWithClip
          && (edgeTreatment.forceIntersection()
              || isEdgeIntersecting(cornerPath, index)
              || isEdgeIntersecting(cornerPath, rightEdgeIndex))) {
        cornerPath.op(cornerPath, overlayPath, Path.Op.DIFFERENCE);
        tempPoints[0] = tempEdge.startX;
        tempPoints[1] = tempEdge.startY;
        edgeTransforms[index].mapPoints(tempPoints);
        // An intersecting edge goes into the separate edgePath as its own contour, starting at the
        // edge's mapped start point, instead of into the main outline.
        edgePath.moveTo(tempPoints[0], tempPoints[1]);
        tempEdge.applyToPath(edgeTransforms[index], edgePath);
      } else {
        // Otherwise the edge continues the main outline directly from the current corner's end.
        tempEdge.applyToPath(edgeTransforms[index], path);
      }

      if (pathListener != null) {
        // Record the edge's shadow operation on the drawable
        Matrix transform = edgeTransforms[index];
        BitSet incompatibleShadowOps = pathListener.drawable.containsIncompatibleShadowOp;
        incompatibleShadowOps.set(index + 4, false);
        ShapePath.ShadowCompatOperation[] edgeShadowOperations = pathListener.drawable.edgeShadowOperation;
        tempEdge.addConnectingShadowIfNecessary(tempEdge.endShadowAngle);
        Matrix transformCopy = new Matrix(transform);
        ArrayList operations = new ArrayList<>(tempEdge.shadowCompatOperations);
        edgeShadowOperations[index] = new TransformedShadowOperation(operations, transformCopy);
      }
    }
    // Closing the path joins the top-left corner's end back to the first corner's start.
    path.close();
    edgePath.close();

    // Edges drawn separately are merged into the outline by a union, and only when at least one
    // edge was drawn that way.
    if (!edgePath.isEmpty()) {
      path.op(edgePath, Path.Op.UNION);
    }
  }

  /**
   * Draws the given corner into tempPath and replaces edgePath with its intersection with that
   * corner, so the caller's path is changed. It reports an intersection when the bounds of what
   * remains are not empty.
   */
  public final boolean isEdgeIntersecting(Path edgePath, int cornerPosition) {
    tempPath.reset();
    cornerPaths[cornerPosition].applyToPath(cornerTransforms[cornerPosition], tempPath);

    RectF bounds = new RectF();
    edgePath.computeBounds(bounds, true);

    tempPath.computeBounds(bounds, true);
    edgePath.op(tempPath, Path.Op.INTERSECT);
    edgePath.computeBounds(bounds, true);
    return !bounds.isEmpty() || (bounds.width() > 1 && bounds.height() > 1);
  }
}
