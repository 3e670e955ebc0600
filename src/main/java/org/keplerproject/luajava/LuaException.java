package org.keplerproject.luajava;

/**
 * Exception raised by Lua operations.
 */

public final class LuaException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unwraps only one level of cause. A null e throws NullPointerException.
	 */
	public LuaException(Exception e) { 
        // wrap the cause when there is one, otherwise the exception itself
		super(e.getCause() != null ? e.getCause() : e); 
        }

	public LuaException(String s){
		super(s);
	}

}
