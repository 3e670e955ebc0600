package org.keplerproject.luajava;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

/**
 * Handle to a Lua value (a function, a table or any other) of a LuaState.
 */
public class LuaFunction {
	/** The state the value lives in; calls hold its lock. */
	public LuaState luaState;
	final LuaValue value;

	LuaFunction(LuaState luaState, LuaValue value) {
		this.luaState = luaState;
		this.value = value;
	}

	public boolean isNil() {
		return value.isnil();
	}

	/**
	 * The field name of this table.
	 */
	public LuaFunction getField(String name) throws LuaException {
		try {
			return new LuaFunction(luaState, value.get(name));
		} catch (LuaError e) {
			throw new LuaException(e.getMessage());
		}
	}

	/**
	 * Calls the value with args and returns nres results: numbers as Double, strings, booleans,
	 * Java objects as themselves, nil as null, tables and functions as LuaFunction handles.
	 */
	public Object[] call(Object[] args, int nres) throws LuaException {
		int n = args == null ? 0 : args.length;
		LuaValue[] in = new LuaValue[n];
		for (int i = 0; i < n; i++)
			in[i] = args[i] instanceof LuaFunction ? ((LuaFunction) args[i]).value : CoerceJavaToLua.coerce(args[i]);
		Varargs out;
		try {
			out = value.invoke(LuaValue.varargsOf(in));
		} catch (LuaError e) {
			throw new LuaException(e.getMessage());
		}
		Object[] ret = new Object[nres];
		for (int i = 0; i < nres; i++) {
			LuaValue v = out.arg(i + 1);
			if (v.isnil())
				ret[i] = null;
			else if (v.type() == LuaValue.TBOOLEAN)
				ret[i] = Boolean.valueOf(v.toboolean());
			else if (v.type() == LuaValue.TNUMBER)
				ret[i] = Double.valueOf(v.todouble());
			else if (v.type() == LuaValue.TSTRING)
				ret[i] = v.tojstring();
			else if (v.type() == LuaValue.TUSERDATA)
				ret[i] = v.touserdata();
			else
				ret[i] = new LuaFunction(luaState, v);
		}
		return ret;
	}
}
