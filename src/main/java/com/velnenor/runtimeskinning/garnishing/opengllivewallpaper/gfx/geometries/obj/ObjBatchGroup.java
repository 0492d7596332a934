/*
 * Builds renderable batches for an obj model and its mtl materials by queuing two load jobs and
 * acting as the listener for both. The two results can arrive in either order. Each callback
 * stores its half and calls tryToAddGeometry, which only proceeds once both are present. For every
 * loaded volume, the material is looked up by its usemtl name. addGeometry then chooses the batch
 * type, shader class and geometry type from the material's illumination mode, texture and bump
 * texture, and adds the batch to this group.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj;

import android.content.Context;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.TextureGeometry3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.BatchGroup;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.BumpSpriteBatch3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.GeometryBatch3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.BlinnPhongShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.BumpBlinnPhongShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SolidBlinnPhongShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SolidShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SpriteShader;

import java.util.List;
import java.util.Map;

/**
 * An extension to BatchGroup which loads obj/mtl files and creates the necessary individual
 * geometries.
 */
public class ObjBatchGroup extends BatchGroup implements ObjVolumeLoadedListener,
        MaterialLoadedListener {

    /**
     * Null until the obj job reports. Together with mMaterials it forms the readiness check.
     */
    private List<ObjVolumeData> mVolumeData;

    private Map<String, Material> mMaterials;

    /**
     * Both jobs go into the inherited job list, and this object receives both completion
     * callbacks.
     */
    public ObjBatchGroup(Context context, String objFilename, String mtlFilename) {
        mLoadJobs.add(new LoadObjJob(context, objFilename, this));
        mLoadJobs.add(new LoadMtlJob(context, mtlFilename, this));
    }

    @Override
    public void onObjVolumeLoaded(List<ObjVolumeData> objVolumeData) {
        mVolumeData = objVolumeData;
        tryToAddGeometry();
    }

    @Override
    public void onMaterialLoaded(Map<String, Material> materials) {
        mMaterials = materials;
        tryToAddGeometry();
    }

    /**
     * Does nothing on the first callback; the second callback, whichever it is, builds all
     * geometry.
     */
    private void tryToAddGeometry() {
        if (mVolumeData != null && mMaterials != null) {
            for (ObjVolumeData volumeData : mVolumeData) {
                // The material is found by the name the obj parser took from usemtl, or "Default".
                addGeometry(volumeData, mMaterials.get(volumeData.material));
            }
        }
    }

    private void addGeometry(ObjVolumeData volumeData, Material material) {
        GeometryBatch batch;
        Geometry geometry;
        // ILLUM_NONE picks the non-Blinn-Phong shaders. Modes 1 and 2, and any other value, share
        // the Blinn-Phong branch.
        switch (material.illumMode) {
            case Material.ILLUM_NONE:
                if (material.textureResId == Material.NO_TEXTURE) {
                    batch = new GeometryBatch3D(SolidShader.class, volumeData, material);
                    geometry = new Geometry3D();
                } else {
                    batch = new SpriteBatch3D(SpriteShader.class, volumeData, material);
                    geometry = new TextureGeometry3D();
                }
                break;
            case Material.ILLUM_AMBIENT_DIFFUSE:
            case Material.ILLUM_AMBIENT_DIFFUSE_SPECULAR:
            default:
                if (material.textureResId == Material.NO_TEXTURE) {
                    if (material.bumpTextureResId == Material.NO_TEXTURE) {
                        batch = new GeometryBatch3D(SolidBlinnPhongShader.class, volumeData,
                                material);
                        geometry = new Geometry3D();
                    } else {
                        // A bump texture without a base texture still gets a sprite batch and
                        // textured geometry, paired with the solid Blinn-Phong shader.
                        batch = new SpriteBatch3D(SolidBlinnPhongShader.class, volumeData, material);
                        geometry = new TextureGeometry3D();
                    }
                } else {
                    if (material.bumpTextureResId == Material.NO_TEXTURE) {
                        batch = new SpriteBatch3D(BlinnPhongShader.class, volumeData, material);
                        geometry = new TextureGeometry3D();
                    } else {
                        // Only a material with both a texture and a bump texture gets the bump
                        // batch and bump shader.
                        batch = new BumpSpriteBatch3D(BumpBlinnPhongShader.class, volumeData,
                                material);
                        geometry = new TextureGeometry3D();
                    }

                }
        }
        // Each volume gets its own batch holding a single geometry, and that batch joins this
        // group.
        batch.add(geometry);
        add(batch);
    }
}
