/*
 * Base for load jobs that build a volume; subclasses report the loaded coordinates to the listener
 * stored in mLoadedListener.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadJob;

/**
 * An implementation of a {@link LoadJob} that loads a volume (geometry) and reports it to a
 * {@link VolumeLoadedListener}.
 */
public abstract class LoadVolumeJob implements LoadJob {

    protected VolumeLoadedListener mLoadedListener;

    public void setVolumeLoadedListener(VolumeLoadedListener volumeLoadedListener) {
        mLoadedListener = volumeLoadedListener;
    }

}
