/*
 * Shared table of named StatsEntry values, each keeping total, count, minimum and maximum. record
 * and release are synchronized on the registry and swallow any error, such as a value that is not
 * a StatsEntry stored under the name.
 */
package unnamed;

import java.util.Hashtable;

public final class StatsRegistry extends Hashtable {
	
	private static StatsRegistry instance = new StatsRegistry();

	public StatsRegistry() {
		super();
	}
	
	public static StatsRegistry getInstance() {
		return instance;
	}

	public final synchronized void record( final String name, final long value ) {
		try {
			StatsEntry entry = (StatsEntry) super.get( name );

			if ( entry == null ) {
				entry = new StatsEntry( this );
				entry.total = value;
				entry.count = 1;
				entry.min = value;
				entry.max = value;
				
				this.put( name, entry );
			} else {
				entry.total += value;

				if ( value > entry.max ) {
					entry.max = value;
				}
				if ( value < entry.min ) {
					entry.min = value;
				}
				entry.count ++;
			}
		} catch ( Exception ex ) { }
	}
	
	public final synchronized void release(final String name,final long value){
		try {
			StatsEntry entry = (StatsEntry) super.get( name );

			if ( entry == null ) {
				return;
				
			} else {
				entry.total -= value;
				
				if ( value < entry.min ) {
					entry.min = value;
				}
				entry.count --;
			}
		} catch ( Exception ex ) { }
	}

	/**
	 * Records the amount by which value exceeds limit, only if value is at least limit.
	 */
	public final void recordIfAtLeast( final String name, final long limit, final long value ) {
		// Records only the excess: with limit 100, value 130 records 30, value 100 records 0 and
		// value 99 records nothing.
		if ( value >= limit ) {
			this.record( name, value - limit );
		}
	}

	/**
	 * Returns 0 for an unknown name, the same as a recorded minimum of 0.
	 */
	public final long getMinimum( final String name ) {
		final StatsEntry entry = (StatsEntry) super.get( name );
		
		if ( entry == null ) {
			return 0;
		}

		return entry.min;
	}
	
}
