// Stand-in for LuaJava (org.keplerproject.luajava): a Lua state whose scripts run on luaj, with the
// Lua C API's value stack (indices from 1 at the bottom, or from -1 at the top).
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
	// Lua 5.1 status codes
	private static final int LUA_ERRRUN = 2;
	private static final int LUA_ERRSYNTAX = 3;

	private final Globals globals = new Globals();
	private final List<LuaValue> stack = new ArrayList<LuaValue>();

	LuaState() {
		LoadState.install(globals);
		LuaC.install(globals);
	}

	public void openLibs() {
		// No debug library, unlike LuaJava's openLibs through luaL_openlibs, so debug is nil in
		// scripts.
		globals.load(new JseBaseLib());
		globals.load(new PackageLib());
		globals.load(new CoroutineLib());
		globals.load(new TableLib());
		globals.load(new StringLib());
		globals.load(new JseMathLib());
		globals.load(new JseIoLib());
		globals.load(new JseOsLib());
	}

	/**
	 * Runs a chunk: 0 with its results pushed, or an error code with the message pushed.
	 */
	public int LdoString(String script) {
		LuaValue chunk;
		try {
			chunk = globals.load(script, "=string");
		} catch (LuaError e) {
			stack.add(LuaValue.valueOf(e.getMessage()));
			return LUA_ERRSYNTAX;
		}
		try {
			Varargs results = chunk.invoke();
			for (int i = 1; i <= results.narg(); i++) {
				stack.add(results.arg(i));
			}
			return 0;
		} catch (LuaError e) {
			stack.add(LuaValue.valueOf(e.getMessage()));
			return LUA_ERRRUN;
		}
	}

	/** Pushes the value of a global. */
	public void getGlobal(String name) {
		stack.add(globals.get(name));
	}

	/** The string (or number as a string) at index, else null. */
	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	/** The number (or numeric string) at index truncated to an int, else 0. */
	public int toInteger(int index) {
		LuaValue number = get(index).tonumber();
		return number.isnil() ? 0 : (int) number.todouble();
	}

	/** The number of values on the stack. */
	public int getTop() {
		return stack.size();
	}

	/** Drops values above index (or pushes nils up to it). */
	public void setTop(int index) {
		int size = index >= 0 ? index : stack.size() + index + 1;
		while (stack.size() > size) {
			stack.remove(stack.size() - 1);
		}
		while (stack.size() < size) {
			stack.add(LuaValue.NIL);
		}
	}

	/** Drops n values from the top. */
	public void pop(int n) {
		setTop(-n - 1);
	}

	private LuaValue get(int index) {
		int i = index > 0 ? index - 1 : stack.size() + index;
		return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}
}
