package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj;

import java.util.List;

/**
 * Interface for listening to completed obj volume loading. Use this to create an object whose
 * methods are called when the associated loader object finishes doing its thing in the background.
 */
public interface ObjVolumeLoadedListener {
    void onObjVolumeLoaded(List<ObjVolumeData> volumeData);
}
