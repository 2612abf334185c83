/*
 * Holds two shared, writable buffer sizes: 12000 by default and a 16000 maximum.
 */
package unnamed;

public final class Buffers {
	
	public static int bufferSize = 12000;
	public static int maxBufferSize = 16000;
	
	public Buffers() {}

}
