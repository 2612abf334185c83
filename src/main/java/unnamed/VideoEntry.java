/*
 * Clip data in a Hashtable with a flags value: 1 from the no-argument constructor, 2 from the
 * other.
 */
package unnamed;

import java.util.Hashtable;

public final class VideoEntry extends Hashtable {

private int flags;
	
	public VideoEntry() {
		super();
		
		flags = 1;
	}

	public VideoEntry( final int flags ) {
		super();
		
		this.flags = 2;
	}
	
	public final int getFlags() {
		return flags;
	}

}
