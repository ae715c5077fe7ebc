/*
 * Downloads a friend table in two steps. getTbl sends the code to the server, reads back a
 * download address, and passes it to saveTbl. saveTbl fetches that address into fmap.tbl in the
 * app's files directory. getTbl returns true only when both requests complete without an
 * IOException. All work runs synchronously on the calling thread.
 */
package com.weldania.android.nml;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UploadTbl {
	
	private final String ALBUM_PATH = "data/data/com.weldania.android.nml/files/";
	
	public boolean getTbl(String Code){
		
		Log.i("open", "TblCode = "+Code);
		boolean Success = false;
		String ReturnValue = "6";
		
		URL url = null;
		try {
			url = new URL(System.getProperty("nml.api", "http://api.nightmarket.example") + "/frontsite/game2_friend.do?method=game2FriendTbl&value="+Code);
			
			HttpURLConnection urlConn=(HttpURLConnection)url.openConnection();
			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(5000);
			urlConn.connect();
			
			InputStream is = urlConn.getInputStream();
			StringBuffer b = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			// The trimmed reply is used as a URL by saveTbl. Each byte is cast to a char on its
			// own, so only single-byte characters come through intact.
			ReturnValue = b.toString().trim();
			urlConn.disconnect();
			is.close();
			Log.i("open", "ReturnValue = "+ReturnValue);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return Success;
		}
		catch (IOException e) {
			e.printStackTrace();
			return Success;
		}
		
		Success = saveTbl(ReturnValue);
		
		return Success;
	}
	
	
	/**
	 * uri is the address returned by the lookup. Its 15-second timeouts are longer than the 5
	 * seconds used for the lookup.
	 */
	private boolean saveTbl(String uri){
		
		
		 File file = new File(ALBUM_PATH+"fmap.tbl");
	     File path = new File(ALBUM_PATH);
	     boolean Checked = false;
	     
	     
	     try{
	    		// The directory and an empty file are created first, and the FileOutputStream then
	    		// overwrites the file's contents.
	    		if (!path.exists()) {
					path.mkdirs();
				}

				if (!file.isFile()) {
					file.createNewFile();
				}

				URL url = new URL(uri);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setConnectTimeout(15000);
				urlConn.setReadTimeout(15000);
				BufferedInputStream in = new BufferedInputStream(urlConn.getInputStream());
				
				FileOutputStream out = new FileOutputStream(file);
				
				byte[] contents = new byte[1024];
				int bytesRead=0;
				// Copies the response in chunks of up to 1024 bytes until read returns -1 at the
				// end of the stream.
				while((bytesRead=in.read(contents))!=-1) {
					out.write(contents,0, bytesRead);
					
				}
				
				in.close();
				out.flush();
				out.close();
				Checked = true;

			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				Checked = false;
				
			} catch (IOException e) {
				e.printStackTrace();
				Checked = false;
			}
			
			return Checked;

	}

}
