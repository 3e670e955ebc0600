package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import org.ixnefen.luajava.LuaException;
import org.ixnefen.luajava.LuaFunction;
import org.ixnefen.luajava.LuaInvocationHandler;
import org.ixnefen.luajava.LuaState;
import org.ixnefen.luajava.LuaStateRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's examples of the library parts, run as written there. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

	public interface Calc {
		int add(int a, int b);

		String greet(String who);

		void unknown();
	}

	@Test
	public void aLuaTableServesAJavaInterface() throws Exception {
		LuaState L = LuaStateRegistry.create();
		LuaFunction load = L.getLuaFunction(LuaState.LUA_GLOBALSINDEX).getField("load");
		LuaFunction chunk = (LuaFunction) load.call(new Object[] {
				"return { add = function(a, b) return a + b end, greet = function(w) return '你好，' .. w end }" }, 1)[0];
		LuaFunction calc = (LuaFunction) chunk.call(null, 1)[0];
		Calc c = (Calc) Proxy.newProxyInstance(Calc.class.getClassLoader(), new Class<?>[] { Calc.class },
				new LuaInvocationHandler(calc));

		assertEquals(5, c.add(2, 3));
		assertEquals("你好，张伟", c.greet("张伟"));
		c.unknown(); // no such field in the table: nothing is called
		// the registry keeps the state under the index it was created with
		int i = LuaStateRegistry.register(L);
		assertSame(L, LuaStateRegistry.get(i));
		assertEquals(i, LuaStateRegistry.register(LuaStateRegistry.get(i)));
	}

	@Test
	public void aLuaErrorReachesJavaAsALuaException() throws Exception {
		LuaState L = LuaStateRegistry.create();
		LuaFunction error = L.getLuaFunction(LuaState.LUA_GLOBALSINDEX).getField("error");
		try {
			error.call(new Object[] { "出错了" }, 0);
			fail();
		} catch (LuaException e) {
			assertEquals("出错了", e.getMessage());
		}
	}
}
