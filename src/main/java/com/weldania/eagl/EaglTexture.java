/*
 * Builds OpenGL ES textures from an app drawable, a PNG in the app's files folder, or text drawn
 * through a TextView, and keeps the GL name and pixel size. All three routes end in the same
 * upload: generate a name, bind it, copy the bitmap as level 0, set linear filtering and recycle
 * the bitmap. CreateText needs the Context constructor, while Create and CreatImage need the
 * package-name one. Bind selects the texture for drawing and DeleteTexture frees it.
 */
package com.weldania.eagl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class EaglTexture
{

	private GL10 gl;
	private String packageName;
	private Context context;
	private Resources res;

	// Texture Sizes
	private int m_Width;
	private int m_Height;
	private int m_TextureId = 0;

	// 用于生成文字纹理
	public EaglTexture(GL10 gl, Resources res, Context context)
	{
		this.gl = gl;
		this.res = res;
		this.context = context;
	}

	// 在resource /res/drawable 目录下使用应用图片
	public EaglTexture(GL10 gl, Resources res, String packageName)
	{
		this.gl = gl;
		this.res = res;
		this.packageName = packageName;
	}

	/**
	 * Reduces a path to its bare lower-cased file name before the drawable lookup, so
	 * "img/Hero.png" gives "hero". A dot before the last slash is not taken as an extension, so
	 * "a.b/c" gives "c".
	 */
	public boolean Create(String fileName)
	{
		int dotIndex = fileName.lastIndexOf(".");
		int slashIndex = fileName.lastIndexOf("/");

		String pureFileName = fileName.toLowerCase();

		if (dotIndex > slashIndex && slashIndex > -1)
		{
			pureFileName = fileName.substring(slashIndex + 1, dotIndex).toLowerCase();
		}
		else if (slashIndex > -1)
		{
			pureFileName = fileName.substring(slashIndex + 1, fileName.length())
					.toLowerCase();
		}
		else if (dotIndex > -1)
		{
			pureFileName = fileName.substring(0, dotIndex).toLowerCase();
		}
		return CreateUncompressedTexture(pureFileName);
	}

	public boolean CreatImage(String fileName)
	{
		int dotIndex = fileName.lastIndexOf(".");
		int slashIndex = fileName.lastIndexOf("/");
		String pureFileName = fileName.toLowerCase();

		if (dotIndex > slashIndex && slashIndex > -1)
		{
			pureFileName = fileName.substring(slashIndex + 1, dotIndex).toLowerCase();
		}
		else if (slashIndex > -1)
		{
			pureFileName = fileName.substring(slashIndex + 1, fileName.length())
					.toLowerCase();
		}
		else if (dotIndex > -1)
		{
			pureFileName = fileName.substring(0, dotIndex).toLowerCase();
		}
		// Decodes <name>.png in the package's files folder; a failed decode gives null, and
		// CreateTextureImage then returns false.
		File file = new File("data/data/" + packageName + "/files/"
				+ pureFileName + ".png");

		Bitmap bm = BitmapFactory.decodeFile(file.toString());
		return CreateTextureImage(bm);
	}

	/**
	 * The text is laid out at the texture size, centred vertically, with its size in scaled
	 * pixels. It is drawn opaque onto a transparent ARGB_8888 bitmap, so the texture is pTexWidth
	 * × pTexHeight whatever the text length.
	 */
	public boolean CreateText(String pStr, int pFontSize, int red, int green,
			int blue, int pTexWidth, int pTexHeight)
	{
		Bitmap result;
		Canvas canvas;
		TextView tv = new TextView(context);
		// 设置布局参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				pTexWidth, pTexHeight);
		// 文字垂直居中
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(pStr);
		tv.setTextSize(pFontSize);
		tv.setTextColor(Color.argb(255, red, green, blue));

		tv.setBackgroundColor(Color.TRANSPARENT);

		result = Bitmap.createBitmap(pTexWidth, pTexHeight,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(result);
		tv.layout(0, 0, pTexWidth, pTexHeight);
		tv.draw(canvas);

		return CreateTextureImage(result);

	}

	public boolean CreateUncompressedTexture(String resourceName)
	{
		boolean result = false;

		// The name must match a drawable in packageName; if decoding gives null, nothing is
		// created and false is returned.
		Bitmap textureImage = BitmapFactory.decodeResource(res,
				res.getIdentifier(resourceName, "drawable", packageName));

		if (textureImage != null)
		{
			SetWidth(textureImage.getWidth());
			SetHeight(textureImage.getHeight());

			int[] tempTextureIds = new int[1];

			gl.glGenTextures(1, tempTextureIds, 0);
			SetTextureId(tempTextureIds[0]);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, tempTextureIds[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textureImage, 0);
			// Sets linear filters on the texture just bound. Only level 0 is uploaded, and GL's
			// default minifying filter needs mipmaps, so without this step the texture would not
			// sample.
			SetupTextureParameters();

			// The bitmap is recycled after upload, and the new texture stays bound when the method
			// returns.
			textureImage.recycle();
			result = true;
		}
		return result;
	}

	/**
	 * Recycles the bitmap on success, so callers must not use it afterwards. A null bitmap returns
	 * false with no GL calls.
	 */
	public boolean CreateTextureImage(Bitmap textureImage)
	{
		boolean result = false;

		if (textureImage != null)
		{
			SetWidth(textureImage.getWidth());
			SetHeight(textureImage.getHeight());

			int[] tempTextureIds = new int[1];

			gl.glGenTextures(1, tempTextureIds, 0);
			SetTextureId(tempTextureIds[0]);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, tempTextureIds[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textureImage, 0);
			SetupTextureParameters();

			textureImage.recycle();
			result = true;
		}
		return result;
	}

	public void Bind()
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_TextureId);
	}

	private void SetupTextureParameters()
	{
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
	}

	public int GetTextureId()
	{
		return m_TextureId;
	}

	public void SetTextureId(int textureId)
	{
		m_TextureId = textureId;
	}

	public int GetWidth()
	{
		return m_Width;
	}

	public void SetWidth(int width)
	{
		m_Width = width;
	}

	public int GetHeight()
	{
		return m_Height;
	}

	public void SetHeight(int height)
	{
		m_Height = height;
	}

	/**
	 * Id 0 means no texture, so a second call, or a call before any Create, does nothing.
	 */
	public void DeleteTexture()
	{
		if (m_TextureId != 0)
		{
			gl.glDeleteTextures(1, new int[] { m_TextureId }, 0);
			m_TextureId = 0;
		}
	}

}
