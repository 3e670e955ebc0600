package org.keplerproject.luajava;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the {@link org.keplerproject.luajava.LuaState} instances by index.
 */
public final class LuaStateRegistry {

    private LuaStateRegistry() {
        // prevent instantiation
    }
    
    /**
     * The index of a state is its identifier, and null entries are free slots. Every method
     * synchronizes on the class.
     */
    private static final List<LuaState> states = new ArrayList<LuaState>();
    
    /**
     * Finds the first empty slot in the state list.
     * 
     * @return index of the first null entry, or the list size if there is none
     */
    private static synchronized int findFreeIndex() {
        int index = 0;
        while( index < states.size() ) { 
            if( states.get( index ) == null ) {
                break;
            } else {
                index++;
            }
        }
        return index;
    }

    /**
     * Returns the index of the given state, storing it in a free slot if it is not listed yet.
     * 
     * @param state_to_find state to look up
     * @return index
     */
    public static synchronized int register(LuaState state_to_find) {
        // first search state in list
        for( int i = 0; i < states.size(); i++ ) {
            LuaState state = states.get( i );
            // state already registered
            if( state != null && state.getPointer() == state_to_find.getPointer() ) {
                return i;
            }
        }
        int index = findFreeIndex();
        if( index == states.size() ) {
            states.add( state_to_find );
        } else {
            states.set( index, state_to_find );
        }
        return index;
    }

    /**
     * Creates a new LuaState for a free index and stores it in the list.
     * 
     * @return new LuaState
     */
    public static synchronized LuaState create() {
        // The state is given its own index so that it knows its slot in the list.
        int index = findFreeIndex();
        LuaState state = new LuaState( index );
        if( index == states.size() ) {
            states.add( state );
        } else {
            states.set( index, state );
        }
        return state;
    }
    
    /**
     * @param index index of the state
     */
    public static synchronized LuaState get(int index) {
        // Returns null for a reserved or freed slot and throws IndexOutOfBoundsException outside
        // the list.
        return states.get( index );
    }

    /**
     * Inserts an empty entry at the given position.
     * 
     * @param index position
     */
    public static synchronized void reserve(int index) {
        // Inserting shifts every entry at or after index up by one. The index may be at most the
        // list size.
        states.add( index, null );
    }
    
}
