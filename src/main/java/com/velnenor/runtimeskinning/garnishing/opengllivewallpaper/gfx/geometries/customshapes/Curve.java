package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.customshapes;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension of a line that approximates a bezier curve.
 */
public class Curve extends Line {

    private static final float DEFAULT_TOLERANCE = 0.003f;
    private static final int APPROXIMATION_MAX_VERTEX_COUNT = 32;

    /**
     * Creates a curve with a tolerance defined by {@link #DEFAULT_TOLERANCE}.
     * @param p0 start point.
     * @param p1 first control point.
     * @param p2 second control point.
     * @param p3 end point.
     * @see #Curve(com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f,
     * com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f,
     * com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f,
     * com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f, float)
     */
    public Curve(Vector2f p0, Vector2f p1, Vector2f p2, Vector2f p3) {
        this(p0, p1, p2, p3, DEFAULT_TOLERANCE);
    }

    /**
     * Creates a curve defined by the four Vector2f. This will create the curve with
     * {@link #APPROXIMATION_MAX_VERTEX_COUNT} vertexes and then approximate the curve.
     * @param p0        start point of the curve, this will be the first point of the approximated
     *                  line.
     * @param p1        first control point.
     * @param p2        second control point.
     * @param p3        end point of the curve, this will be the last point of the approximated
     *                  line.
     * @param tolerance the tolerance of the approximation, lower value = more coordinates.
     */
    public Curve(Vector2f p0, Vector2f p1, Vector2f p2, Vector2f p3, float tolerance) {

        Vector2f[] allVertices = new Vector2f[APPROXIMATION_MAX_VERTEX_COUNT];
        allVertices[0] = p0;
        allVertices[allVertices.length - 1] = p3;

        // Create all the vertices in the curve.
        float t = 0;
        float tStep = 1 / (float) (allVertices.length - 1);
        for (int i = 1; i < allVertices.length - 1; i++) {
            t += tStep;
            allVertices[i] = getVertex(t, p0, p1, p2, p3);
        }

        List<Integer> approximatedVertexIndices = new ArrayList<>();
        approximatedVertexIndices.add(0);
        approximatedVertexIndices.addAll(getApproximation(
                0, allVertices.length - 1, allVertices, tolerance));

        mVertices = new Vector2f[approximatedVertexIndices.size()];
        for (int i = 0; i < mVertices.length; i++) {
            mVertices[i] = allVertices[approximatedVertexIndices.get(i)];
        }
    }

    private Vector2f getVertex(float t, Vector2f p0, Vector2f p1, Vector2f p2, Vector2f p3) {
        float tt = t * t;
        float ttt = t * tt;
        float i = 1.0f - t;
        float ii = i * i;
        float iii = i * ii;

        Vector2f startPoint = p0.mulitply(iii);
        Vector2f firstControlPoint = p1.mulitply(3 * ii * t);
        Vector2f secondControlPoint = p2.mulitply(3 * i * tt);
        Vector2f endPoint = p3.mulitply(ttt);

        return startPoint.add(firstControlPoint).add(secondControlPoint).add(endPoint);
    }

    private List<Integer> getApproximation(int i0, int i1, Vector2f[] coordinates,
            float tolerance) {
        List<Integer> approximatedVertexIndices = new ArrayList<>();

        int span = i1 - i0;
        if (span <= 1) {
            // The points are neighbors. We are done!
            approximatedVertexIndices.add(i1);
            return approximatedVertexIndices;
        }

        Vector2f p0 = coordinates[i0];
        Vector2f p1 = coordinates[i1];

        Vector2f step = p1.subtract(p0).divide(span);
        Vector2f projected = p0;
        float maxOffset = 0;
        int maxOffsetIndex = -1;
        for (int i = i0 + 1; i < i1; i++) {
            projected = projected.add(step);
            float offset = projected.subtract(coordinates[i]).length();
            if (offset > maxOffset) {
                maxOffset = offset;
                maxOffsetIndex = i;
            }
        }

        if (maxOffset > tolerance) {
            approximatedVertexIndices.addAll(getApproximation(i0, maxOffsetIndex, coordinates,
                    tolerance));
            approximatedVertexIndices.addAll(getApproximation(maxOffsetIndex, i1, coordinates,
                    tolerance));
        }
        else {
            approximatedVertexIndices.add(i1);
        }
        return approximatedVertexIndices;
    }
}
