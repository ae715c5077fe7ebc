/*
 * Sends a value to the thumb upload endpoint and turns the reply into a numeric status, then
 * reports it on the main thread. Upload does its network I/O on the calling thread. Its finally
 * block parses the status and starts a thread that posts a Message to a handler bound to the main
 * looper. Status 1 starts Lua's UploadSuccess. Statuses 0 and 2 to 6 show a message from string
 * resources and start UploadFail. Other numbers do nothing.
 */
package com.weldania.android.nml;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ThumbUpload {
     
	
	private int rv;
	private String ReturnValue;
	
	public void Upload(String value){
		
		try {
			// The value is appended to the query string as given, and the nml.api system property
			// can override the host.
			URL url = new URL(System.getProperty("nml.api", "http://api.nightmarket.example") + "/frontsite/game2_thumb_upload.do?method=game2ThumbUpload&value="+value);
			
			HttpURLConnection urlConn=(HttpURLConnection)url.openConnection();
			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(5000);
			urlConn.connect();
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStream is = urlConn.getInputStream();
				StringBuffer b = new StringBuffer();
				int ch;
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}
				ReturnValue = b.toString().trim();
				
				// A non-numeric reply, such as an empty body or text, becomes status 6. HTTP
				// errors and I/O failures also become 6, so on these paths parseInt receives a
				// digit string.
				if(!ReturnValue.matches("[0-9]+")){
					ReturnValue = "6";
				}
			}else{
				ReturnValue = "6";
			}
			urlConn.disconnect();
			
			
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ReturnValue = "6";
		} catch (IOException e) {
			e.printStackTrace();
			ReturnValue = "6";
		}finally{
			// rv is stored in a field that the new thread reads. For example, a reply of "1" gives
			// rv 1, which starts UploadSuccess.
			rv = Integer.parseInt(ReturnValue);
			Log.i("open", "rv = "+ReturnValue);
			new Thread() {
				public void run() {
					sendMsg(rv);
					super.run();
				}
			}.start();
		}
		
	}//Upload
	
	
	/**
	 * The handler is bound to the main looper, so handleMessage and its dialogs run on the UI
	 * thread whichever thread calls sendMsg.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {// 定义一个Handler，用于处理下载线程与UI间通讯
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showDialog(NmlActivity.getInstance().getString(
						R.string.wrongpassword));
				NmlActivity.getInstance().StartLua("UploadFail");
				break;
			case 1:
				NmlActivity.getInstance().StartLua("UploadSuccess");
				break;
			case 2:
				showDialog(NmlActivity.getInstance().getString(
						R.string.nosuchaccount));
				NmlActivity.getInstance().StartLua("UploadFail");
				break;
			case 3:
				showDialog(NmlActivity.getInstance().getString(
						R.string.accountnotenabled));
				NmlActivity.getInstance().StartLua("UploadFail");
				break;
			case 4:
				showDialog(NmlActivity.getInstance().getString(R.string.hasdeviceid));
				NmlActivity.getInstance().StartLua("UploadFail");
				break;
			case 5:
				showDialog(NmlActivity.getInstance().getString(
						R.string.accountclosed));
				NmlActivity.getInstance().StartLua("UploadFail");
				break;
			case 6:
				showDialog(NmlActivity.getInstance().getString(
						R.string.unableconnect));
				NmlActivity.getInstance().StartLua("UploadFail");
				break;
			

			}
		};
	};

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		
		handler.sendMessage(msg);
	}
	
	// AlertDialog 顯示訊息
		private void showDialog(String mess) {
			new AlertDialog.Builder(NmlActivity.getInstance())
					.setTitle("訊息")
					.setMessage(mess)
					.setNegativeButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {

								}
							}).show();
		}
}
