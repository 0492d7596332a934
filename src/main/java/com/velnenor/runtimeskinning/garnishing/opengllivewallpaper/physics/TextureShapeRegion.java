package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.customshapes.Path;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

/**
 * Defines a shape where click events might occur on a texture.
 */
public class TextureShapeRegion extends TextureRegion {

    private Path mPath;

    /**
     * Constructs a region based on the specified path.
     *
     * @param path
     *         description of the shape.
     */
    public TextureShapeRegion(Path path) {
        mPath = path;
    }

    @Override
    protected boolean isWithinRegion(Vector2f textureClickPosition) {
        int intersectCount = 0;

        float[] shapeCoords = mPath.getCoordinates();

        Vector2f l1;
        Vector2f l2;
        for (int i = 0; i < shapeCoords.length - 2; i += 2) {
            l1 = new Vector2f(shapeCoords[i], shapeCoords[i + 1]);
            l2 = new Vector2f(shapeCoords[i + 2], shapeCoords[i + 3]);

            if (isRayIntersecting(l1, l2, textureClickPosition)) {
                ++intersectCount;
            }
        }

        l1 = new Vector2f(shapeCoords[shapeCoords.length - 2], shapeCoords[shapeCoords.length - 1]);
        l2 = new Vector2f(shapeCoords[0], shapeCoords[1]);

        if (isRayIntersecting(l1, l2, textureClickPosition)) {
            ++intersectCount;
        }

        return intersectCount % 2 == 1;
    }

    /**
     * Performs a ray cast and detects if there is an intersection between the ray and a line.
     * The ray is defined to start at p and go along the positive x axis.
     *
     * @param l1
     *         start point of the line.
     * @param l2
     *         end point of the line.
     * @param p
     *         start point of the ray
     *
     * @return true if an intersection is found.
     */
    private boolean isRayIntersecting(Vector2f l1, Vector2f l2, Vector2f p) {
        boolean intersecting = false;

        if (l1.y != l2.y || l1.y == p.y) {

            Vector2f ray = new Vector2f(Float.MAX_VALUE, p.y);
            Vector2f line = l2.subtract(l1);

            float t = (p.y - l1.y) / line.y;

            if (!(t <= 0 || t >= 1)) {
                float x = l1.x + line.x * t;

                if (x >= p.x && x <= ray.x) {
                    intersecting = true;
                }
            }
        }

        return intersecting;
    }

}
