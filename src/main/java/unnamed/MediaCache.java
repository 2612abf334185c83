/*
 * Keeps URL lists by type for media resources and works with cache storage. Lists 0, 1 and 3 skip
 * URLs they already hold, while the pending list accepts duplicates and exists only after its
 * first add. evict turns a plain URL into an rms locator, then opens and fetches that locator from
 * cache storage, ignoring failures.
 */
package unnamed;

import java.util.Vector;

/**
 * Per-type URL lists: 0 home thumbnails, 1 channel list thumbnails, 2 pending, 3 channel pages. The
 * lists start at 9 slots and grow by 9.
 */
public final class MediaCache {
	
	private Vector homeThumbs = new Vector( 9, 9 );
	private Vector channelThumbs = new Vector( 9, 9 );
	private Vector channelPages = new Vector(9, 9);
	
	private Vector pending;
	
	public MediaCache() {}
	
	/**
	 * Returns the storage even when open throws, so callers may get an object whose open failed.
	 */
	private static CacheStorage openStorage( final String uri )
	{
		final ServiceLocator serviceLocator = ServiceLocator.getInstance();
		final UtilsService utils = (UtilsService) serviceLocator.lookup(
				"UtilsIntf.class.getName()" );
		final CacheStorage storage = utils.getCacheStorage();
		try {
			storage.open(uri);
		} catch (Exception ex) {
		}
		return storage;
	}

	/**
	 * Adds a media resource to the cache.
	 * @param url resource location, "res://" locations are ignored
	 * @param type list the resource is added to
	 */
	public final void add( final String url, final int type ) {
		
		// A null url passes this check and is stored like any other; types outside 0 to 3 are
		// ignored.
		if ( ( url != null ) && url.startsWith( "res://" ) ) return; 
		switch ( type ) {
			case 0:
				if ( !homeThumbs.contains( url ) ) {
					homeThumbs.addElement( url );
				}
				break;
			case 1:
				if ( !channelThumbs.contains( url ) ) {
					channelThumbs.addElement( url );
				}
				break;
			case 2:
				if ( pending == null ) {
					pending = new Vector( 6 );
				}
				pending.addElement( url );
				break;
			case 3:
				if ( !channelPages.contains( url ) ) {
					channelPages.addElement( url );
				}
				break;
		}
	}
	
	public final void remove( final Object toRemove, final int type ) {
		if ( toRemove != null ) {
			switch ( type ) {
				case 0: homeThumbs.removeElement( toRemove ); break;
				case 1: channelThumbs.removeElement( toRemove ); break;
				case 2: if ( pending != null ) pending.removeElement( toRemove ); break;
				case 3: channelPages.removeElement( toRemove ); break;
			}
		}
	}

	/**
	 * Counts only the channel pages list.
	 */
	public final int count() {
		return channelPages.size();
	}

	public final void evict( final String url ) {
		final String locator;
		if ( !url.startsWith( "rms://" ) ) {
			locator = UrlUtils.buildRmsUrl( url, 0 );
		
		} else {
			locator = url;
		}
		
		final CacheStorage cache = openStorage( locator );
		
		try {
			cache.fetch( locator );
		} catch ( Exception ex ) {
		}
	}
	
}
