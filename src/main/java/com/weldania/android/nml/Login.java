/*
 * Drives the login prompts and the login upload. Keyboard(action) passes an action number through
 * a short-lived thread to actionHandler: 0 opens the account dialog, 1 the password dialog and 2
 * the upload. Text typed into the dialogs reaches the renderer as InputObjects taken from the
 * shared pool, while Cancel only sets the activity's loginClick flag. Logged stores the
 * credentials and then requests action 2. WriteFile posts a multipart form holding a map table
 * file and the credentials, reads the comma-separated reply, and sendMsg routes the numeric result
 * to resultHandler, which shows an error dialog for codes 0 and 2 to 5.
 */
package com.weldania.android.nml;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.helper.InputObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;

public class Login {
    /**
     * Result code as a digit string; set to "5" on failure or on a reply that is not all digits,
     * then parsed to an int in WriteFile's finally block.
     */
    private String ReturnValue;
    /**
     * Second field of a successful reply, passed to WriteDeviceId together with ID.
     */
    private String friend;
    /**
     * Last action given to Keyboard; each SetValueThread copies it when it is created.
     */
    private int keyboardAction;
    private String account;
    private String password;
    private String currentThumbNum;
    private String xp;
    private String deviceId;
    private String ID;
    private Context context;
    private OpenGLRenderer render;
    private ArrayBlockingQueue<InputObject> inputObjectPool;
    private String packageName;
    private ProgressDialog prodialog;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs Login, and the dialogs open there.
	 */
	private Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Account();
				break;
			case 1:
				Password();
				break;
			case 2:
				WriteFile();
				break;
			}
		}
	};

	/**
	 * Codes 0, 2, 3, 4 and 5 each show a dialog with the matching string resource; 1 and any other
	 * code show nothing.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
                showDialog(context.getString(R.string.wrongpassword));
                break;
			case 2:
                showDialog(context.getString(R.string.nosuchaccount));
                break;
			case 3:
                showDialog(context.getString(R.string.accountnotenabled));
                break;
			case 4:
                showDialog(context.getString(R.string.accountclosed));
                break;
			case 5:
                showDialog(context.getString(R.string.unableconnect));
                break;
			}
		}
	};
    
    /**
     * inputObjectPool supplies reusable InputObjects; the dialogs block on take() until one is
     * free.
     */
    public Login(Context context, String packageName, OpenGLRenderer render, ArrayBlockingQueue<InputObject> inputObjectPool)
    {
    	this.context = context;
    	this.packageName = packageName;
        this.render = render;
        this.inputObjectPool = inputObjectPool;
    }
    
	/**
	 * Only 0, 1 and 2 have a case in actionHandler; other values are sent but do nothing.
	 */
	public void Keyboard(int action) {
		keyboardAction = action;
		SetValueThread thread = new SetValueThread();
		Thread mThread = new Thread(thread);
		mThread.start();
	}	
	
	class SetValueThread implements Runnable {
		/**
		 * Captured when the Runnable is built, so a later Keyboard call that changes
		 * keyboardAction cannot alter an already started thread.
		 */
		private final int action = keyboardAction;

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = action;
			actionHandler.sendMessage(msg);
		}
	}
	
	private void Account()
	{
        Log.i("open","account");
		LinearLayout loginlayout = (LinearLayout) NmlActivity.getInstance().getLayoutInflater().inflate(R.layout.login, null);
		TextView logintv = (TextView) loginlayout.findViewById(R.id.logintv);
		final EditText loginet  = (EditText) loginlayout.findViewById(R.id.loginet);
		logintv.setText(R.string.account);
        new AlertDialog.Builder(context)
        .setTitle(R.string.account).setView(loginlayout)
        .setCancelable(false)
        .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
                    // take() blocks the dialog's thread until the pool has an object; an interrupt
                    // drops this input and only prints the trace.
                    InputObject input = inputObjectPool.take();
                    input.eventType = InputObject.EVENT_TYPE_CALLLUA;
                    input.action = InputObject.ACTION_ACCOUNT;
                    input.account = loginet.getText().toString();
                    render.feedInput(input);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel sends no input to the renderer; it only sets the activity's loginClick
				// flag.
				NmlActivity.getInstance().loginClick = true;
			}
		})
        .show();
	}
	
	private void Password()
	{
		LinearLayout loginlayout = (LinearLayout) NmlActivity.getInstance().getLayoutInflater().inflate(R.layout.password, null);
		TextView logintv = (TextView) loginlayout.findViewById(R.id.passwordtv);
		final EditText loginet  = (EditText) loginlayout.findViewById(R.id.passwordet);
		logintv.setText(R.string.password);
		// Masks the typed characters; apart from that and sending ACTION_PASSWORD, this dialog
		// works like Account.
		loginet.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
        new AlertDialog.Builder(context)
        .setTitle(R.string.password).setView(loginlayout)
        .setCancelable(false)
        .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
                    InputObject input = inputObjectPool.take();
                    input.eventType = InputObject.EVENT_TYPE_CALLLUA;
                    input.action = InputObject.ACTION_PASSWORD;
                    input.password = loginet.getText().toString();
                    render.feedInput(input);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NmlActivity.getInstance().loginClick = true;
			}
		})
        .show();
	}
	
	/**
	 * Stores the values WriteFile's worker thread reads, then starts the upload through the same
	 * Keyboard path, so WriteFile runs on actionHandler's thread.
	 */
	public void Logged(String account, String password, String currentThumbNum, String xp, String deviceId) {
		this.account = account;
		this.password = password;
		this.currentThumbNum = currentThumbNum;
		this.xp = xp;
		this.deviceId = deviceId;
		Keyboard(2);
	}
	
	private void WriteFile() {
		// Shown before the worker starts and dismissed in the finally block, so it closes on
		// success and on failure.
		prodialog = ProgressDialog.show(context, context.getString(R.string.login), context.getString(R.string.loginmsg), true);
		new Thread() {// 開始新的線程去執行I/O操作
			@Override
			public void run() {
				super.run();
				String FILE = "data/data/" + packageName + "/files/map.tbl";
				String mapName = "map.tbl";
				File mapCheck = new File(FILE);
				// Uploads map.tbl if it exists, otherwise lv1.tbl; if neither exists,
				// FileInputStream throws FileNotFoundException, an IOException, and the result
				// becomes 5.
				if (!(mapCheck.exists())) {
					FILE = "data/data/" + packageName + "/files/lv1.tbl";
					mapName = "lv1.tbl";
				}
				String actionUrl = System.getProperty("nml.game", "http://game-server.example") + "/frontsite/game2_memeber_login.do?method=game2MemberLogin";
				/* 產生分隔線 boundary 用來分隔不同的資料(POST來的資料) */
				String newLine = "\r\n";
				String hyphens = "--";
				String boundary = "*****";
				// Each part is written as --*****, CRLF, its header, a blank line, its content and
				// CRLF; the closing --*****-- ends the body. The parts are tblFile, account,
				// password, currentThumbNum, xp and deviceId.
				try {
					URL url = new URL(actionUrl);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					con.setConnectTimeout(10000);// 連結等待
					con.setReadTimeout(10000);// 讀取等待
					/* 允許 Input、Output，不使用 Cache */
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					/* 設定 http 的 method 為 POST */
					con.setRequestMethod("POST");
					/* 設定一些 http 的 header */
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");
					/* 設定 Content-Type，通知 server 這個 request 的主體是多份資料 */
					con.setRequestProperty("Content-Type",
							"multipart/form-data;" + "boundary=" + boundary);
					DataOutputStream ds = new DataOutputStream(
							con.getOutputStream());
					/* 寫入檔案的資料 */
					ds.writeBytes(hyphens + boundary + newLine);
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"tblFile\";" + "filename=\"" + mapName
							+ "\"" + newLine);
					ds.writeBytes(newLine);
					FileInputStream fStream = new FileInputStream(FILE);
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					/* 將檔案資料讀入 DataOutputStream 中 */
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
					}
					ds.writeBytes(newLine);
					fStream.close();
					/* 傳文字資料 */
					ds.writeBytes(hyphens + boundary + newLine);
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"account\";" + newLine);
					ds.writeBytes(newLine);
					// Account and password go out as UTF-8 bytes; the other fields use writeBytes,
					// which keeps only the low byte of each char.
					ds.write(account.getBytes("UTF-8"));
					ds.writeBytes(newLine);
					ds.writeBytes(hyphens + boundary + newLine);
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"password\";" + newLine);
					ds.writeBytes(newLine);
					ds.write(password.getBytes("UTF-8"));
					ds.writeBytes(newLine);
					ds.writeBytes(hyphens + boundary + newLine);
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"currentThumbNum\";" + newLine);
					ds.writeBytes(newLine);
					ds.writeBytes(currentThumbNum);
					ds.writeBytes(newLine);
					ds.writeBytes(hyphens + boundary + newLine);
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"xp\";" + newLine);
					ds.writeBytes(newLine);
					ds.writeBytes(xp);
					ds.writeBytes(newLine);
					ds.writeBytes(hyphens + boundary + newLine);
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"deviceId\";" + newLine);
					ds.writeBytes(newLine);
					ds.writeBytes(deviceId);
					ds.writeBytes(newLine);
					ds.writeBytes(hyphens + boundary + hyphens + newLine);
					ds.flush();

					/* 取得回傳字串 */
					InputStream is = con.getInputStream();
					int ch;
					StringBuffer b = new StringBuffer();
					// Reads one byte at a time and casts each to char, so the reply is treated as
					// single-byte text.
					while ((ch = is.read()) != -1) {
						b.append((char) ch);
					}
					String s = new String(b);
					String[] returnSplit = s.split(",");
					// Success needs a first field of "1" and at least three fields, e.g.
					// "1,abc,42" gives friend "abc" and ID "42". An empty deviceId goes to
					// WriteDeviceId; otherwise Lua runs SetLoginSuccess and then PlayGame.
					if (returnSplit[0].equals("1") && returnSplit.length > 2) {
						ReturnValue = returnSplit[0];
						friend = returnSplit[1];
						ID = returnSplit[2];
						if (deviceId.equals("")) {
							NmlActivity.getInstance().WriteDeviceId(ID, friend);
						} else {
							NmlActivity.getInstance().StartLua("SetLoginSuccess");// lua code
							NmlActivity.getInstance().StartLua("PlayGame");// lua code
						}
					} else {
						// Any other reply becomes the code after trimming, e.g. "2" gives the
						// no-such-account dialog; a bare "1" with fewer than three fields stays
						// "1" and shows nothing.
						ReturnValue = b.toString().trim();
					}
					// A reply that is not all digits, e.g. "error", becomes 5, so the parseInt in
					// the finally block gets digits.
					if (!ReturnValue.matches("[0-9]+")) {
						ReturnValue = "5";
					}
					ds.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.i("MalformedURLException", "MalformedURLException");
					ReturnValue = "5";
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("IOException", "IOException");
					ReturnValue = "5";
				} finally {
					// Runs after every outcome: it closes the progress dialog, logs the code and
					// sends it on; code 1 has no case in resultHandler, so success shows no dialog
					// here.
					prodialog.dismiss();
					Log.i("open", "ReturnValue = " + ReturnValue);
					int rv = Integer.parseInt(ReturnValue);
					sendMsg(rv);
				}
			}
		}.start();
	}
	
	/**
	 * Hands the code to resultHandler, so the result dialog is built on that handler's thread and
	 * not on the worker.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
        msg.what = flag;
        resultHandler.sendMessage(msg);
	}
	
	private void showDialog(String mess) {
		// Closes a progress dialog that is still showing before the message appears; the OK button
		// does nothing beyond closing the dialog.
		if (prodialog != null && prodialog.isShowing()) {
			prodialog.dismiss();
		}
		new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.message)).setMessage(mess)
        .setNegativeButton(R.string.yes,new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int whichButton) {
       	
        	}
        }).show();
	}
}
