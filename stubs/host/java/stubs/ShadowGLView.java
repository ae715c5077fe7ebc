/*
 * Host stand-in: a Robolectric shadow of GLSurfaceView. There is no EGL under Robolectric, so it
 * starts no GL thread; it keeps the renderer it is given for the device stand-in to call.
 */
package stubs;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLView extends ShadowGLSurfaceView {
	private GLSurfaceView.Renderer renderer;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	public GLSurfaceView.Renderer getRenderer() {
		return renderer;
	}
}
