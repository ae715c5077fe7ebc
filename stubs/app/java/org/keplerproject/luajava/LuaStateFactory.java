/*
 * Stand-in for LuaJava's LuaStateFactory, which no registry serves: it makes a LuaState of the
 * luaj-backed replacement beside it.
 */
package org.keplerproject.luajava;

public class LuaStateFactory {
	public static LuaState newLuaState() {
		return new LuaState();
	}
}
