package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.customshapes;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

import java.util.ArrayList;
import java.util.List;

/**
 * Dynamic path geometry class.
 * Vertex can be added by using the add(Vector2f coord) method, repeatedly if needed.
 * IMPORTANT: A coordinate equal to the previous one is not added again.
 */
public class Path {

    // number of coordinates per vertex (2 per vertex)
    public static final int COORDS_PER_VERTEX = 2;

    public static final int MAX_COORD_COUNT = 220;

    private List<Vector2f> mVertices = new ArrayList<>();

    /**
     * Add a coordinate to the path.
     * @param coord the coordinate to be added.
     * @return this path.
     */
    public Path add(Vector2f coord) {
        if (mVertices.isEmpty()) {
            mVertices.add(coord);
        }
        // do not allow repeated coords (otherwise intersections occur)
        else if (!coord.equals(mVertices.get(mVertices.size() - 1))) {
            mVertices.add(coord);
        }
        return this;
    }

    /**
     * Add a line to the path.
     * @param line the line to be added.
     * @return this path.
     */
    public Path add(Line line) {
        for (Vector2f coord : line.getVertices()) {
            add(coord);
        }
        return this;
    }

    public float[] getCoordinates() {
        float[] verticesFStream = new float[mVertices.size() * COORDS_PER_VERTEX];
        int index = 0;
        for (Vector2f coordinate : mVertices) {
            verticesFStream[index++] = coordinate.x;
            verticesFStream[index++] = coordinate.y;
        }
        return verticesFStream;
    }

}
