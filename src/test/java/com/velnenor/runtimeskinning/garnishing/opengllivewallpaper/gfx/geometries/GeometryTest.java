/*
 * Robolectric tests that load batches of 2D quads, sprites, texture quads and a 3D volume through
 * GLHost. They check texture coordinates, the routing of clicks to texture regions, how transforms
 * move vertices and hit areas, and hits on a bounding sphere. Each test builds its batch and
 * starts a SceneRenderer so the geometry loads, and only then reads or transforms it.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.QuadBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.TextureQuadBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.Material;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.ObjVolumeData;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SolidShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SpriteShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.BoundingSphere;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.BoundingVolume;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.TextureQuadRegion;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.TextureRegion;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.GLHost;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;
import com.velnenor.themes.steampunkanimal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    @Test
    public void scaledOffsetAndFlippedSpriteLoadsItsTextureCoordinates() {
        SpriteBatch batch = new SpriteBatch(R.drawable.cog1);
        Sprite sprite = new Sprite();
        sprite.setTextureScale(new Vector2f(2, 1));
        sprite.setTextureOffset(new Vector2f(0.5f, 0));
        sprite.flipTextureHorizontally();
        sprite.flipTextureVertically();
        batch.add(sprite);
        // Starting the renderer loads the batch; the coordinates are only read after that.
        GLHost.start(new GLHost.SceneRenderer(GLHost.scene(batch)));
        // The right half of the texture, turned upside down and mirrored.
        assertArrayEquals(new float[]{1, 1, 1, 0, 0.5f, 1, 1, 0, 0.5f, 0, 0.5f, 1},
                sprite.getTextureCoords(), 1e-6f);
        // A new scale leaves the offset as it is.
        sprite.setTextureScale(new Vector2f(1, 1));
        // By the expected numbers, scale 2 on u gives a span of 0.5 from offset 0.5, so u runs
        // 0.5..1. At scale 1 the span is 1 and u runs 0.5..1.5, while both flips stay applied.
        assertArrayEquals(new float[]{1.5f, 1, 1.5f, 0, 0.5f, 1, 1.5f, 0, 0.5f, 0, 0.5f, 1},
                sprite.getTextureCoords(), 1e-6f);
    }

    @Test
    public void clickOnATextureQuadReachesTheRegionUnderIt() {
        TextureQuadBatch batch = new TextureQuadBatch(SpriteShader.class);
        TextureQuad quad = new TextureQuad();
        List<Object> clicks = new ArrayList<>();
        TextureRegion bottomLeft = new TextureQuadRegion(0, 0.25f, 0.25f, 0).setOnClickListener(clicks::add);
        TextureRegion topRight = new TextureQuadRegion(0.75f, 1, 1, 0.75f).setOnClickListener(clicks::add);
        quad.addRegionOfInterest(bottomLeft);
        quad.addRegionOfInterest(topRight);
        batch.add(quad);
        GLHost.start(new GLHost.SceneRenderer(GLHost.scene(batch)));

        // The texture quad spans -0.5..0.5 on x and y. (-0.4, 0.4) and (0.4, -0.4) lie near
        // opposite corners and reach the two regions; (0, 0) lies in neither region, and (0.6, 0)
        // lies outside the quad.
        assertTrue(quad.processClick(new Vector2f(-0.4f, 0.4f)));
        assertTrue(quad.processClick(new Vector2f(0.4f, -0.4f)));
        assertFalse(quad.processClick(new Vector2f(0, 0)));
        assertFalse(quad.processClick(new Vector2f(0.6f, 0)));
        // The listener list records the regions in click order, one entry each, so the two misses
        // called no listener.
        assertEquals(Arrays.asList(bottomLeft, topRight), clicks);
    }

    @Test
    public void transformsMoveTheVerticesAndTheHitArea() {
        QuadBatch batch = new QuadBatch(SolidShader.class);
        Geometry2D quad = new Geometry2D();
        quad.translate(new Vector2f(1, 0));
        batch.add(quad);
        GLHost.start(new GLHost.SceneRenderer(GLHost.scene(batch)));
        // From 0.5..1.5 by -0.5..0.5 to 0..2 by -0.5..0.5, then turned about its center (1, 0).
        quad.scale(new Vector2f(2, 1));
        quad.rotate(90);
        float[] coords = quad.getVertexCoords();
        // Vertex 0 at (-0.5, -0.5) becomes (0, -0.5) after the translate and scale, which is (-1,
        // -0.5) from the center. Turned 90 degrees counter clockwise it is (0.5, -1) from the
        // center, so (1.5, -1).
        assertEquals(1.5f, coords[0], 1e-6);
        assertEquals(-1f, coords[1], 1e-6);
        // After the turn the quad covers x 0.5..1.5 and y -1..1, so (1.4, 0.9) is on it and (1.9,
        // 0) is past its right edge.
        assertTrue(quad.isOnThis(new Vector2f(1.4f, 0.9f)));
        assertFalse(quad.isOnThis(new Vector2f(1.9f, 0)));
        // Scaled after the turn, the hit area shrinks with it.
        quad.scale(new Vector2f(1, 0.5f));
        // The second scale halves the height on screen, to y -0.5..0.5 around 0.
        assertTrue(quad.isOnThis(new Vector2f(1.4f, 0.4f)));
        assertFalse(quad.isOnThis(new Vector2f(1.4f, 0.9f)));

        // A batch scaled to zero and back shows at the new scale.
        batch.setScale(0);
        batch.setScale(2);
        // With no rotation, element 0 of the transform matrix holds the x scale; it must read 2,
        // so the zero scale did not stick.
        assertEquals(2f, ReflectionHelpers.<float[]>getField(batch, "mTransformMatrix")[0], 1e-6);
    }

    @Test
    public void boundingSphereHitFollowsTheGeometry() {
        // Three vertices whose extents run -1..1 on each axis; the expected hits fit a sphere of
        // radius 1 around the origin.
        float[] cube = {-1, -1, -1, 1, 1, 1, 1, -1, 1};
        GeometryBatch3D batch = new GeometryBatch3D(SolidShader.class,
                new ObjVolumeData(cube, new float[6], new float[9], "ball"), new Material("ball"));
        Geometry3D ball = new Geometry3D() {
            @Override
            protected BoundingVolume onCreateBoundingVolume(float[] coords) {
                return new BoundingSphere(coords);
            }
        };
        batch.add(ball);
        GLHost.start(new GLHost.SceneRenderer(GLHost.scene(batch)));
        // (0.7, 0.7, 0) lies about 0.99 from the center and hits; (0.8, 0.8, 0) lies about 1.13
        // away and misses.
        assertTrue(ball.isOnThis(new Vector3f(0.7f, 0.7f, 0)));
        assertFalse(ball.isOnThis(new Vector3f(0.8f, 0.8f, 0)));
        ball.setPosition(new Vector3f(2, 0, 0));
        ball.scale(new Vector3f(2, 1, 1));
        // Moved to (2, 0, 0) and stretched on x, the sphere reaches x 4. (1, 0.8, 0.8) is (-0.5,
        // 0.8, 0.8) from the center in unscaled units, about 1.24 away, so it misses.
        assertTrue(ball.isOnThis(new Vector3f(3.9f, 0, 0)));
        assertFalse(ball.isOnThis(new Vector3f(1, 0.8f, 0.8f)));
        // A flat sphere is hit on its plane.
        assertTrue(new BoundingSphere(new float[]{-1, -1, 0, 1, 1, 0}).isHit(new Vector2f(0.5f, 0.5f)));
    }
}
