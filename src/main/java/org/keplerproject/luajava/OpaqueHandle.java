package org.keplerproject.luajava;

/**
 * Handle to an opaque value. Two handles are equal when they are of exactly
 * this class and report the same address.
 */
public class OpaqueHandle {
    
    private long address;
    
    OpaqueHandle() {}
    
    /**
     * This always returns 0, so any two handles of exactly this class compare equal.
     */
    protected final long getAddress() {
        return 0L;
    }
    
    @Override
    public final boolean equals( Object other ) {
        boolean result = false;
        if( other != null ) {
            if( other == this ) {
                result = true;
            } else if( OpaqueHandle.class == other.getClass() ) {
                result = getAddress() == ((OpaqueHandle)other).getAddress();
            }
        }
        return result;
    }
    
    @Override
    public int hashCode() {
        long address = getAddress();
        return (int)(address ^ (address >>> 32));
    }

}
