/*
 * Downloads one URL per use into a fixed 50 KB buffer on a worker thread and decodes the bytes
 * into a Pixmap. A Texture is then built from it in a runnable posted through
 * Gdx.app.postRunnable, which is where onLoaded is called. ThumbnailCache reuses a loader only
 * while isIdle returns true. start clears the flag, and it is set again only after onError or
 * after onLoaded has run.
 */
package se.nornevan.software.trafficbuilder.controlled.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import se.nornevan.software.trafficbuilder.Game;

/**
 * Asynchronously load a thumbnail from HTTP
 */
public class MapCatalog implements Runnable {
	/**
	 * Thumbnail callback
	 */
	public abstract static class ThumbnailListener {
		public void onError(String url) {}
		public void onLoaded(String url, Texture texture, Pixmap pixMap) {}
	};
	
	private String url;
	private ThumbnailListener listener;
	private final byte[] buffer;
	private boolean idle;

    /**
     * Create loader
     */
    public MapCatalog() {
	    // download stops once this buffer is full, so a response longer than 51200 bytes is cut at
	    // that length and the cut bytes still go to Pixmap.
	    this.buffer = new byte[50 * 1024];
	    
	    idle = true;
    }
    
    /**
     * Prepares downloading of given url
     * @param url
     * @param listener 
     */
    public void start(final String url, final ThumbnailListener listener) {
    	this.idle = false;
			  
	    this.url = url;
	    this.listener = listener;
    }
    
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {
			fetch();
		} catch(Exception e) {
			listener.onError(url);
			
			idle = true;
		}
	}

	private void fetch() {
		Game.onServerContact();
		int len = download(buffer, url);
		
		// Zero covers both a failed request and an empty body, since download returns 0 from its
		// catch block as well.
		if(len == 0) {
			listener.onError(url);
			
			idle = true;
			return;
		}
		
		final Pixmap pixmap = new Pixmap(buffer, 0, len);

		// prepare texture
  		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				Texture texture = new Texture(pixmap);
				
				listener.onLoaded(url, texture, pixmap);
				
				idle = true;
			}
		});
	}

	/**
	 * Downloads an url into a byte array and returns the number of bytes read
	 * @param target
	 * @param url
	 * @return
	 */
	private int download(byte[] target, String url) {
		InputStream inp = null;
		
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.setUseCaches(true);
			connection.connect();

			inp = connection.getInputStream();
			int offset = 0;
			
			// Keeps reading until the stream ends (read returns -1) or the buffer is full. A
			// single read call may return fewer bytes than asked for.
			while(offset < target.length) {
				int read = inp.read(target, offset, target.length - offset);

				if(read == -1) break;

				offset += read;
			}
			
			return offset;
		} catch(Exception e) {
			return 0;
		} finally {
			StreamUtils.closeQuietly(inp);
		}
	}
	
	/**
	 * Checks if this loader is idle and can be reused
	 * @return
	 */
	public boolean isIdle() {
		return idle;
	}
} /* ENDCLASS */
