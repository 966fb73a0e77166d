/*
 * Spreads thumbnail URL requests over a fixed pool of MapCatalog loaders, each run on a new
 * thread. When every loader is busy, URLs wait in a queue. Queued URLs are not started on their
 * own: a caller must keep calling processNext, and each call starts at most one queued URL on the
 * first idle loader.
 */
package se.nornevan.software.trafficbuilder.controlled.download;

import java.util.ArrayDeque;
import java.util.Deque;

public class ThumbnailCache {
	private final Deque<String> pending;
	private final MapCatalog.ThumbnailListener listener;
	private final MapCatalog[] loaders;
	
    public ThumbnailCache(int size, MapCatalog.ThumbnailListener listener) {
    	this.pending = new ArrayDeque<String>();
    	
	    this.listener = listener;
	    
	    loaders = new MapCatalog[size];
	    
	    for(int i=0; i < loaders.length; i++) {
	    	loaders[i] = new MapCatalog();
	    }
    }
    
    /**
     * Requests a new thumbnail
     * @param url
     */
    public void request(String url) {
    	// The first idle loader in array order wins. With size 0 every URL is queued, and
    	// processNext never starts any of them.
    	for(int i=0; i < loaders.length; i++) {
    		if(loaders[i].isIdle()) {
    			startLoader(loaders[i], url);
    			return;
    		}
    	}
    	
    	pending.offer(url);
    }
    
    /**
     * Starts the next pending download if a loader is idle
     */
    public void processNext() {
    	if(pending.isEmpty()) return;

    	for(int i=0; i < loaders.length; i++) {
    		if(loaders[i].isIdle()) {
    			String url = pending.pop();
    			
    			startLoader(loaders[i], url);
    			return;
    		}
    	}
    }
    
    private void startLoader(MapCatalog loader, String url) {
		System.out.println("Started downloading : " + url);
    	loader.start(url, listener);
    	
    	// start must run before the thread is created so that url and listener are already set
    	// when run begins.
    	new Thread(loader).start();
    }
    
    /**
     * Clears pending downloads
     */
    public void clear() {
    	pending.clear();
    }
}
