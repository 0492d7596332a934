/*
 * Robolectric tests of scene features beyond plain drawing: tilt and shake sensors feeding
 * extension scenes, OBJ models split into batches per material, queued node changes, custom shapes
 * with click regions, and touch routing. The sensor tests register shadow sensors with
 * Robolectric's SensorManager shadow and resume the renderer so listeners register. They then push
 * events with chosen timestamps and values. The model and shape tests start a renderer through
 * GLHost, draw or sync, and read private fields by reflection to see which batch, shader and
 * buffer came out. Small helpers start and resume renderers, add sensors, send events and
 * transform a point by a node's matrix.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry2D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.PaintStyle;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.customshapes.Curve;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.customshapes.CustomShape;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.customshapes.Line;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.customshapes.Path;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.BumpSpriteBatch3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.CustomShapeBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.QuadBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.Material;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.ObjBatchGroup;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.BlinnPhongShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.BumpBlinnPhongShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.ShaderManager;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SolidBlinnPhongShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SolidShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.GLTouchEvent;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics.TextureShapeRegion;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.GLHost;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.ExtensionScene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.sensors.shake.ShakeSensor;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.sensors.shake.Shakeable;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.sensors.tilt.TiltAttribute;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.sensors.tilt.TiltSensor;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.sensors.tilt.Tiltable;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Quaternion;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;
import com.velnenor.themes.steampunkanimal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager is where the tests add sensors, check registered listeners and
     * deliver events.
     */
    private final SensorManager mSensors = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

    @Test
    public void tiltReachesTiltablesAndTiltAttributesFromGravityOrGyroscope() {
        // The sensor is added before the scene resumes, so on resume the tilt sensor can register
        // with it, as the listener check below expects.
        Sensor gravity = addSensor(Sensor.TYPE_GRAVITY);
        // With the size {540, 960}, the axis scales are expected to be {960/540, 1}, about {1.778,
        // 1}.
        TiltSensor tiltSensor = new TiltSensor(mContext, new int[]{540, 960});
        TiltedBatch tiltable = new TiltedBatch();
        SpriteBatch batch = new SpriteBatch(R.drawable.cog1);
        TiltAttribute attribute = new TiltAttribute(5);
        batch.addAttribute(attribute);
        // The anonymous ExtensionScene builds its content in buildScene. addSensor there ties the
        // tilt sensor to the scene, and both the Tiltable batch and the batch carrying the
        // attribute are expected to hear it.
        GLHost.SceneRenderer renderer = resumed(new ExtensionScene() {
            @Override
            public void buildScene() {
                addSensor(tiltSensor);
                add(tiltable);
                add(batch);
            }
        });
        assertTrue(shadowOf(mSensors).hasListener(tiltSensor, gravity));
        // Timestamp 0 and gravity values (1, 2, 9); the expected tilt is {-0.1, 0.2}.
        send(gravity, 0, 1, 2, 9);
        assertArrayEquals(new float[]{960f / 540f, 1}, tiltable.mScales, 1e-6f);
        assertArrayEquals(new float[]{-0.1f, 0.2f}, tiltable.mTilt, 1e-6f);
        // (2 - 5/9) / 10 is about 0.14444, so the expected offset is about {-0.1 * 1.778 *
        // 0.14444, -0.2 * 0.14444}, or {-0.02568, -0.02889}: the tilt, scaled per axis and then by
        // depthScale.
        float depthScale = (2 - 5 / 9f) / 10f;
        assertArrayEquals(new float[]{-0.1f * 960f / 540f * depthScale, -0.2f * depthScale},
                ReflectionHelpers.getField(attribute, "mOffset"), 1e-6f);

        // With a gyroscope the tilt is its rotation integrated over time.
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        // Pausing and resuming makes the tilt sensor register again now that a gyroscope exists,
        // and the assertion expects it to pick that sensor.
        renderer.onPause();
        renderer.onResume();
        assertTrue(shadowOf(mSensors).hasListener(tiltSensor, gyroscope));
        // Sensor timestamps are in nanoseconds, so these two events are 0.5 s apart. The expected
        // tilt {0.1, 0.2} equals the rates 0.2 and 0.4 each multiplied by 0.5 s.
        send(gyroscope, 1000000000L, 0.4f, 0.2f, 0);
        send(gyroscope, 1500000000L, 0.4f, 0.2f, 0);
        assertArrayEquals(new float[]{0.1f, 0.2f}, tiltable.mTilt, 1e-6f);
    }

    @Test
    public void shakeSensorTellsShakeablesOfEachShake() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        ShakeSensor shakeSensor = new ShakeSensor(mContext);
        List<Integer> shakes = new ArrayList<>();
        // A local class, so onShake can append each shake count to the test's list.
        class ShakenBatch extends SpriteBatch implements Shakeable {
            ShakenBatch() {
                super(R.drawable.cog1);
            }

            @Override
            public void onShake(float gForceIncluGravity, int shakeCount) {
                shakes.add(shakeCount);
            }
        }
        resumed(new ExtensionScene() {
            @Override
            public void buildScene() {
                addSensor(shakeSensor);
                add(new ShakenBatch());
            }
        });
        // The first reading, at 1 s, is about 1 g along the z axis and is not a shake.
        send(accelerometer, 1000000000L, 0, 0, 9.81f);
        // A sideways reading of 30 one second later counts as shake 1.
        send(accelerometer, 2000000000L, 30, 0, 9.81f);
        // Too close after the first shake to count again.
        send(accelerometer, 2200000000L, 30, 0, 9.81f);
        // A second after the first shake, a reading of 30 on y counts as shake 2. The list holds
        // each count as it was passed to onShake.
        send(accelerometer, 3000000000L, 0, 30, 9.81f);
        assertEquals(Arrays.asList(1, 2), shakes);
    }

    @Test
    public void objModelLoadsOneBatchPerMaterialAndTransforms() {
        ObjBatchGroup group = new ObjBatchGroup(mContext, "models/square.obj", "models/square.mtl");
        // Starting the renderer and drawing one frame loads the model, as the canRender checks
        // below expect.
        GLHost.SceneRenderer renderer = GLHost.start(new GLHost.SceneRenderer(GLHost.scene(group)));
        renderer.onDrawFrame(null);

        Map<String, GeometryBatch> batches = new HashMap<>();
        // The batches are keyed by material name, one batch per material.
        for (GeometryBatch batch : ReflectionHelpers.<List<GeometryBatch>>getField(group, "mBatches")) {
            batches.put(ReflectionHelpers.<Material>getField(batch, "mMaterial").name, batch);
            assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(batch, "canRender"));
        }
        assertEquals(4, batches.size());
        // The four materials map to four batch classes and shaders; assertBatch checks the exact
        // class and the shader's program handle.
        assertBatch(GeometryBatch3D.class, SolidShader.class, batches.get("plain"));
        assertBatch(GeometryBatch3D.class, SolidBlinnPhongShader.class, batches.get("lit"));
        assertBatch(SpriteBatch3D.class, BlinnPhongShader.class, batches.get("textured"));
        assertBatch(BumpSpriteBatch3D.class, BumpBlinnPhongShader.class, batches.get("bumped"));

        group.setPosition(new Vector3f(0.1f, 0, 0));
        // setScale replaces rather than multiplies, so the 0 is lost and the scale ends at 2. The
        // two 45 degree rotations about z add up to 90.
        group.setScale(0);
        group.setScale(2);
        group.rotate(45, new Vector3f(0, 0, 1));
        group.rotate(45, new Vector3f(0, 0, 1));
        // Worked through: (1, 0, 0) scaled by 2 is (2, 0, 0); turned 90 degrees about z it is (0,
        // 2, 0); moved by x 0.1 it is (0.1, 2, 0, 1).
        assertArrayEquals(new float[]{0.1f, 2, 0, 1}, transform(group, 1, 0, 0), 1e-5f);
        GeometryBatch3D plain = (GeometryBatch3D) batches.get("plain");
        plain.setScale(0);
        plain.setScale(1);
        // scale multiplies onto the set scale of 1, giving (1, 2, 1), while setRotation sets 90
        // degrees about x outright.
        plain.scale(new Vector3f(1, 2, 1));
        plain.setRotation(90, new Vector3f(1, 0, 0));
        // (0, 1, 0) becomes (0, 2, 0) after the scale and (0, 0, 2) after the turn about x.
        assertArrayEquals(new float[]{0, 0, 2, 1}, transform(plain, 0, 1, 0), 1e-5f);

        // The square spans -0.5..0.5 on each axis; moved to x 1 and doubled it spans 0..2.
        Geometry3D square = (Geometry3D) ReflectionHelpers.<List<?>>getField(plain, "mGeometries").get(0);
        // Before the move the square spans -0.5..0.5, so x 1.4 lies outside.
        assertFalse(square.isOnThis(new Vector3f(1.4f, 0.9f, 0)));
        square.setPosition(new Vector3f(1, 0, 0));
        square.scale(2);
        // Doubled about its centre, the square's y and z span -1..1, so (1.9, 0.9, -0.9) is inside
        // and x 2.1 is past the edge.
        assertTrue(square.isOnThis(new Vector3f(1.9f, 0.9f, -0.9f)));
        assertFalse(square.isOnThis(new Vector3f(2.1f, 0, 0)));

        // Once loaded, the group hands each sync on to its batches, so the buffer drawn moves too.
        square.translate(new Vector3f(0.5f, 0, 0));
        // After syncChanges, the plain batch's vertex buffer is expected to equal the square's
        // current coordinates.
        renderer.syncChanges();
        float[] drawn = new float[square.getVertexCoords().length];
        ReflectionHelpers.<FloatBuffer>getField(plain, "mVertexBuffer").get(drawn);
        assertArrayEquals(square.getVertexCoords(), drawn, 1e-5f);

        // The stored normal (0, -0.7071, 0.7071) turns away from the axis stretched, wherever the
        // square is.
        square.scale(new Vector3f(1, 2, 1));
        assertArrayEquals(new float[]{0, -0.4472136f, 0.8944272f},
                Arrays.copyOf(square.getNormalCoords(), 3), 1e-5f);
        float[] point = {2, 0, 0};
        // The angle is in degrees: 90 about z turns (2, 0, 0) in place into (0, 2, 0).
        new Quaternion(90, new Vector3f(0, 0, 1)).rotate(point);
        assertArrayEquals(new float[]{0, 2, 0}, point, 1e-5f);
    }

    @Test
    public void objFacesWithoutNormalsBeforeAnyMaterialLoadWithTheDefaultMaterial() throws Exception {
        new GLHost.SceneRenderer();
        ObjBatchGroup group = new ObjBatchGroup(mContext, "models/triangle.obj", "models/square.mtl");
        // Loading is polled up to 1000 times, 5 ms apart (about 5 s), until continueLoad reports
        // DONE.
        for (int i = 0; i < 1000 && group.continueLoad() != LoadStatus.DONE; i++) {
            Thread.sleep(5);
        }
        // applyChanges takes the loaded result into the group, so mBatches can be read.
        group.applyChanges();
        List<GeometryBatch> batches = ReflectionHelpers.getField(group, "mBatches");
        // The triangle's faces come before any material, so they fall into a single batch whose
        // material is named "Default".
        assertEquals(1, batches.size());
        assertEquals("Default", ReflectionHelpers.<Material>getField(batches.get(0), "mMaterial").name);
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(batches.get(0), "canRender"));
    }

    @Test
    public void nodesAddedThenRemovedOrMovedBeforeASyncEndUpWhereTheyWereLastPut() {
        QuadBatch removed = new QuadBatch(SolidShader.class);
        QuadBatch moved = new QuadBatch(SolidShader.class);
        Scene scene = GLHost.scene();
        scene.add(removed);
        // add, remove, add again and move are only queued until applyChanges; the layers must show
        // the last placement of each node.
        scene.remove(removed);
        scene.add(moved);
        scene.moveToDepthLayer(moved, 2);
        scene.applyChanges();
        DepthLayer[] layers = ReflectionHelpers.getField(scene, "mSceneDepthLayers");
        // The removed node ends up in no layer, which leaves the default layer empty.
        assertEquals(Collections.emptyList(), layers[Scene.DEFAULT_DEPTH]);
        // The moved node sits only in layer 2.
        assertEquals(Collections.singletonList(moved), layers[2]);
    }

    @Test
    public void customShapeDrawsItsPathWithBorderAndItsRegionTakesClicksInside() {
        Path path = new Path()
                .add(new Line(new Vector2f(0, 0), new Vector2f(1, 0)))
                .add(new Curve(new Vector2f(1, 0), new Vector2f(1, 0.55f),
                        new Vector2f(0.55f, 1), new Vector2f(0, 1)));
        // The coordinates are flat x, y pairs: the line's start and end come first, the curve's
        // end last.
        float[] coords = path.getCoordinates();
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1}, new float[]{coords[0], coords[1], coords[2],
                coords[3], coords[coords.length - 2], coords[coords.length - 1]}, 0f);
        // More than 8 and fewer than 64 floats means the whole path holds between 5 and 31 points,
        // so the curve is sampled into several points rather than one or many.
        assertTrue(coords.length > 8 && coords.length < 64);

        int[] renders = new int[1];
        // The anonymous subclass counts each onPreRender.
        CustomShapeBatch batch = new CustomShapeBatch(path) {
            @Override
            protected void onPreRender() {
                super.onPreRender();
                renders[0]++;
            }
        };
        // setBorder with a colour array, a width of 0.02 and false keeps the fill and adds a
        // border; with true it keeps only the border, as the style checks show.
        batch.setBorder(new float[]{1, 0, 0, 1}, 0.02f, false);
        CustomShape shape = new CustomShape();
        List<Object> clicks = new ArrayList<>();
        // The region is built from the same path, and its listener records each click.
        shape.addRegionOfInterest(new TextureShapeRegion(path).setOnClickListener(clicks::add));
        batch.add(shape);
        GLHost.SceneRenderer renderer = GLHost.start(new GLHost.SceneRenderer(GLHost.scene(batch)));
        renderer.onDrawFrame(null);
        assertEquals(1, renders[0]);
        assertEquals(PaintStyle.FILLED_AND_BORDERS, (int) ReflectionHelpers.getField(batch, "mStyle"));
        batch.setBorder(new float[]{1, 0, 0, 1}, 0.02f, true);
        assertEquals(PaintStyle.ONLY_BORDERS, (int) ReflectionHelpers.getField(batch, "mStyle"));

        // The quad's texture point (0.2, 0.2) is inside the shape, (0.95, 0.95) outside.
        renderer.scene.onClickEvent(new Vector2f(-0.3f, 0.3f));
        assertEquals(1, clicks.size());
        // (0.45, -0.45) gives (0.95, 0.95), beyond the curve, so no click is added.
        renderer.scene.onClickEvent(new Vector2f(0.45f, -0.45f));
        assertEquals(1, clicks.size());
    }

    @Test
    public void touchFollowsThePointerFromOneGeometryToAnother() {
        QuadBatch quads = new QuadBatch(SolidShader.class);
        Geometry2D left = new Geometry2D();
        Geometry2D right = new Geometry2D();
        List<String> events = new ArrayList<>();
        for (Geometry2D quad : new Geometry2D[]{left, right}) {
            // Two quads at x -0.25 and 0.25, each scaled by 0.4, so the pointer can pass from one
            // to the other.
            quad.setPosition(new Vector2f(quad == left ? -0.25f : 0.25f, 0));
            quad.scale(0.4f);
            quad.setOnTouchListener((geometry, event) ->
                    events.add((geometry == left ? "left " : "right ") + event.action));
            quads.add(quad);
        }
        Scene scene = GLHost.start(new GLHost.SceneRenderer(GLHost.scene(quads))).scene;
        // The action codes are MotionEvent's: 0 down, 1 up, 2 move.
        scene.onTouchEvent(new GLTouchEvent(new Vector2f(-0.25f, 0), MotionEvent.ACTION_DOWN));
        scene.onTouchEvent(new GLTouchEvent(new Vector2f(-0.2f, 0), MotionEvent.ACTION_MOVE));
        // Moving onto the right quad ends the left quad's touch with an up and starts the right
        // quad's with a down, as the expected list shows.
        scene.onTouchEvent(new GLTouchEvent(new Vector2f(0.25f, 0), MotionEvent.ACTION_MOVE));
        scene.onTouchEvent(new GLTouchEvent(new Vector2f(0.25f, 0), MotionEvent.ACTION_UP));
        // Each geometry thus sees its own full down, move, up sequence.
        assertEquals(Arrays.asList("left 0", "left 2", "left 1", "right 0", "right 2", "right 1"), events);
    }

    private static void assertBatch(Class<?> batchClass, Class<? extends Shader> shader, GeometryBatch batch) {
        // Comparing the class with assertEquals checks the exact class, so a subclass would fail.
        assertEquals(batchClass, batch.getClass());
        // The handle compared is the first entry of the program array the ShaderManager returns
        // for that shader.
        assertEquals(ShaderManager.getInstance().getShaderProgram(shader)[0],
                (int) ReflectionHelpers.getField(batch, "mProgramHandle"));
    }

    private static float[] transform(TransformNode node, float x, float y, float z) {
        float[] point = new float[4];
        // w is 1, so the node's translation applies along with its rotation and scale.
        Matrix.multiplyMV(point, 0, node.mTransformMatrix, 0, new float[]{x, y, z, 1}, 0);
        return point;
    }

    private GLHost.SceneRenderer resumed(Scene scene) {
        GLHost.SceneRenderer renderer = GLHost.start(new GLHost.SceneRenderer(scene));
        // onResume follows start; the sensor tests check listeners only after it.
        renderer.onResume();
        return renderer;
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // Adding the sensor to the shadow manager lets the code under test find a sensor of this
        // type.
        shadowOf(mSensors).addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, long timestamp, float... values) {
        // The event goes to each listener registered with the shadow manager; timestamps are in
        // nanoseconds.
        shadowOf(mSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(timestamp).setValues(values).build());
    }

    /** A batch that keeps the tilt it is told of. */
    private static class TiltedBatch extends SpriteBatch implements Tiltable {
        float[] mScales;
        float[] mTilt;

        TiltedBatch() {
            super(R.drawable.cog1);
        }

        @Override
        public void setTiltAxesScales(float[] scales) {
            // clone keeps a copy, so later writes to the passed array do not change what the test
            // reads.
            mScales = scales.clone();
        }

        @Override
        public void onTiltChanged(float[] totalTilt) {
            mTilt = totalTilt.clone();
        }
    }
}
