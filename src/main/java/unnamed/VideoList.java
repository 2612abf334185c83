/*
 * Hashtable of list fields plus an ordered Vector of clip tables, compared by its "id" field.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class VideoList extends Hashtable {

	private Vector items;
	
	public VideoList() {
		super();
		
		items = new Vector();
	}
	
	public final Vector getItems() {
		return items;
	}
	
	public final void addItem( final Hashtable item ) {
		items.addElement( item );
	}
	
	/**
	 * Compares "id" values as text. A missing id reads as "null", so two lists without ids match.
	 * A non-VideoList argument makes the cast throw, and the caught error falls back to Hashtable
	 * equality.
	 */
	public final boolean equals( final Object o ) {
		String idThis = "";
		String idOther = "";

		try
		{
			idThis += get ( "id" );
			idOther += ( (VideoList) o ).get ( "id" );

			return ( idThis != null && idOther != null && idThis.equals(idOther) );
	
		}
		catch ( final Exception e )	{}
		
		return super.equals ( o );
	}

	/**
	 * Follows equals: lists with the same "id" text have the same hash code.
	 */
	public final int hashCode() {
		return ( "" + get ( "id" ) ).hashCode();
	}

}
