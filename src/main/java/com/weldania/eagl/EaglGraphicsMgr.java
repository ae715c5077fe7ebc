package com.weldania.eagl;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Factory and registry for rendering objects. Every transform, quad and sprite it creates is kept
 * in a list, and textures are cached by name in one map that is shared by the image, document and
 * text loaders. The GL handle, resources, package name and context set here are handed to each
 * object when it is built, so they must be set before the matching Create or Get call.
 */
public class EaglGraphicsMgr {
	/**
	 * The transform, quad and sprite lists only grow. Nothing here removes entries, so they keep
	 * created objects reachable.
	 */
	private List<EaglTransform> m_TransformPool;
	private List<EaglQuad> m_QuadsPool;
	private List<EaglSprite> m_SpritesPool;
	private Map<String, EaglTexture> m_TexturesPool;
	private GL10 gl;
	private Resources res;
	private String packageName;
	private Context context;
	
	/**
	 * This constructor leaves gl and res null until SetGL and SetRes are called.
	 */
	public EaglGraphicsMgr() {
		this.m_TransformPool = new ArrayList<EaglTransform>();
		this.m_QuadsPool = new ArrayList<EaglQuad>();
		this.m_SpritesPool = new ArrayList<EaglSprite>();
		this.m_TexturesPool = new HashMap<String, EaglTexture>();
	}
	
	public EaglGraphicsMgr(Resources res, GL10 gl) {
		this.res = res;
		this.gl = gl;
		this.m_TransformPool = new ArrayList<EaglTransform>();
		this.m_QuadsPool = new ArrayList<EaglQuad>();
		this.m_SpritesPool = new ArrayList<EaglSprite>();
		this.m_TexturesPool = new HashMap<String, EaglTexture>();
	}
	
	public void SetGL(GL10 gl) { this.gl = gl; }
	public GL10 GetGL() { return this.gl; }
	
	public void SetRes(Resources res) { this.res = res; }
	public Resources GetRes() { return this.res; }

	public void SetContext(Context context) { this.context = context; }
	public Context GetContext() { return this.context; }
	
	public void SetPackageName(String packageName) { this.packageName = packageName; }
	public String GetPackageName() { return this.packageName; }
	
	public EaglTransform CreateTransform() {
		EaglTransform transform = new EaglTransform();
		this.m_TransformPool.add(transform);
		return transform;
	}
	
	/**
	 * The quad receives the current gl value, so a later SetGL does not update quads that already
	 * exist.
	 */
	public EaglQuad CreateQuad(EaglTransform transform, int width, int height) {
		EaglQuad quad = new EaglQuad(this.gl);
		quad.Create(transform, width, height);
		this.m_QuadsPool.add(quad);
		return quad;
	}
	
	public EaglSprite CreateSprite(EaglTransform m_Transform, EaglTexture m_Texture) {
		EaglSprite sprite = new EaglSprite(this.gl);
		// The sprite is pooled before Create runs, so it stays in the pool even if Create fails.
		this.m_SpritesPool.add(sprite);
		sprite.Create(m_Transform, m_Texture);
		return sprite;
	}
	
	/** 依名稱取得材質，已建立過的從快取取出，建立失敗傳回 null */
	public EaglTexture GetTexture(String filename) {
		// The cache key is the bare name. The same name asked through GetTexture,
		// GetTextureFromDocuments or GetTextTexture returns whichever texture was cached first.
		EaglTexture texture = this.m_TexturesPool.get(filename);
		if (texture == null) {
			texture = new EaglTexture(this.gl, this.res, this.packageName);
			if (texture.Create(filename) == true) {
				this.m_TexturesPool.put(filename, texture);
			} else {
				Log.e("EaglMgr", "Texture creation failed: " + texture);
				// A failed texture is not cached, so a later call with the same name tries to
				// create it again.
				texture = null;
			}
		}
		
		return texture;
	}
	/** 從Documents底下的圖檔建立材質 */
	public EaglTexture GetTextureFromDocuments(String filename) {
		EaglTexture texture = this.m_TexturesPool.get(filename);
		if (texture == null) {
			texture = new EaglTexture(this.gl, this.res, this.packageName);
			if (texture.CreatImage(filename) == true) {
				this.m_TexturesPool.put(filename, texture);
			} else {
				Log.e("EaglMgr", "Texture creation failed: " + texture);
				texture = null;
			}
		}
		return texture;
	}
	/** 製作文字材質 */
	public EaglTexture GetTextTexture(String filename,int FontSize,int FontRed,int FontGreen,int FontBlue,int TexWidth,int TexHeight) {
		// Because lookup is by text only, the same text asked for with another size, colour or
		// texture size returns the first cached texture unchanged.
		EaglTexture texture = this.m_TexturesPool.get(filename);
		if (texture == null) {
			// Text textures get the Context instead of the package name, which SetContext must
			// supply first.
			texture = new EaglTexture(this.gl, this.res, context);
			if (texture.CreateText(filename,FontSize,FontRed,FontGreen,FontBlue,TexWidth,TexHeight) == true) {
				this.m_TexturesPool.put(filename, texture);
			} else {
				Log.e("EaglMgr", "Texture creation failed: " + texture);
				texture = null;
			}
		}
		return texture;
	}
	
	public void DeleteTextures() {
		Collection<EaglTexture> c = this.m_TexturesPool.values();
		Iterator<EaglTexture> it = c.iterator();   
		EaglTexture texture = null;
		while(it.hasNext()){
			texture = it.next();
			texture.DeleteTexture();
		}
		// Clearing after deletion makes the next Get call rebuild each texture through its loader.
		this.m_TexturesPool.clear();
	}
}
