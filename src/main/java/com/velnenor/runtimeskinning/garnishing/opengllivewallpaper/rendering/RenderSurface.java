package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering;

/**
 * A surface that carries out the rendering and whose render mode can be controlled.
 */
public interface RenderSurface {

    /**
     * Returns the current render mode.
     *
     * @return the current render mode.
     */
    int getRenderMode();

    /**
     * Sets the current rendering mode for the view.
     *
     * @param renderMode The renderMode to be set, must be one of
     *                   GLSurfaceView.RENDERMODE_CONTINUOUSLY or GLSurfaceView.RENDERMODE_WHEN_DIRTY
     */
    void setRenderMode(int renderMode);

    /**
     * Requests that the currently set renderer render a frame.
     */
    void requestRender();

}
