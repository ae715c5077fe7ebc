/*
 * Draws a flat, single-coloured rectangle through OpenGL ES 1.x client arrays. The corner
 * positions and colours are kept in native-order direct float buffers, and Draw places the quad
 * using its transform's translation and z rotation. Create must run before Draw or SetSize,
 * because it allocates the vertex array and sets up both buffers.
 */
package com.weldania.eagl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class EaglQuad {
	private GL10 gl;
	private float [] m_Vertices;
	private float [] m_Colors;
	private FloatBuffer m_VerticeBuffer;
	private FloatBuffer m_ColorBuffer;
	private EaglTransform m_Transform;
	
	public EaglQuad (GL10 gl) {
		this.gl = gl;
	}
	
	/**
	 * Sets a default opaque red colour, and always returns true.
	 */
	public boolean Create(EaglTransform transform, int width, int height) { 
		
		this.m_Transform = transform;
		// Eight floats hold four corners with two coordinates each.
		this.m_Vertices = new float [8];
		this.SetSize(width, height);				//設置尺寸
		this.SetColors(1.0f, 0.0f, 0.0f, 1.0f);		//紅綠藍透色
		
		return true;
	}
	
	/**
	 * The model-view matrix is pushed and popped so the translation and rotation apply only to
	 * this quad.
	 */
	public void Draw() {
		this.gl.glMatrixMode(GL10.GL_MODELVIEW);
		this.gl.glPushMatrix();
		//no texture coordinates for a plain colored quad
		this.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		this.gl.glTranslatef(m_Transform.GetTranslateX(), m_Transform.GetTranslateY(), 0f); 
		// Rotation comes after translation, so the quad turns about its (0,0) corner at the
		// translated position.
		this.gl.glRotatef(m_Transform.GetRotationAngle(), 0, 0, 1);
		//point to the vertex and color arrays
		this.gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_VerticeBuffer);
		this.gl.glColorPointer(4, GL10.GL_FLOAT, 0, m_ColorBuffer);
		//draw primitives here
		this.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		//re-enable the texture coord array
		this.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		this.gl.glPopMatrix();
	}
	
	/** 設置尺寸 */
	public void SetSize(int width, int height) { 
		
		// The corners run (0,0), (w,0), (0,h), (w,h), the order a triangle strip needs. For 100×50
		// that gives 0,0,100,0,0,50,100,50.
		this.m_Vertices[0] = 0;	
		this.m_Vertices[1] = 0;		
		this.m_Vertices[2] = width;	
		this.m_Vertices[3] = 0;	
		this.m_Vertices[4] = 0;	
		this.m_Vertices[5] = height;	
		this.m_Vertices[6] = width;	
		this.m_Vertices[7] = height;
		
		//a float is 4 bytes, therefore we multiply the number of vertices with 4.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(this.m_Vertices.length*4);
		byteBuf.order(ByteOrder.nativeOrder());
		this.m_VerticeBuffer = byteBuf.asFloatBuffer();
		this.m_VerticeBuffer.put(m_Vertices);
		// The position is reset so that GL reads from the first float.
		this.m_VerticeBuffer.position(0);
	}
	   
	/** 設置顏色 */
	public void SetColors(float r, float g, float b, float a) {   
		// Sixteen floats hold one RGBA colour repeated for each of the four vertices.
		this.m_Colors = new float [16];
		this.m_Colors[0] = r;
		this.m_Colors[1] = g;
		this.m_Colors[2] = b;
		this.m_Colors[3] = a;
		this.m_Colors[4] = r;
		this.m_Colors[5] = g;
		this.m_Colors[6] = b;
		this.m_Colors[7] = a;
		this.m_Colors[8] = r;
		this.m_Colors[9] = g;
		this.m_Colors[10] = b;
		this.m_Colors[11] = a;
		this.m_Colors[12] = r;
		this.m_Colors[13] = g;
		this.m_Colors[14] = b;
		this.m_Colors[15] = a;	 
		
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(this.m_Colors.length*4);
		byteBuf.order(ByteOrder.nativeOrder());
		this.m_ColorBuffer = byteBuf.asFloatBuffer();
		this.m_ColorBuffer.put(m_Colors);
		this.m_ColorBuffer.position(0);
	}	
}
