/*
 * Pairs a LoadStatus with a texture. The shown callers read texture only when the status is DONE.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;

public class LoadTextureResult {

    public final LoadStatus loadStatus;
    public final Texture texture;

    public LoadTextureResult(LoadStatus loadStatus, Texture texture) {
        this.loadStatus = loadStatus;
        this.texture = texture;
    }

}
