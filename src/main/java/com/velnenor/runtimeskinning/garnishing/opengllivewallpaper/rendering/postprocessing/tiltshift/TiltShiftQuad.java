/*
 * Uses TiltShiftShader with no uniforms of its own beyond the base texture setup.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing.tiltshift;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing.FrameBufferQuad;

public class TiltShiftQuad extends FrameBufferQuad {

    public TiltShiftQuad() {
        super(TiltShiftShader.class);
    }
}
