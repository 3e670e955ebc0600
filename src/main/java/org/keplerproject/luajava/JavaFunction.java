package org.keplerproject.luajava;

/**
 * Base class for Java functions bound to a LuaState; subclasses implement execute.
 */
public abstract class JavaFunction {
	private LuaState state;

	/**
	 * Binds the function to the state it runs in.
	 */
	public JavaFunction(LuaState state) {
		this.state = state;
	}

	/**
	 * Gets the function at the given position of the state.
	 */
	private LuaFunction getParam(int up) {
		return state.getLuaFunction(up);
	}

	/**
	 * Body of the function, implemented by subclasses.
	 * 
	 * @return number of results
	 */
	public abstract int execute();
	
	/**
	 * Raises msg as an error on the state while holding the state's lock.
	 */
	private void throwError(String msg) {
	    // This holds the state's lock so that the push and the error run without another thread
	    // using the state in between.
	    synchronized( state ) {
            state.pushJavaFunction( this );
            state.error( msg );
        }
	}

}
