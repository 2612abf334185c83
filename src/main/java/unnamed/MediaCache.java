package unnamed;

import java.util.Vector;

/**
 * Per-type URL lists: 0 video, 1 image, 2 pending, 3 audio. The lists start at 9 slots and grow by
 * 9.
 */
public final class MediaCache {
	
	private Vector videos = new Vector( 9, 9 );
	private Vector images = new Vector( 9, 9 );
	private Vector audio = new Vector(9, 9);
	
	private Vector pending;
	
	public MediaCache() {}
	
	private static CacheStorage openStorage( final String uri )
	{
		final ServiceLocator serviceLocator = ServiceLocator.getInstance();
		final UtilsService obj = (UtilsService) serviceLocator.lookup(
				"UtilsIntf.class.getName()" );
		final CacheStorage cs = obj.getCacheStorage();
		// Open failures are ignored, and fetch is still attempted on the same storage.
		try {
			cs.open(uri);
		} catch (Exception ex) {
		}
		return cs;
	}

	/**
	 * Adds a media resource to the cache.
	 * @param url resource location, "res://" locations are ignored
	 * @param type list the resource is added to
	 */
	public final void add( final String url, final int type ) {
		
		if ( ( url != null ) && url.startsWith( "res://" ) ) return; 
		// Unknown types are ignored without error.
		switch ( type ) {
			case 0:
				if ( !videos.contains( url ) ) {
					videos.addElement( url );
				}
				break;
			case 1:
				if ( !images.contains( url ) ) {
					images.addElement( url );
				}
				break;
			case 2:
				// Created on first use. Unlike the other lists, it accepts duplicates.
				if ( pending == null ) {
					pending = new Vector( 6 );
				}
				pending.addElement( url );
				break;
			case 3:
				if ( !audio.contains( url ) ) {
					audio.addElement( url );
				}
				break;
		}
	}
	
	public final void remove( final Object toRemove, final int type ) {
		if ( toRemove != null ) {
			switch ( type ) {
				case 0: videos.removeElement( toRemove ); break;
				case 1: images.removeElement( toRemove ); break;
				case 2: if ( pending != null ) pending.removeElement( toRemove ); break;
				case 3: audio.removeElement( toRemove ); break;
			}
		}
	}

	public final int count() {
		final int temp = audio.size();
		return temp;
	}

	public final void load( final String url ) {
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
