/*
 * Robolectric tests of the steampunk animal wallpaper through WallpaperHost, which gives access to
 * the service's engine, renderer and GL view. Most tests call started, which shows the engine and
 * sizes the surface to 540 by 960. It then polls until more than 40 nodes are in place and every
 * non-particle sprite batch can render. Because loading and updates run on other threads, checks
 * that depend on them poll with waitUntil. The tests then drive swipes, drags, taps, visibility
 * and screen-off broadcasts, or call the scene's onUpdate with chosen times, and read private
 * state by reflection; every test calls engine.onDestroy.
 */
package com.velnenor.themes.steampunkanimal;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.TextureQuad;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.ShaderManager;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.TextureManager;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.TextureQuadRegion;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.TextureRegion;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.Texture;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.TransformNode;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A device has been up for a while; the animal switch waits 10 s since the last.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    @Test
    public void startLoadsTheSceneAndDrawsFrames() throws Exception {
        // Version 0 and a file in the texture cache are set up before the host is built. The
        // assertions expect building it to record an install time, store version 1 and delete the
        // cached file.
        PreferenceUtils.putInt(mContext, PreferenceUtils.LATEST_VERSION, 0);
        File cached = new File(mContext.getFilesDir(), "texturecache/1");
        cached.getParentFile().mkdirs();
        cached.createNewFile();

        WallpaperHost host = new WallpaperHost();
        assertNotEquals(0, PreferenceUtils.getLong(mContext, PreferenceUtils.INSTALL_TIME, 0));
        assertEquals(1, PreferenceUtils.getInt(mContext, PreferenceUtils.LATEST_VERSION, 0));
        assertFalse(cached.exists());

        started(host);
        // The renderer stores {960, 540} for the 540 by 960 surface set in started.
        assertArrayEquals(new int[]{960, 540}, ReflectionHelpers.getField(host.renderer, "mWallpaperSize"));
        assertEquals("MainScene", host.scene().getClass().getSimpleName());

        for (TransformNode node : host.nodes()) {
            if (node instanceof SpriteBatch) {
                Texture texture = ReflectionHelpers.getField(node, "mTexture");
                // Every loaded sprite batch must hold a GL texture handle above 0.
                assertTrue(texture.handle > 0);
            }
        }
        assertEquals(8, host.<List<?>>field("mSparks").size());
        assertEquals(30, host.<List<?>>field("mCogs").size());
        AnimalWithExtras[] animals = host.field("mAnimals");
        assertEquals(5, animals.length);
        // Of the five animals, just one is shown after start.
        assertEquals(1, visibleAnimals(animals));

        // The background sprite fills the view plane's height at the background's aspect.
        SpriteBatch background = (SpriteBatch) host.layer(9).get(0);
        List<?> sprites = ReflectionHelpers.getField(background, "mGeometries");
        float[] coords = ((Geometry) sprites.get(0)).getVertexCoords();
        // With three floats per vertex, indexes 6 and 0 are the x of the third and first vertex,
        // and 4 and 1 the y of the second and first. That gives a width of 960 / 540 (about 1.778)
        // and a height of 1.
        assertEquals(960f / 540f, coords[6] - coords[0], 1e-4);
        assertEquals(1f, coords[4] - coords[1], 1e-4);

        host.renderer.onDrawFrame(null);
        System.out.println("Wallpaper 960x540 shown: " + host.nodes().size() + " nodes, animal "
                + animals[host.<Integer>field("mCurrentAnimalIndex")].getClass().getSimpleName());
        host.engine.onDestroy();
    }

    @Test
    public void swipeMovesEachLayerByItsParallaxAndSpinsTheCogs() throws Exception {
        WallpaperHost host = started();
        // Offset 0.75 with step 0.25 yields a negative base offset, which each layer scales by its
        // own factor.
        host.engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
        float base = ReflectionHelpers.getField(host.renderer, "mOffsetX");
        assertTrue(base < 0);
        assertEquals(base, layerOffset(host, 9), 1e-6);
        assertEquals(base, layerOffset(host, 3), 1e-6);
        // Layers 9 and 3 move by the full base, layer 4 by 0.2 of it, and layer 7 by 2 - 7/5 = 0.6
        // of it.
        assertEquals(0.2f * base, layerOffset(host, 4), 1e-6);
        assertEquals((2 - 7 / 5f) * base, layerOffset(host, 7), 1e-6);

        // A swipe of 0.05 makes the multiplier 50; sparks of threshold 10 then fire.
        host.engine.onOffsetsChanged(0.8f, 0, 0.25f, 0, 0, 0);
        // The inner particle system of the seventh spark system is the one checked for starting.
        Object sparks = ReflectionHelpers.getField(host.<List<?>>field("mSparks").get(6), "mSparks");
        assertTrue(ReflectionHelpers.<Boolean>getField(sparks, "mIsStarted"));
        Cog cog = host.<List<Cog>>field("mCogs").get(0);
        // The cog spin-up runs on its own thread, so the test polls for a multiplier above 10.
        WallpaperHost.waitUntil("cogs spin faster",
                () -> (float) ReflectionHelpers.getField(cog, "mSpeedMultiplier") > 10f);

        // Once the spin thread field is cleared, the cogs are back at a multiplier of 1 and the
        // sparks have stopped.
        WallpaperHost.waitUntil("cogs slow back", () -> host.field("mCogSpinThread") == null);
        assertEquals(1f, ReflectionHelpers.getField(cog, "mSpeedMultiplier"), 0f);
        assertFalse(ReflectionHelpers.<Boolean>getField(sparks, "mIsStarted"));
        host.engine.onDestroy();
    }

    @Test
    public void dragWithoutOffsetsSimulatesTheSwipeWithinTheWallpaper() throws Exception {
        WallpaperHost host = started();
        // One press, then five moves from x 400 down to 0: a drag to the left with no
        // onOffsetsChanged call.
        host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 480, 0));
        for (int x = 400; x >= 0; x -= 100) {
            host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 480, 0));
        }
        // Half the amount by which the wallpaper's aspect 960/540 exceeds the view's 540/960:
        // (1.7778 - 0.5625) / 2, about 0.6076.
        float halfExceedingWidth = (960f / 540f - 540f / 960f) / 2f;
        // The drag is played out on a thread, so the test waits for that thread to end with the
        // offset at about -0.6076, the wallpaper's edge.
        WallpaperHost.waitUntil("offset at the wallpaper's edge", () ->
                ReflectionHelpers.getField(host.renderer, "mSimulateSwipeThread") == null
                && Math.abs((float) ReflectionHelpers.getField(host.renderer, "mOffsetX")
                        + halfExceedingWidth) < 1e-3);
        // The background layer follows the renderer's offset exactly.
        assertEquals((float) ReflectionHelpers.getField(host.renderer, "mOffsetX"), layerOffset(host, 9), 0f);
        host.engine.onDestroy();
    }

    @Test
    public void tapClicksTheGeometryOrTextureRegionUnderIt() throws Exception {
        WallpaperHost host = started();
        SpriteBatch background = (SpriteBatch) host.layer(9).get(0);
        TextureQuad sprite = (TextureQuad) ReflectionHelpers.<List<?>>getField(background, "mGeometries").get(0);
        List<Object> clicked = new ArrayList<>();
        sprite.setOnClickListener(clicked::add);
        // The taps below expect x 10 to land in this region and x 530 to fall outside it.
        TextureRegion leftPart = new TextureQuadRegion(0, 1, 0.4f, 0).setOnClickListener(clicked::add);
        sprite.addRegionOfInterest(leftPart);

        // A tap near the left edge: only the region is recorded, not the sprite under it.
        host.engine.onCommand(WallpaperManager.COMMAND_TAP, 10, 480, 0, null, false);
        // A tap near the right edge, outside the region, clicks the sprite itself.
        host.engine.onCommand(WallpaperManager.COMMAND_TAP, 530, 480, 0, null, false);
        assertEquals(Arrays.asList(leftPart, sprite), clicked);
        host.engine.onDestroy();
    }

    @Test
    public void hidingPausesUpdatesAndScreenOffShowsARandomAnimal() throws Exception {
        WallpaperHost host = started();
        Cog cog = host.<List<Cog>>field("mCogs").get(0);
        Object updates = host.field("mUpdateThread");
        host.engine.onVisibilityChanged(false);
        // Hiding stops the updates, seen as the update thread's inner thread field becoming null.
        WallpaperHost.waitUntil("updates paused", () -> ReflectionHelpers.getField(updates, "mThread") == null);
        float rotation = ReflectionHelpers.getField(cog, "mRotation");
        // 50 ms with updates paused must leave the cog's rotation unchanged.
        Thread.sleep(50);
        assertEquals(rotation, (float) ReflectionHelpers.getField(cog, "mRotation"), 0f);
        host.engine.onVisibilityChanged(true);
        WallpaperHost.waitUntil("updates resumed", () -> rotation != (float) ReflectionHelpers.getField(cog, "mRotation"));

        // 11 s passes the 10 s wait, so a screen-off switches the animal and stamps the current
        // uptime.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        screenOff();
        long switched = host.field("mMillisOfLatestAnimalUpdate");
        assertEquals(SystemClock.uptimeMillis(), switched);
        AnimalWithExtras[] animals = host.field("mAnimals");
        assertEquals(1, visibleAnimals(animals));
        assertTrue(animals[host.<Integer>field("mCurrentAnimalIndex")].mAnimal.isVisible());

        // 5 s later the wait has not yet passed, so the stamp stays.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        screenOff();
        assertEquals(switched, (long) host.field("mMillisOfLatestAnimalUpdate"));

        // With the screen reported off and 11 s gone since the switch, hiding alone switches the
        // animal again.
        shadowOf((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        host.engine.onVisibilityChanged(false);
        assertEquals(SystemClock.uptimeMillis(), (long) host.field("mMillisOfLatestAnimalUpdate"));
        host.engine.onDestroy();
    }

    @Test
    public void updatesAnimateCogsParticlesAndAnimals() throws Exception {
        WallpaperHost host = new WallpaperHost().surface(540, 960);
        // Hidden, the test makes the update thread's calls: the first fills the layers.
        update(host, 0);
        AnimalWithExtras[] animals = host.field("mAnimals");
        // With all five shown, the checks below can read each animal from one run of updates.
        for (AnimalWithExtras animal : animals) {
            animal.setVisible(true);
        }
        Cat cat = (Cat) animals[0];
        Elephant elephant = (Elephant) animals[1];
        Horse horse = (Horse) animals[2];
        Octopus octopus = (Octopus) animals[3];
        Owl owl = (Owl) animals[4];
        ParticleSystem pipeLeak = null;
        // The last Smoke node of layer 3 is taken as the pipe leak.
        for (TransformNode node : host.layer(3)) {
            pipeLeak = node instanceof Smoke ? (Smoke) node : pipeLeak;
        }
        SparkSystem sparkSystem = host.<List<SparkSystem>>field("mSparks").get(0);
        // Power 30 makes this spark system emit in the updates below.
        sparkSystem.setSparkPower(30f);
        ParticleSystem sparks = ReflectionHelpers.getField(sparkSystem, "mSparks");
        ParticleSystem pipeSmoke = ReflectionHelpers.getField(cat, "mPipeSmoke");
        ParticleSystem exhale = ReflectionHelpers.getField(horse, "mExhale");

        // 16 ms in, each system has emitted; the pipe smoke and the exhale hold one particle each.
        update(host, 16);
        Geometry smokeParticle = particles(pipeLeak).get(0);
        Geometry spark = particles(sparks).get(0);
        assertEquals(1, particles(pipeSmoke).size());
        assertEquals(1, particles(exhale).size());

        // At 516 ms the first smoke particle is at half alpha and the spark at 100/600 (about
        // 0.1667), and the smoke has drifted off x 0.
        update(host, 500);
        assertEquals(0.5f, smokeParticle.getAlpha(), 1e-6);
        assertEquals(100f / 600f, spark.getAlpha(), 1e-6);
        assertTrue(ReflectionHelpers.<Vector3f>getField(smokeParticle, "mCenter").x != 0);
        assertTrue(ReflectionHelpers.<Boolean>getField(exhale, "mIsStarted"));

        // At 1116 ms the first smoke particle and the first spark are gone, and the exhale has
        // stopped.
        update(host, 600);
        assertFalse(particles(pipeLeak).contains(smokeParticle));
        assertFalse(particles(sparks).contains(spark));
        assertFalse(ReflectionHelpers.<Boolean>getField(exhale, "mIsStarted"));

        // Both blinks start after the longest wait; clouds and balloons drift meanwhile.
        Object cloud = ReflectionHelpers.<Object[]>getField(octopus, "mClouds")[0];
        Object balloon = ReflectionHelpers.<Object[]>getField(octopus, "mBalloons")[0];
        // The total time is now 7117 ms.
        update(host, 6001);
        assertTrue(ReflectionHelpers.<Vector2f>getField(cloud, "mPosition").x > 0);
        assertTrue(ReflectionHelpers.<Vector2f>getField(balloon, "mPosition").x > 0);
        Sprite eye = ReflectionHelpers.getField(elephant, "mEyeSprite");
        float[] owlEyeColor = ReflectionHelpers.getField(ReflectionHelpers.getField(owl, "mEyes"), "mColor");
        // At 7127 ms the elephant's eye shows frame 1 of 3.
        update(host, 10);
        assertEquals(1f / 3f, eye.getTextureCoords()[0], 1e-6);
        // At 7192 ms the eye shows frame 2, and the first entry of the owl's eye colour is 0.087.
        update(host, 65);
        assertEquals(2f / 3f, eye.getTextureCoords()[0], 1e-6);
        assertEquals(0.087f, owlEyeColor[0], 1e-6);
        // At 7292 ms the eye is back on frame 0, and the owl's colour entry reads 0.871.
        update(host, 100);
        assertEquals(0f, eye.getTextureCoords()[0], 1e-6);
        assertEquals(0.871f, owlEyeColor[0], 1e-6);

        // 7292 ms of 300 ms loops end in the second quarter: frames 1 and 3.
        Object propellar = ReflectionHelpers.getField(octopus, "mPropellar");
        // 7292 / 300 is 24 loops with 92 ms left over, about 0.31 of a loop.
        assertEquals(1f / 3f, ReflectionHelpers.<Sprite>getField(propellar, "propellar1").getTextureCoords()[0], 1e-5);
        assertEquals(1f / 3f, ReflectionHelpers.<Sprite>getField(propellar, "propellar2").getTextureCoords()[0], 1e-5);
        Cog cog = host.<List<Cog>>field("mCogs").get(0);
        // The cog turns 0.01 per ms: 0.01 * 7292 = 72.92.
        assertEquals(0.01f * 7292, (float) ReflectionHelpers.getField(cog, "mRotation"), 1e-2);

        // Past the layer's width they wrap round to its other side.
        update(host, 200000);
        update(host, 10);
        float layerWidth = ReflectionHelpers.getField(octopus, "mLayerWidth");
        assertEquals(-layerWidth, ReflectionHelpers.<Vector2f>getField(cloud, "mPosition").x, 1e-6);
        assertEquals(-layerWidth, ReflectionHelpers.<Vector2f>getField(balloon, "mPosition").x, 1e-6);
        host.engine.onDestroy();
    }

    @Test
    public void destroyEndsTheGlThreadAndReleasesEverything() throws Exception {
        WallpaperHost host = started();
        // The GL thread is kept before destroy so the test can join it afterwards.
        Thread glThread = ReflectionHelpers.getField(host.view, "mGLThread");
        Scene scene = host.scene();
        ShaderManager shaders = ShaderManager.getInstance();
        TextureManager textures = TextureManager.getInstance();
        host.engine.onDestroy();
        // Destroy waits until the thread has left its loop; it ends just after.
        glThread.join(10000);
        assertFalse(glThread.isAlive());
        // Destroy must empty the shader and texture managers' maps, mark the scene killed and drop
        // it from the host.
        assertTrue(ReflectionHelpers.<Map<?, ?>>getField(shaders, "mShaderHandles").isEmpty());
        assertTrue(ReflectionHelpers.<Map<?, ?>>getField(textures, "mTextures").isEmpty());
        assertTrue(ReflectionHelpers.<Boolean>getField(scene, "mIsKilled"));
        assertNull(host.scene());
    }

    private WallpaperHost started() throws Exception {
        return started(new WallpaperHost());
    }

    private WallpaperHost started(WallpaperHost host) throws Exception {
        // The engine is made visible first, and the surface is sized after.
        host.engine.onVisibilityChanged(true);
        host.surface(540, 960);
        // The update thread applies the loaded scene.
        WallpaperHost.waitUntil("every sprite shown", () -> {
            for (TransformNode node : host.nodes()) {
                // Particle batches are left out of the canRender check.
                if (node instanceof SpriteBatch && !(node instanceof ParticleSystem)
                        && !(boolean) ReflectionHelpers.callInstanceMethod(node, "canRender")) {
                    return false;
                }
            }
            // Besides canRender, more than 40 nodes must be in place before the host counts as
            // started.
            return host.nodes().size() > 40;
        });
        return host;
    }

    private void screenOff() {
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast to its receivers before the assertions
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void update(WallpaperHost host, long millis) {
        // The elapsed milliseconds go straight to the scene, just as the update thread passes
        // them.
        host.scene().onUpdate(millis);
    }

    private static List<Geometry> particles(ParticleSystem system) {
        // A particle system's live particles are its geometries.
        return ReflectionHelpers.getField(system, "mGeometries");
    }

    private static float layerOffset(WallpaperHost host, int layer) {
        // Each layer keeps its parallax shift in mParallaxOffset.
        return ReflectionHelpers.getField(host.layer(layer), "mParallaxOffset");
    }

    static int visibleAnimals(AnimalWithExtras[] animals) {
        int visible = 0;
        for (AnimalWithExtras animal : animals) {
            // Counts the inner animal's visibility, not the wrapper's.
            visible += animal.mAnimal.isVisible() ? 1 : 0;
        }
        return visible;
    }
}
