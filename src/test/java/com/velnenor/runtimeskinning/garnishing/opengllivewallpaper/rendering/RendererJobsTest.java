/*
 * Robolectric tests that start renderers through GLHost, draw a frame by hand and read private
 * fields with ReflectionHelpers to check how scenes reach the screen. postProcess checks that a
 * post-processing renderer draws its scene once into a framebuffer texture, and that the effect
 * quad reads that same texture and maps it back over the whole view; it runs for both the FXAA and
 * the tilt-shift quad. The other tests check textures shared by tag, multi-texture batches and
 * timed continuous rendering. CountedSpriteBatch shares an int array with its test and bumps it on
 * every onPreRender, which is how draw counts are asserted.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering;

import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Looper;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.MultiTextureSpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SpriteShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.BitmapIdentifier;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.RuntimeTexture;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.Texture;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing.FrameBufferQuad;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing.fxaa.FXAAQuad;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing.tiltshift.TiltShiftQuad;
import com.velnenor.themes.steampunkanimal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RendererJobsTest {

    @Test
    public void postProcessingRendersTheSceneIntoATextureDrawnThroughTheEffectQuad() {
        // Each effect gets a fresh renderer, scene and counter, so the two runs share no state.
        postProcess(FXAAQuad::new);
        postProcess(TiltShiftQuad::new);
    }

    @Test
    public void renderToTextureRendersTheBatchOnceAndReusesItByTag() {
        int[] renders = new int[1];
        // This source batch is the one drawn into the texture, so its count tells how often that
        // render happened.
        SpriteBatch source = new CountedSpriteBatch(renders);
        source.add(new Sprite());
        GLHost.SceneRenderer renderer = new GLHost.SceneRenderer();
        // Both batches below take the same source and the tag "cog"; the assertions expect them to
        // end up with one shared texture.
        SpriteBatch first = new SpriteBatch(source, "cog", renderer);
        first.add(new Sprite());
        renderer.scene = GLHost.scene(first);
        // The first batch is in the scene at start; the second joins the running scene afterwards,
        // and one frame is then drawn with both.
        GLHost.start(renderer);

        SpriteBatch second = new SpriteBatch(source, "cog", renderer);
        second.add(new Sprite());
        renderer.scene.add(second);
        renderer.onDrawFrame(null);

        RuntimeTexture texture = ReflectionHelpers.getField(first, "mTexture");
        assertEquals("cog", texture.tag);
        assertTrue(texture.frameBufferHandle > 0);
        assertEquals(960, texture.size[0]);
        assertSame(texture, ReflectionHelpers.getField(second, "mTexture"));
        // A count of 1 shows the source was drawn once for both batches, not once per batch.
        assertEquals(1, renders[0]);
    }

    @Test
    public void multiTextureSpriteBatchSlotsEachTextureAndSizesFromTheFirst() {
        BitmapIdentifier cog = new BitmapIdentifier(R.drawable.cog1);
        BitmapIdentifier background = new BitmapIdentifier(R.drawable.background);
        // The identifiers are passed in this order, and the assertions expect the textures in the
        // same slots: cog at 0, background at 1.
        MultiTextureSpriteBatch batch = new MultiTextureSpriteBatch(SpriteShader.class, cog, background);
        Sprite sprite = new Sprite();
        batch.add(sprite);
        GLHost.start(new GLHost.SceneRenderer(GLHost.scene(batch)));

        Texture[] textures = ReflectionHelpers.getField(batch, "mTextures");
        assertEquals(cog, textures[0].textureIdentifier);
        assertEquals(background, textures[1].textureIdentifier);
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(batch, "canRender"));
        // The cog is 160 pixels high on the 960 of the scene.
        float[] coords = sprite.getVertexCoords();
        // With three floats per vertex, indexes 1 and 4 are the y of the first two vertices, so
        // their difference is the sprite's height: 160 / 960, about 0.1667.
        assertEquals(160f / 960f, coords[4] - coords[1], 1e-5);
    }

    @Test
    public void temporaryContinuousRenderingEndsAfterItsTimeAndCallsTheListener() {
        GLHost.SceneRenderer renderer = GLHost.start(new GLHost.SceneRenderer(GLHost.scene()));
        // GLHost records in renderMode the last mode the renderer set, and the assertions read it
        // there.
        GLHost surface = (GLHost) renderer.getRenderSurface();
        boolean[] ended = new boolean[1];
        renderer.setTemporaryContinuousRenderMode(1000, () -> ended[0] = true);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, surface.renderMode);

        // 999 ms is one short of the 1000 asked for, so the listener must not have run yet; it
        // runs once the last millisecond passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(ended[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ended[0]);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, surface.renderMode);

        // A new surface forgets the requests; the one still waiting ends them all the same.
        renderer.setTemporaryContinuousRenderMode(1000, null);
        // The surface is recreated while a request is still pending.
        renderer.onSurfaceCreated(null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, surface.renderMode);
        renderer.setTemporaryContinuousRenderMode(1000, null);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, surface.renderMode);
    }

    private static void postProcess(Supplier<FrameBufferQuad> effect) {
        int[] renders = new int[2];
        SpriteBatch batch = new CountedSpriteBatch(renders);
        batch.add(new Sprite());
        FrameBufferQuad[] quad = new FrameBufferQuad[1];
        // The anonymous renderer keeps the quad it creates in a one-element array, so the
        // assertions can inspect it after start.
        GLPostProcessingRenderer renderer = new GLPostProcessingRenderer(
                RuntimeEnvironment.getApplication(), false) {
            @Override
            protected FrameBufferQuad onCreateEffectQuad() {
                return quad[0] = effect.get();
            }

            @Override
            protected void onSurfaceReady() {
                // The base setup runs first, and only then is the scene holding the counted batch
                // set.
                super.onSurfaceReady();
                setNewScene(GLHost.scene(batch));
            }
        };
        GLHost.start(renderer);
        renderer.onDrawFrame(null);

        // The framebuffer's texture is the target the scene is drawn into; the quad must hold the
        // very same object.
        RuntimeTexture texture = ReflectionHelpers.getField(
                ReflectionHelpers.getField(renderer, "mFrameBuffer"), "mTexture");
        assertTrue(texture.frameBufferHandle > 0);
        assertSame(texture, ReflectionHelpers.getField(quad[0], "mTexture"));
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(quad[0], "canRender"));
        // One frame drew the batch once, into the framebuffer.
        assertEquals(1, renders[0]);

        // Framebuffer rows start at the bottom: the frame shows as drawn when each vertex of the
        // quad lands where its texture coordinates read, t 0 at the bottom and t 1 at the top.
        float[] mvp = new float[16];
        // The full transform is the projection times the quad's local transform applied to the
        // view matrix, the same product a vertex passes through when drawn.
        Matrix.multiplyMM(mvp, 0, renderer.mProjectionMatrix, 0, ReflectionHelpers.callInstanceMethod(quad[0],
                "applyLocalTransformation", ClassParameter.from(float[].class, renderer.mViewMatrix)), 0);
        Geometry quadGeometry = ReflectionHelpers.<List<Geometry>>getField(quad[0], "mGeometries").get(0);
        float[] coords = quadGeometry.getVertexCoords();
        float[] textureCoords = ReflectionHelpers.getField(quad[0], "mTextureCoords");
        // Six vertices make two triangles; positions take three floats each, texture coordinates
        // two.
        for (int i = 0; i < 6; i++) {
            float[] point = new float[4];
            Matrix.multiplyMV(point, 0, mvp, 0, new float[]{coords[i * 3], coords[i * 3 + 1], 0, 1}, 0);
            // Clip x and y divided by w give normalized device coordinates in -1..1, and a texture
            // coordinate c maps to 2c - 1. For example, a vertex with texture coordinates (1, 0)
            // must land at (1, -1), the bottom right.
            assertEquals(textureCoords[i * 2] * 2 - 1, point[0] / point[3], 1e-5);
            assertEquals(textureCoords[i * 2 + 1] * 2 - 1, point[1] / point[3], 1e-5);
        }
    }

    /** A sprite batch of a cog that counts how often it is drawn. */
    private static class CountedSpriteBatch extends SpriteBatch {
        /**
         * Owned by the test, which reads slot 0 as the number of draws.
         */
        private final int[] mRenders;

        CountedSpriteBatch(int[] renders) {
            super(R.drawable.cog1);
            mRenders = renders;
        }

        @Override
        protected void onPreRender() {
            super.onPreRender();
            // Counts after super, once per prepared draw.
            mRenders[0]++;
        }
    }
}
