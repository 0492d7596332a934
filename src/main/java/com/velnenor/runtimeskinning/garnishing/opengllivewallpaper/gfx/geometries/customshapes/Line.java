package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.customshapes;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * Line geometry class, made up of a list of vertices.
 */
public class Line {

    protected Vector2f[] mVertices;

    protected Line() {
        // Do nothing.
    }

    /**
     * Creates a line between two points.
     * @param p0 start point.
     * @param p1 end point.
     */
    public Line(Vector2f p0, Vector2f p1) {
        mVertices = new Vector2f[2];
        mVertices[0] = p0;
        mVertices[1] = p1;
    }

    /**
     * Support method for getting the coordinates of the line.
     * @return the coordinates of the line.
     */
    public Vector2f[] getVertices() {
        return mVertices;
    }
}
