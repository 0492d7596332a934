package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.customshapes;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.TextureQuad;

/**
 * A custom shape based on a TextureQuad.
 */
public class CustomShape extends TextureQuad {

}
