/*
 * Holds one material's mesh as flat arrays built by the obj loader: xyz positions, uv texture
 * coordinates and xyz normals per triangle corner, plus the material name.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj;

/**
 * Contains some volume data loaded from an obj file.
 */
public class ObjVolumeData {
    public final float[] coords;

    public final float[] textureCoords;

    public final float[] normals;

    public final String material;

    public ObjVolumeData(float[] coords, float[] textureCoords, float[] normals, String material) {
        this.coords = coords;
        this.textureCoords = textureCoords;
        this.normals = normals;
        this.material = material;
    }
}
