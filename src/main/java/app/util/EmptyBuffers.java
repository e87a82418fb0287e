/*
 * Creates a new, empty, zero-capacity heap ByteBuffer on each call.
 */
package app.util;

import java.nio.ByteBuffer;

public class EmptyBuffers {
    public static ByteBuffer allocateEmpty() {
        ByteBuffer empty = ByteBuffer.allocate(0);
        return empty;
    }

}
