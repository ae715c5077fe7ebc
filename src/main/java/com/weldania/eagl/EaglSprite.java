/*
 * Draws one textured, tinted quad with OpenGL ES 1.x and can step its texture through named lists
 * of frames. Create or SetTexture size the quad to the texture's pixel size and fill three direct
 * float buffers: corners, texture coordinates and per-corner RGBA. Draw hands these buffers to GL
 * each frame and places the quad with the shared EaglTransform. Animations are built with
 * AddAnimationFrame, chosen with SetAnimation, then advanced by Update or UpdateFrame, which swap
 * m_Texture to the current frame. SetAnimation must succeed before Update, UpdateFrame or
 * IsCurrentAnimation is called, because they read the current animation fields.
 */
package com.weldania.eagl;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EaglSprite
{

	private GL10 gl;

	private EaglTransform m_Transform;
	private EaglTexture m_Texture;

	private int m_Width;
	private int m_Height;

	/**
	 * Java-side copies of the buffer contents, kept so that single values such as alpha or the U
	 * coordinates can be changed and the buffer rebuilt.
	 */
	private float m_Colors[];
	private float m_TexCoords[];
	private float m_Vertices[];

	private FloatBuffer m_VerticeBuffer;
	private FloatBuffer m_TexCoordBuffer;
	private FloatBuffer m_ColorBuffer;

	// ------------------Animation----------------------
	private HashMap<String, AnimationData> m_AnimationSet;
	/**
	 * Null until SetAnimation succeeds; the frame-stepping methods dereference it.
	 */
	private AnimationData m_CurrentAnimationData;
	/**
	 * Time spent on the current frame, in whatever unit the caller passes in; reset to 0 on every
	 * frame change and by SetAnimation.
	 */
	private float m_ElapsedTime = 0;
	private int m_CurrentFrameIndex = 0;
	private String m_CurrentAnimationName;

	public EaglSprite(GL10 gl)
	{
		this.gl = gl;

		m_AnimationSet = new HashMap<String, AnimationData>();
		m_Vertices = new float[8];
		m_TexCoords = new float[8];
		m_Colors = new float[16];
	}

	/**
	 * If either argument is null, it logs, changes nothing and returns false. Otherwise the quad
	 * takes the texture's pixel size, shows the whole texture and is tinted opaque white.
	 */
	public boolean Create(EaglTransform _transform, EaglTexture _texture)
	{
		boolean result = false;

		if ((_transform != null) && (_texture != null))
		{
			m_Transform = _transform;
			m_Texture = _texture;
			m_Width = m_Texture.GetWidth();
			m_Height = m_Texture.GetHeight();

			result = true;

			SetRenderSize(m_Width, m_Height);
			SetTexCoords(0.0f, 0.0f, 1.0f, 1.0f);
			SetColors(1.0f, 1.0f, 1.0f, 1.0f);

		}
		else
		{
			Log.e("EaglSprite", "create must hava transform and texture");
		}

		return result;
	}

	public void Draw()
	{

		// Push and pop keep the sprite's transform out of later draws. The calls act on vertices
		// in reverse order: scale, then rotation in degrees about Z, then translation. Because one
		// corner sits at (0,0), the quad turns and scales around that corner, not its centre.
		gl.glMatrixMode(GL10.GL_MODELVIEW); // 选择视景矩阵
		gl.glPushMatrix();
		{
			gl.glTranslatef(m_Transform.GetTranslateX(),
					m_Transform.GetTranslateY(), 0);
			gl.glRotatef(m_Transform.GetRotationAngle(), 0.0f, 0.0f, 1.0f);
			gl.glScalef(m_Transform.GetScaleX(), m_Transform.GetScaleY(), 1.0f);

			// GL reads these arrays only if the caller has enabled the vertex, texture-coordinate
			// and colour client states; nothing here enables them.
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_VerticeBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_TexCoordBuffer);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL11.GL_CLAMP_TO_EDGE);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL11.GL_CLAMP_TO_EDGE);

			gl.glColorPointer(4, GL10.GL_FLOAT, 0, m_ColorBuffer);

			// Fully opaque corners use GL_ONE as the source factor; any corner alpha below 1
			// switches to GL_SRC_ALPHA, so the colour is scaled by that alpha.
			if (isOpaque())
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			else
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			m_Texture.Bind();

			// Four vertices in zig-zag order form the two triangles that cover the quad.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
		gl.glPopMatrix();

	}

	/**
	 * Fills corners in strip order (u1,v1),(u2,v1),(u1,v2),(u2,v2), matching the vertex order of
	 * SetRenderSize; for example (0,0,0.5,1) shows the left half of the texture.
	 */
	public void SetTexCoords(float texCoordU1, float texCoordV1,
			float texCoordU2, float texCoordV2)
	{

		m_TexCoords[0] = texCoordU1;
		m_TexCoords[1] = texCoordV1;
		m_TexCoords[2] = texCoordU2;
		m_TexCoords[3] = texCoordV1;
		m_TexCoords[4] = texCoordU1;
		m_TexCoords[5] = texCoordV2;
		m_TexCoords[6] = texCoordU2;
		m_TexCoords[7] = texCoordV2;

		// A new direct buffer in native byte order is made on each call so GL can read it as
		// native memory; position(0) after put makes GL start at the first float.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(m_TexCoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		m_TexCoordBuffer = byteBuf.asFloatBuffer();
		m_TexCoordBuffer.put(m_TexCoords);
		m_TexCoordBuffer.position(0);

	}

	/**
	 * Corners in the same order as the texture coordinates: (0,0),(w,0),(0,h),(w,h). For example,
	 * 64×32 gives a quad from the origin to (64,32) before the transform.
	 */
	public void SetRenderSize(int width, int height)
	{

		m_Vertices[0] = 0;
		m_Vertices[1] = 0;
		m_Vertices[2] = width;
		m_Vertices[3] = 0;
		m_Vertices[4] = 0;
		m_Vertices[5] = height;
		m_Vertices[6] = width;
		m_Vertices[7] = height;

		ByteBuffer byteBuf = ByteBuffer.allocateDirect(m_Vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		m_VerticeBuffer = byteBuf.asFloatBuffer();
		m_VerticeBuffer.put(m_Vertices);
		m_VerticeBuffer.position(0);

	}

	/**
	 * The same RGBA goes on all four corners, so the tint is uniform; in GL's default modulate
	 * mode it is multiplied into the texture colour.
	 */
	public void SetColors(float red, float green, float blue, float alpha)
	{

		m_Colors[0] = red;
		m_Colors[1] = green;
		m_Colors[2] = blue;
		m_Colors[3] = alpha;
		m_Colors[4] = red;
		m_Colors[5] = green;
		m_Colors[6] = blue;
		m_Colors[7] = alpha;
		m_Colors[8] = red;
		m_Colors[9] = green;
		m_Colors[10] = blue;
		m_Colors[11] = alpha;
		m_Colors[12] = red;
		m_Colors[13] = green;
		m_Colors[14] = blue;
		m_Colors[15] = alpha;

		ByteBuffer byteBuf = ByteBuffer.allocateDirect(m_Colors.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		m_ColorBuffer = byteBuf.asFloatBuffer();
		m_ColorBuffer.put(m_Colors);
		m_ColorBuffer.position(0);

	}

	/**
	 * Swaps the two U values in each row, which mirrors the texture left to right and leaves V
	 * alone. For example, (0,0,1,1) becomes U order 1,0,1,0, and a second call restores it.
	 */
	public void FlipY()
	{

		float temp = m_TexCoords[0];

		m_TexCoords[0] = m_TexCoords[2];
		m_TexCoords[2] = temp;

		// Index 0 already holds the old U2 at this point, so the lower row gets the same swap as
		// the upper one.
		m_TexCoords[4] = m_TexCoords[0];
		m_TexCoords[6] = temp;

		ByteBuffer byteBuf = ByteBuffer.allocateDirect(m_TexCoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		m_TexCoordBuffer = byteBuf.asFloatBuffer();
		m_TexCoordBuffer.put(m_TexCoords);
		m_TexCoordBuffer.position(0);

	}

	/**
	 * Takes 0–255 and stores alpha/255 on every corner, so 128 gives about 0.502 and RGB is kept.
	 * Any value but 255 makes isOpaque false, and Draw then blends by source alpha.
	 */
	public void SetAlpha(int alpha)
	{

		m_Colors[3] = (float) alpha / 255;
		m_Colors[7] = (float) alpha / 255;
		m_Colors[11] = (float) alpha / 255;
		m_Colors[15] = (float) alpha / 255;

		ByteBuffer byteBuf = ByteBuffer.allocateDirect(m_Colors.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		m_ColorBuffer = byteBuf.asFloatBuffer();
		m_ColorBuffer.put(m_Colors);
		m_ColorBuffer.position(0);

	}

	// True when every vertex alpha is fully opaque
	private boolean isOpaque()
	{
		if (m_Colors[3] != 1.0f || m_Colors[7] != 1.0f || m_Colors[11] != 1.0f
				|| m_Colors[15] != 1.0f)
			return false;
		else
			return true;
	}

	/**
	 * Unlike Create it has no null check. It also resets the texture coordinates to the full
	 * texture, which undoes FlipY or a sub-rectangle, and keeps the colours.
	 */
	public void SetTexture(EaglTexture texture)
	{

		m_Texture = texture;

		m_Width = m_Texture.GetWidth();
		m_Height = m_Texture.GetHeight();

		SetRenderSize(m_Width, m_Height);
		SetTexCoords(0.0f, 0.0f, 1.0f, 1.0f);

	}

	/**
	 * Advances at most one frame per call, and only when elapsed time strictly exceeds the frame
	 * duration; any excess is dropped when elapsed time resets. For example, with duration 100 and
	 * steps of 60, the frame changes on the second call (120). After the last frame it wraps to 0,
	 * and the quad keeps its size.
	 */
	public void Update(float timeDelta)
	{

		m_ElapsedTime += timeDelta;

		// / Has the sprite spent enough time waiting on this frame?
		if (m_ElapsedTime > m_CurrentAnimationData.frameDuration)
		{
			// / Raises the sprites current frame...
			m_CurrentFrameIndex += 1;

			// / ... But if the frame is above the max frames set it to the
			// first frame
			if (m_CurrentFrameIndex >= m_CurrentAnimationData.maxFrameIndex)
			{
				m_CurrentFrameIndex = 0;
			}

			// / Set elapsed time back to zero to wait for the next frame
			m_ElapsedTime = 0;

			// / Update the texture to use
			m_Texture = m_CurrentAnimationData.animationTextures
					.get(m_CurrentFrameIndex);

		} // / if ElapsedTime > FrameDuration

	}

	/**
	 * Steps like Update, but wraps to startFrame, so earlier frames play only once. For example, 4
	 * frames with startFrame 2 play 0,1,2,3,2,3,… startFrame must be a valid frame index for the
	 * lookup.
	 */
	public void UpdateFrame(float timeDelta, int startFrame)
	{

		m_ElapsedTime += timeDelta;

		// / Has the sprite spent enough time waiting on this frame?
		if (m_ElapsedTime > m_CurrentAnimationData.frameDuration)
		{
			// / Raises the sprites current frame...
			m_CurrentFrameIndex += 1;

			// / ... But if the frame is above the max frames set it to the
			// given start frame
			if (m_CurrentFrameIndex >= m_CurrentAnimationData.maxFrameIndex)
			{
				m_CurrentFrameIndex = startFrame;
			}

			// / Set elapsed time back to zero to wait for the next frame
			m_ElapsedTime = 0;

			// / Update the texture to use
			m_Texture = m_CurrentAnimationData.animationTextures
					.get(m_CurrentFrameIndex);

		} // / if ElapsedTime > FrameDuration

	}

	/**
	 * The first frame added under a name creates the animation and sets its frame duration; for
	 * later frames the duration argument is ignored. maxFrameIndex counts the frames and serves as
	 * the exclusive wrap bound.
	 */
	public void AddAnimationFrame(String animationNameStr, EaglTexture texture,
			float duration)
	{
		AnimationData animationData = m_AnimationSet.get(animationNameStr);

		if (animationData == null)
		{
			animationData = new AnimationData();

			animationData.animationTextures.add(texture);

			animationData.maxFrameIndex = 1;

			animationData.frameDuration = duration;

			m_AnimationSet.put(animationNameStr, animationData);
		}
		else
		{
			animationData.animationTextures.add(texture);

			animationData.maxFrameIndex++;

		}
	}

	/**
	 * An unknown name returns false and keeps the current animation. A match restarts at frame 0
	 * with zero elapsed time, even if it is already current. m_Texture only moves to a frame at
	 * the next frame change.
	 */
	public boolean SetAnimation(String animationNameStr)
	{
		boolean result = false;

		AnimationData animationData = m_AnimationSet.get(animationNameStr);

		if (animationData != null)
		{
			m_CurrentAnimationData = animationData;

			m_CurrentAnimationName = animationNameStr; // 记录当前动画名字
			m_CurrentFrameIndex = 0;
			m_ElapsedTime = 0;
			result = true;
		}

		return result;
	}

	/**
	 * The name compared here is set only by a successful SetAnimation.
	 */
	public boolean IsCurrentAnimation(String animationName)
	{
		return m_CurrentAnimationName.equals(animationName);
	}

	public int GetHeight()
	{
		return m_Height;
	}

	public int GetWidth()
	{
		return m_Width;
	}
}
