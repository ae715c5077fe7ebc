/*
 * Host stand-in: a GL10 for the device stand-in, as there is no GPU under Robolectric. It hands out
 * texture ids from glGenTextures, follows the bound texture and the translation of the model-view
 * matrix stack, and records each draw and each deleted texture.
 */
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLRecorder implements InvocationHandler {
	public final List<String> draws = new ArrayList<String>();
	public final List<Integer> deleted = new ArrayList<Integer>();
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);

	private int nextTexture = 1;
	private int bound;
	private float[] matrix = new float[2];
	private final LinkedList<float[]> matrixStack = new LinkedList<float[]>();

	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("glGenTextures") || name.equals("glDeleteTextures")) {
			int[] ids = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				if (name.equals("glGenTextures")) {
					ids[(Integer) args[2] + i] = nextTexture++;
				} else {
					deleted.add(ids[(Integer) args[2] + i]);
				}
			}
		} else if (name.equals("glBindTexture")) {
			bound = (Integer) args[1];
		} else if (name.equals("glLoadIdentity")) {
			matrix = new float[2];
		} else if (name.equals("glPushMatrix")) {
			matrixStack.push(matrix.clone());
		} else if (name.equals("glPopMatrix") && !matrixStack.isEmpty()) {
			matrix = matrixStack.pop();
		} else if (name.equals("glTranslatef")) {
			matrix[0] += (Float) args[0];
			matrix[1] += (Float) args[1];
		} else if (name.equals("glDrawArrays")) {
			draws.add("texture " + bound + " at (" + matrix[0] + ", " + matrix[1] + ")");
		}
		Class<?> type = method.getReturnType();
		return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
	}
}
