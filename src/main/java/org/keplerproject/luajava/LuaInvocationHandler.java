package org.keplerproject.luajava;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Proxy handler that forwards each method call to the Lua field of the
 * target that has the method's name.
 */

public final class LuaInvocationHandler implements InvocationHandler {
	private LuaFunction target;
	
	/**
	 * Creates a new instance of LuaInvocationHandler
	 * 
	 * @param target the object whose fields are called for the proxied methods
	 */
	public LuaInvocationHandler(LuaFunction target) {
		this.target = target;
	}
	
	/**
	 * Looks up the field named after the method and, if it is not nil, calls
	 * it with the method parameters.
	 * 
	 * @param proxy the proxy instance
	 * @param method the method that was called
	 * @param params the method parameters
	 * @return
	 *    the first result converted to the return type for non-void methods,
	 *    <code>null</code> otherwise.
	 */
	public final Object invoke(Object proxy, Method method, Object[] params) throws LuaException {
		// The lookup and the call hold the target's state lock, so calls from different threads
		// never interleave on the state.
		synchronized( target.luaState ) {
		    String name = method.getName();
	        LuaFunction function = target.getField( name );
	        // A nil field returns null. For a primitive return type the proxy then throws
	        // NullPointerException.
	        if( ! function.isNil() ) {
	            Object result = null;
	            Class<?> returnType = method.getReturnType();
	            // Both Void.class and void.class count as no result, and the call asks for zero
	            // results.
	            if( returnType.equals( Void.class ) || returnType.equals( Void.TYPE ) ) {
	                function.call( params, 0 );
	            } else {
	                Object[] returnValues = function.call( params, 1 );
	                result = returnValues[ 0 ];
	                // Lua numbers arrive as Double and are converted to the declared return type.
	                // Other values are returned unchanged.
	                if( result != null && result instanceof Double ) {
	                    result = LuaState.convertNumber( (Double)result, returnType );
	                }
	            }
	            return result;
	        }
	        return null;
		}
	}
}
