/*
 * Fetches the friend list for a given code from the game server on a background thread, stores the
 * reply as friendXml.xml, parses it with XMLProduct into a list of string maps and hands the
 * result to Lua. getFriend drives the flow: getList downloads and then calls getXmlList to parse
 * the stored file. A null result goes to showMsg, which posts logFailure to the main looper so the
 * error dialog is built on the UI thread. An empty or one-entry list makes Lua build an empty
 * list; a longer list has its first entry dropped and the rest written to fl.tbl through
 * LuaTableParser before Lua runs CallFriendList.
 */
package com.weldania.android.nml;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import com.weldania.lua.LuaTableParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.SAXException;

public class FriendList {
	// 朋友
	private final String ALBUM_PATH = "data/data/com.weldania.android.nml/files/";
	private final String XML_FILENAME = "friendXml.xml";

	public FriendList() {
	}

	public void getFriend(final String code) {

		// All I/O and every StartLua call below run on this worker thread, not on the caller's.
		new Thread() {// 開始新的線程去執行I/O操作
			@Override
			public void run() {
				super.run();
				LuaTableParser LTP = new LuaTableParser();
				ArrayList<Map<String, String>> list = getList(code);
				Log.i("open", "friendMap = " + list);
				if (list == null) {
					Log.i("open", "friendMap =null ");
					showMsg();
				} else {
					// Zero or one entry counts as no friends: Lua first builds an empty table,
					// then runs CallFriendList just as the non-empty path does.
					if (list.size() <= 1) {
						NmlActivity.getInstance().StartLua(
								"CreateEmptyFriendList");// lua code
						NmlActivity.getInstance().StartLua("CallFriendList");
						Log.i("open", "CreateEmptyFriendList");
					} else {
						// the second entry must carry nickName, status and promoCode;
						// the first entry is dropped before writing the table
						if (!list.get(1).containsKey("nickName")
								|| !list.get(1).containsKey("status")
								|| !list.get(1).containsKey("promoCode")) {
							// Returning here calls no Lua and shows no dialog, so the caller gets
							// no signal at all.
							return;
						}
						list.remove(0);
						// The table file is written before CallFriendList runs, so the Lua side
						// reads the list produced here.
						LTP.parseListMap(ALBUM_PATH + "fl.tbl", list);

						Log.i("open", "CallFriendList");
						NmlActivity.getInstance().StartLua("CallFriendList");// lua code
					}
				}
			}
		}.start();
	}

	// PARSE XML
	private ArrayList<Map<String, String>> getList(String code)
			throws IllegalArgumentException {
		// Overwrites the cached XML with the fresh reply and only then parses it; any IOException,
		// timeout included, returns null before parsing, so a failed download never falls back to
		// an older cached file.
		File xmlFile = new File(ALBUM_PATH + XML_FILENAME);
		try {
			File file = new File(ALBUM_PATH);
			if (!file.exists()) {
				file.mkdirs(); // 建立資料夾
			}
			if (!xmlFile.isFile()) {
				xmlFile.createNewFile(); // 建立檔案
			}
			Log.i("open", "code = " + code);
			// The server base comes from the nml.game system property, with a default host, the
			// same lookup Login uses.
			URL url = new URL(
					System.getProperty("nml.game", "http://game-server.example") + "/frontsite/game2_friend.do?method=game2FriendList&value="
							+ code);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// Each wait is capped at 15 s; running out throws SocketTimeoutException, which makes
			// this method return null.
			urlConn.setConnectTimeout(15000);// 連結等待
			urlConn.setReadTimeout(15000);// 讀取等待
			BufferedInputStream bin = new BufferedInputStream(
					urlConn.getInputStream());// 讀取網頁資料流
			FileOutputStream out = new FileOutputStream(xmlFile);// 寫入檔案
			int len;
			byte[] contents = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = bin.read(contents)) != -1) {
				out.write(contents, 0, len);
			}
			bin.close();// 關閉連結與檔案
			out.flush();
			out.close();
		} catch (SocketTimeoutException e) {// 逾時例外處理
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return getXmlList();
	}

	/**
	 * Parses the cached file with Android's SAX parser using XMLProduct as handler; returns null
	 * when the file is absent or reading or parsing fails, and can be called without a fresh
	 * download.
	 */
	public ArrayList<Map<String, String>> getXmlList() {
		ArrayList<Map<String, String>> map = null;
		File file = new File(ALBUM_PATH + XML_FILENAME);
		/* 檔案不存在或解析失敗時回傳 null */
		if (file.exists()) {
			try {
				FileInputStream inSt = new FileInputStream(file);
				XMLProduct xmlProduct = new XMLProduct();
				Xml.parse(inSt, Xml.Encoding.UTF_8, xmlProduct);
				inSt.close();
				map = xmlProduct.getArray();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Run through the main looper by showMsg, because the AlertDialog in showlog has to be built
	 * on the UI thread.
	 */
	private Runnable logFailure = new Runnable() {
		@Override
		public void run() {
			showlog("讀取好友列表失敗");// 錯誤訊息
		}
	};

	private void showMsg() {
		Log.i("open", "showMsg");
		Handler m_Handler = new Handler(Looper.getMainLooper());
		m_Handler.post(logFailure);
	}

	/**
	 * The dialog cannot be cancelled, so leaving it means pressing its button, which runs Lua
	 * ParseFail.
	 */
	private void showlog(String mess) {
		AlertDialog ad = new AlertDialog.Builder(NmlActivity.getInstance())
				.setCancelable(false)
				.setTitle(
						NmlActivity.getInstance().getString(R.string.message))
				.setMessage(mess)
				.setNegativeButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								NmlActivity.getInstance().StartLua("ParseFail");
							}
						}).show();
	}
}
