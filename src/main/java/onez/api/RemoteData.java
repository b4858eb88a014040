/*
 * Downloads a URL on a background thread and reports to a Handler: what 1 carries progress, loaded
 * and total for each chunk read, what 2 carries the whole body as bytes, and what 3 carries an
 * HTTP code and message, or no data when an exception is thrown. Each load() picks a new random
 * token in rndint, and the worker keeps its own copy. When the token changes, the worker stops
 * reading and discards its result, so cancel() or a newer load() silences an older download. One
 * redirect named in the Location header is followed by hand.
 */
package onez.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RemoteData {

	private URL url;
	/**
	 * Volatile so the worker thread sees token changes made by cancel() or load() on other
	 * threads.
	 */
	private volatile int rndint;
	private String weburl; 
	private Thread downLoadThread;
	public Handler mHandler;
	/**
	 * Runs on downLoadThread and reads weburl and mHandler as load() last set them on this
	 * instance.
	 */
	private Runnable download=new Runnable() {		
		@Override
		public void run() {
			try {
				ClientContext context=ClientContext.createClientContext();				
				if (weburl.indexOf("nocache=1")!=-1) {
					useCache=false;	 		 	
				}
				if (useCache) {
					Object cacheUrlData= context.getBusinessData(weburl);
					if (cacheUrlData!=null) {
						Bundle data = new Bundle();
						data.putByteArray("data", (byte [])cacheUrlData);
			 			Message msg = new Message();
				        msg.what = 2;
			 			msg.setData(data);
				        mHandler.sendMessage(msg);
					}
				}
				Onez.Log(weburl);
				url = new URL(weburl);
				HttpURLConnection.setFollowRedirects(true);    
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-agent",Onez.userAgent);
				conn.connect();				
				// Only one Location hop is followed; the second connection's response is used as
				// it is.
				String location = conn.getHeaderField("Location");
				if (location != null) {
				       System.out.print(location + "\n");   
				       url = new URL(location);
				       conn = (HttpURLConnection) url.openConnection();
				       conn.connect();
				 };
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();	 
					ByteArrayOutputStream tmpout=new ByteArrayOutputStream();
					Log.d("RemoteData", "Length: " + length + ", Status: "
							+ conn.getResponseCode() + " "
							+ conn.getResponseMessage());				
					int numread;
					int count=0;
					byte buf[] = new byte[1024];								 							
					// Token for this download, compared after every chunk and again before
					// delivery and caching.
					int curint=rndint;
					while ( (numread = is.read(buf)) > 0 ) {
						count+=numread;
						if (mHandler!=null) {
							Bundle data = new Bundle();
							// Progress is count divided by the Content-Length, times 100,
							// truncated: 512 of 2048 bytes gives 25.
							data.putInt("progress", (int)((count/(float)length)*100));
							data.putInt("loaded", count);
							data.putInt("total", length);
				 			Message msg = new Message();
					        msg.what = 1;
				 			msg.setData(data);
					        mHandler.sendMessage(msg);
						 }
						tmpout.write(buf, 0, numread);
						// stop reading once cancel() or a new load() has changed rndint
						if (curint!=rndint) break;
					}
					// cancel() sets rndint to 0 and a newer load() changes it; either way the
					// bytes read so far are not delivered.
					if (mHandler!=null && curint==rndint) {
						Bundle data = new Bundle();
						data.putByteArray("data", tmpout.toByteArray());
			 			Message msg = new Message();
				        msg.what = 2;
			 			msg.setData(data);
				        mHandler.sendMessage(msg);
					 }
					if (useCache && curint==rndint) {
						context.addBusinessData(weburl, tmpout.toByteArray());
					}
					url=null; 
					is.close();
					tmpout.close();					
				} else {
					if (mHandler!=null) {
						Bundle data = new Bundle();
						data.putInt("code", conn.getResponseCode());
						data.putString("message", conn.getResponseMessage());
			 			Message msg = new Message();
				        msg.what = 3;
			 			msg.setData(data);
					    mHandler.sendMessage(msg);
					 }		
				};
			} catch (MalformedURLException e) {
				// The exception paths send what 3 with an empty Bundle, unlike the HTTP-error
				// branch, which fills in code and message.
				mHandler.sendEmptyMessage(3);
				Onez.Log(e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				mHandler.sendEmptyMessage(3);
				Onez.Log(e.getMessage());
				e.printStackTrace();
			}			
		}

	};
	private boolean useCache=false; 
	public void cancel() {
		rndint = 0;
	}
	public void load(String weburl, Handler handler) {
	    // New token for this download; a worker still running from an earlier load sees the change
	    // and stops delivering.
	    rndint = (int) (Math.random() * 100000000);
	    mHandler=handler;
	    this.weburl=weburl;
	    downLoadThread=new Thread(download);
	    downLoadThread.start();   
	}
}
