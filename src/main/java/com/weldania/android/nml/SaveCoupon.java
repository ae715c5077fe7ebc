/*
 * Downloads an image from a URL inside the constructor and writes it to the given file as a PNG.
 * The outcome is reported through the activity by starting the Lua function SavedToAlbum or
 * FailSaved. The work runs on the calling thread with 5-second connect and read timeouts.
 */
package com.weldania.android.nml;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SaveCoupon {
	
	public SaveCoupon(String uri,File file){
		
		URL url=null;
		Bitmap bm;
		try{

		url=new URL(uri);
		HttpURLConnection urlConn=(HttpURLConnection)url.openConnection();
		urlConn.setConnectTimeout(5000);
		urlConn.setReadTimeout(5000);
		// decodeStream returns null when the data cannot be decoded as an image, and saveFile
		// handles that case.
		bm = BitmapFactory.decodeStream(urlConn.getInputStream());
		urlConn.disconnect();
		saveFile(bm,file);
		}catch(MalformedURLException e){
			e.printStackTrace();
			NmlActivity.getInstance().StartLua("FailSaved");
		}
		catch (IOException e) {
			e.printStackTrace();
			NmlActivity.getInstance().StartLua("FailSaved");
		}
	}
	
	private void saveFile(Bitmap bm,File file){
	
		BufferedOutputStream bos;
		
		try {
			
			
			// Opening the stream creates or truncates the file before the bitmap is checked, so a
			// null bitmap leads to deleting that empty file.
			bos = new BufferedOutputStream (new FileOutputStream(file));
			if(bm!= null){
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
				NmlActivity.getInstance().StartLua("SavedToAlbum");
			}else{
				file.delete();
				NmlActivity.getInstance().StartLua("FailSaved");
			}
			
			bos.flush();
			bos.close();

			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			NmlActivity.getInstance().StartLua("FailSaved");
		} catch (IOException e) {
			e.printStackTrace();
			NmlActivity.getInstance().StartLua("FailSaved");
		}
		
	}
	
	
}
