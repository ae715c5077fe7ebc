/*
 * Holds one animation's frame textures, a per-frame duration and the highest frame index.
 */
package com.weldania.eagl;

import java.util.ArrayList;
import java.util.List;

public class AnimationData {
	public List<EaglTexture> animationTextures = new ArrayList<EaglTexture>();  //動畫的每一張圖
	public float frameDuration = 0;
	public int maxFrameIndex = 0;
}
