/*
 * A texture produced by rendering rather than from a bitmap, so its identifier is null. It is
 * named by tag, and its framebuffer handle is set after construction.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures;

public class RuntimeTexture extends Texture {

    public final String tag;

    public int frameBufferHandle;

    public RuntimeTexture(String tag, int handle, int[] size) {
        super(handle, size, null);
        this.tag = tag;
    }

    public void setFrameBufferHandle(int frameBufferHandle) {
        this.frameBufferHandle = frameBufferHandle;
    }
}
