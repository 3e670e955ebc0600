package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseMathLib;

import java.util.ArrayList;

/**
 * A Lua interpreter state. The Lua work is done by LuaJ (org.luaj:luaj-jse): the state owns a
 * LuaJ globals table with the base, package, table, string and math libraries and the compiler.
 * Values reach Java as LuaFunction handles, taken from the state's stack or from the globals
 * table at LUA_GLOBALSINDEX.
 */
public class LuaState {
	/** Pseudo-index of the globals table, as in the Lua C API. */
	public static final int LUA_GLOBALSINDEX = -10002;

	private static long nextPointer = 1;

	private final int index;
	private final long pointer;
	final Globals globals = new Globals();
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	/**
	 * A new state, kept by LuaStateRegistry under index.
	 */
	public LuaState(int index) {
		this.index = index;
		synchronized (LuaState.class) {
			pointer = nextPointer++;
		}
		globals.load(new JseBaseLib());
		globals.load(new PackageLib());
		globals.load(new TableLib());
		globals.load(new StringLib());
		globals.load(new JseMathLib());
		LoadState.install(globals);
		LuaC.install(globals);
	}

	/**
	 * Identity of the state: two LuaState objects with the same pointer are the same state.
	 */
	public long getPointer() {
		return pointer;
	}

	/**
	 * The value at a stack position (1 = bottom, -1 = top) or at LUA_GLOBALSINDEX.
	 */
	public LuaFunction getLuaFunction(int index) {
		if (index == LUA_GLOBALSINDEX)
			return new LuaFunction(this, globals);
		return new LuaFunction(this, stack.get(index > 0 ? index - 1 : stack.size() + index));
	}

	/**
	 * Pushes f as a Lua function: calling it runs execute(), and the number it returns is the
	 * count of results taken from the top of the stack.
	 */
	public void pushJavaFunction(final JavaFunction f) {
		stack.add(new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int n = f.execute();
				LuaValue[] out = new LuaValue[n];
				for (int i = n - 1; i >= 0; i--)
					out[i] = stack.remove(stack.size() - 1);
				return LuaValue.varargsOf(out);
			}
		});
	}

	/**
	 * Raises msg as a Lua error.
	 */
	public void error(String msg) {
		throw new LuaError(msg);
	}

	/**
	 * A Lua number (a Double) as the Java number type a method returns; Object and Number take
	 * the Double itself.
	 */
	public static Object convertNumber(Double db, Class<?> retType) throws LuaException {
		if (retType == Integer.TYPE || retType == Integer.class)
			return Integer.valueOf(db.intValue());
		if (retType == Long.TYPE || retType == Long.class)
			return Long.valueOf(db.longValue());
		if (retType == Short.TYPE || retType == Short.class)
			return Short.valueOf(db.shortValue());
		if (retType == Byte.TYPE || retType == Byte.class)
			return Byte.valueOf(db.byteValue());
		if (retType == Float.TYPE || retType == Float.class)
			return Float.valueOf(db.floatValue());
		if (retType == Double.TYPE || retType.isAssignableFrom(Double.class))
			return db;
		throw new LuaException("Invalid return number type: " + retType.getName());
	}
}
