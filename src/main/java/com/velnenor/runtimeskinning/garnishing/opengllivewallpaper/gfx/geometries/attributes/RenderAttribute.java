package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.attributes;

public interface RenderAttribute {

	/**
	 * Apply attribute to shader program
	 * 
	 * @param programHandle
	 *            the handle of the program where the attribute will be applied to.
	 */
	void apply(int programHandle);
}
