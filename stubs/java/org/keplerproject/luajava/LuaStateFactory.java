// Stand-in for LuaJava (org.keplerproject.luajava): makes Lua states that run on luaj.
package org.keplerproject.luajava;

public final class LuaStateFactory {

	private LuaStateFactory() {
	}

	public static LuaState newLuaState() {
		return new LuaState();
	}
}
