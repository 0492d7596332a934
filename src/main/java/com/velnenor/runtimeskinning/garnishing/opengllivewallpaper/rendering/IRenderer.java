/*
 * Lets other code ask for a redraw, change how often frames are drawn, and render a geometry batch
 * into a texture.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.Texture;

public interface IRenderer {
    void requestRender();
    void setRenderMode(int renderMode);
    Texture renderToTexture(GeometryBatch geometryBatch, String textureId);
}
