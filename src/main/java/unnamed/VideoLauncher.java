/*
 * Starts playback of a clip and queues the rest of its list. The constructor records the launch in
 * StreamController's static fields and starts the stream service when PermissionScreen can be
 * skipped. For mode 1 only, it then runs playNextVideo. That method pauses downloads and stops any
 * stream, requests the clip, queues the other region-allowed entries and then asks ContentService
 * for stream info.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class VideoLauncher
{
	private AppMain app;
	
	private VideoEntry currentVideo;
	private VideoList videoList;	 

	private int mode;
	private int duration;
	
	public VideoLauncher() {}
	
	public VideoLauncher(final VideoEntry video,final int duration, final AppMain app, final VideoList videoList, final int mode )
	{
		this.app = app;
		this.currentVideo = video;
		this.duration = duration;
		this.videoList = videoList;
		this.mode = mode;
		
    	// These shared static fields are overwritten by every launch.
    	StreamController.lastClip = currentVideo;
    	StreamController.lastDuration = duration;
    	StreamController.lastClipList = videoList;
    	StreamController.lastMode = mode;
    	
		PermissionScreen permissionScreen = new PermissionScreen();
    	
		if(permissionScreen.canSkip()) {
			ContentService.getInstance();
			ContentService.startStream();
		}
		
		switch( mode ) {		
            case 1: {
                playNextVideo();			
			}
		}
	}
	
	private final void playNextVideo()
	{
		// Stop an active stream request, if any, so the new play request doesn't return immediately.
		try {
    	app.getStreamController().pauseDownloads();
    		app.getContentService().stopStream();
    	}
    	catch ( Exception ex ) { }
		
		
		try {
			playVideo( currentVideo, duration );
		} catch ( Exception ex ) {
		}
		
		// Queue the remaining allowed videos, starting after the current index and wrapping around
        final Vector dataSet = videoList.getItems();
        
        // Visits size - 1 positions, starting after StreamController's current index and wrapping
        // past the end: size 5 with index 2 visits 3, 4, 0 and 1. Lists of 0 or 1 items queue
        // nothing.
        int size = dataSet.size();
        int seekPosition = app.getStreamController().getCurrentIndex() + 1;

        if( seekPosition >= size ) seekPosition = 0;
        int count = 0;
        final int lastIndex = size - 1;
        while( count < lastIndex ) {
            if( seekPosition == size ) {
                seekPosition = 0;
            }
            final Hashtable nextItem = (Hashtable) dataSet.elementAt( seekPosition);
            if ( ClipPresenter.isAllowedInRegion(nextItem) && nextItem instanceof VideoEntry ) {
                // Failures are swallowed per entry, so one bad entry does not stop the queue;
                // entries that are not VideoEntry are skipped.
                try {
                	playVideo( (VideoEntry) nextItem, 0);
                } catch ( final Exception ex ) {
                }
            }
            count++;
            seekPosition++;
        }
        
        try {
		app.getContentService().getStreamInfo();
		} catch ( Exception ex ) {
		}
	}
	
	private void playVideo(final VideoEntry videoEntry, final int duration)
	{
		if(videoEntry.containsKey("offline")) videoEntry.remove("offline");
		
		app.getContentService().startStreamRequest( videoEntry, duration );
	}
	
	/**
	 * Rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
	 */
	public static long roundToLong(double d) {
		return (long) Math.floor(d + 0.5d);
	}
}
