/*
 * Stand-in for LuaJava's LuaState, which no registry serves: a small replacement that hands on to
 * luaj (org.luaj:luaj-jse). It keeps its own value stack and offers only the members that
 * LuaScriptManager calls.
 */
package org.keplerproject.luajava;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.luaj.vm2.lib.jse.LuajavaLib;

public class LuaState {
	public static final int LUA_MULTRET = -1;

	private Globals globals = new Globals();
	private final List<LuaValue> stack = new ArrayList<LuaValue>();

	/** luajava that loads classes through this class's own loader, not the system one. */
	public static class Luajava extends LuajavaLib {
		public Luajava() {
		}

		@Override
		protected Class classForName(String name) throws ClassNotFoundException {
			return Class.forName(name, true, LuaState.class.getClassLoader());
		}
	}

	public void openLibs() {
		globals = JsePlatform.standardGlobals();
		globals.load(new Luajava());
	}

	public void close() {
		stack.clear();
	}

	/** 0 when the file ran; otherwise 1, with the message pushed. */
	public int LdoFile(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				globals.load(in, "@" + path, "bt", globals).call();
			} finally {
				in.close();
			}
			return 0;
		} catch (IOException | LuaError e) {
			stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
		}
		return 1;
	}

	public int getTop() {
		return stack.size();
	}

	public void setTop(int top) {
		while (stack.size() > top) {
			stack.remove(stack.size() - 1);
		}
		while (stack.size() < top) {
			stack.add(LuaValue.NIL);
		}
	}

	public void getGlobal(String name) {
		stack.add(globals.get(name));
	}

	public void setGlobal(String name) {
		globals.set(name, stack.remove(stack.size() - 1));
	}

	public void pushNumber(double number) {
		stack.add(LuaValue.valueOf(number));
	}

	public void pushString(String str) {
		stack.add(str == null ? LuaValue.NIL : LuaValue.valueOf(str));
	}

	public void pushJavaObject(Object object) {
		stack.add(CoerceJavaToLua.coerce(object));
	}

	public boolean isFunction(int index) {
		return stack.get(index - 1).isfunction();
	}

	public boolean toBoolean(int index) {
		return stack.get(index - 1).toboolean();
	}

	public int LcheckInteger(int index) {
		return stack.get(index - 1).checkint();
	}

	public double LcheckNumber(int index) {
		return stack.get(index - 1).checkdouble();
	}

	public String LcheckString(int index) {
		return stack.get(index - 1).checkjstring();
	}

	/** Pops the function and its arguments; pushes the results, or the error message and returns 2. */
	public int pcall(int nArgs, int nResults, int errFunc) {
		int base = stack.size() - nArgs - 1;
		LuaValue function = stack.get(base);
		Varargs args = LuaValue.varargsOf(stack.subList(base + 1, stack.size()).toArray(new LuaValue[nArgs]));
		setTop(base);
		try {
			Varargs results = function.invoke(args);
			int count = nResults == LUA_MULTRET ? results.narg() : nResults;
			for (int i = 1; i <= count; i++) {
				stack.add(results.arg(i));
			}
			return 0;
		} catch (LuaError e) {
			stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return 2;
		}
	}
}
