/*
 * Robolectric tests of TextureManager with images from three sources: a drawable resource, a file
 * in the app's files directory, and a URL on a local HTTP server that counts its requests. They
 * check that equal identifiers share one texture and that a download stays cached on disk across
 * managers until clearCache. They also check that a failed load answers UNABLE_TO_LOAD without
 * holding up the rest of a scene.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.GLHost;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.themes.steampunkanimal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextureManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Counts every request to /cog.png, so the tests can tell a download from a cache hit.
     */
    private final AtomicInteger mRequests = new AtomicInteger();
    private HttpServer mServer;
    private String mUrl;

    @Before
    public void serveTheCogImage() throws Exception {
        byte[] png;
        try (InputStream in = mContext.getResources().openRawResource(R.drawable.cog2)) {
            png = in.readAllBytes();
        }
        // Port 0 lets the system pick a free port, which is read back into mUrl once the server
        // has started.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /cog.png has a context; other paths such as /missing.png get the server's 404
        // answer.
        mServer.createContext("/cog.png", exchange -> {
            mRequests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the port for the next test.
        mServer.stop(0);
    }

    @Test
    public void spritesGetTexturesFromResourcesFilesAndUrls() throws Exception {
        File file = new File(mContext.getFilesDir(), "cog.png");
        try (InputStream in = mContext.getResources().openRawResource(R.drawable.cog3)) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        SpriteBatch resource = sprite(new SpriteBatch(R.drawable.cog1));
        SpriteBatch sameResource = sprite(new SpriteBatch(R.drawable.cog1));
        SpriteBatch local = sprite(new SpriteBatch(file.getPath()));
        SpriteBatch remote = sprite(new SpriteBatch(mUrl + "/cog.png"));
        // The renderer loads all four batches; each batch's texture is then read from its mTexture
        // field.
        GLHost.start(new GLHost.SceneRenderer(GLHost.scene(resource, sameResource, local, remote)));

        Texture texture = texture(resource);
        assertTrue(texture.handle > 0);
        assertArrayEquals(new int[]{160, 160}, texture.size);
        // Both batches ask for the same resource id, so the manager hands them the same Texture
        // object.
        assertSame(texture, texture(sameResource));
        assertArrayEquals(new int[]{100, 100}, texture(local).size);
        assertArrayEquals(new int[]{120, 120}, texture(remote).size);
        assertEquals(new BitmapIdentifier(mUrl + "/cog.png"), texture(remote).textureIdentifier);
        // Only one batch used the URL, and the image was downloaded once.
        assertEquals(1, mRequests.get());

        // A new manager takes the download from the cache, until the cache is cleared.
        TextureManager.setInstance(TextureManager.create(mContext, false));
        // setInstance resets the old manager and installs a fresh one. The image size comes back
        // while the request count stays at 1, so the image was read from the cache.
        assertArrayEquals(new int[]{120, 120}, load(mUrl + "/cog.png").texture.size);
        assertEquals(1, mRequests.get());
        TextureManager.clearCache(mContext);
        assertFalse(new File(mContext.getFilesDir(), "texturecache").exists());
    }

    @Test
    public void aBitmapThatCannotBeLoadedAnswersUnableToLoad() throws Exception {
        TextureManager.setInstance(TextureManager.create(mContext, false));
        // No context serves missing.png, so the load ends with a null bitmap and the manager marks
        // it failed. No job or upload remains, so needUpdate answers false.
        assertEquals(LoadStatus.UNABLE_TO_LOAD, load(mUrl + "/missing.png").loadStatus);
        assertFalse(TextureManager.getInstance().needUpdate());

        // A scene drops the job that cannot load, here rendering the missing image to a texture,
        // and the rest of it still loads.
        GLHost.SceneRenderer renderer = new GLHost.SceneRenderer();
        SpriteBatch cog = sprite(new SpriteBatch(R.drawable.cog1));
        SpriteBatch missing = sprite(new SpriteBatch(mUrl + "/missing.png"));
        // The first batch renders the batch with the missing image into a texture through the
        // renderer; the cog batch comes second.
        Scene scene = GLHost.scene(sprite(new SpriteBatch(missing, "missing", renderer)), cog);
        scene.buildScene();
        boolean loaded = false;
        // Polls continueLoad about once a millisecond, for at most 500 tries, until the scene
        // reports that it has loaded.
        for (int i = 0; i < 500 && !loaded; i++) {
            Thread.sleep(1);
            loaded = scene.continueLoad();
        }
        assertTrue(loaded);
        // The cog's texture was uploaded even though the other batch could not load.
        assertTrue(texture(cog).handle > 0);
    }

    private static SpriteBatch sprite(SpriteBatch batch) {
        batch.add(new Sprite());
        return batch;
    }

    private static Texture texture(SpriteBatch batch) {
        // Reads the batch's private texture field by reflection.
        return ReflectionHelpers.getField(batch, "mTexture");
    }

    /** Asks for the texture as a load job does, uploading as the GL thread does, until it is done. */
    private static LoadTextureResult load(String path) throws InterruptedException {
        TextureManager manager = TextureManager.getInstance();
        LoadTextureResult result = manager.getTexture(path);
        // Up to 1000 rounds of 5 ms, about 5 seconds, each uploading pending bitmaps as the GL
        // thread would. A load still in BACKGROUND_LOADING after that is returned as it is.
        for (int i = 0; i < 1000 && result.loadStatus == LoadStatus.BACKGROUND_LOADING; i++) {
            Thread.sleep(5);
            manager.updateTextures();
            result = manager.getTexture(path);
        }
        return result;
    }
}
