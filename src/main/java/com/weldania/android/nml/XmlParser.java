/*
 * Downloads an XML message feed for a given play time and language into directions.xml in the
 * app's files directory, parses it with XMLProduct into a list of string maps, and routes each map
 * by its "localName" entry. A "latest" record goes to NmlActivity.ThanVersonName, a "current_date"
 * record is written to current.tbl, and "news" and "bonus" records are collected and written to
 * news.tbl and bonus.tbl through LuaTableParser. The R.string.LANGUAGE resource picks the fetch
 * method. getList first tries the server in system property nml.news and falls back to nml.news2.
 * If both fail, it posts NmlActivity.FinishAlert on a new HandlerThread. getListCN asks only
 * nml.news2 and calls StartLua("StartGame") on failure. The isHttpOK field is cleared by every
 * getList failure path, and while it is false the news and bonus tables are not rewritten.
 */
package com.weldania.android.nml;

import android.os.Handler;
import android.os.HandlerThread;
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

/**下載及解析XML資料*/
public class XmlParser {
	/**
	 * Absolute app-private directory shared by the downloaded XML and all three .tbl outputs; it
	 * must end with a slash because names are appended directly.
	 */
	private final String ALBUM_PATH = "data/data/com.weldania.android.nml/files/";
	private final String XML_FILENAME = "directions.xml";
	/**紀錄網路有無連接上，沒連上或連上還是跑連線失敗，則為false*/
	private boolean isHttpOK = true;
	/**目前的版別*/
	private String versionCode = "1.3";
	/**
	 * All work happens during construction, so creating an instance blocks on network I/O and file
	 * writes; playtime and lan are passed unescaped into the request query.
	 */
	public XmlParser(String playtime,String lan){
		ArrayList<Map<String, String>> arrayMap = null;
		ArrayList<Map<String, String>> newsArray = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> bonusArray = new ArrayList<Map<String, String>>();
		LuaTableParser pLua = new LuaTableParser();
		// Only the resource value "2" selects the single-server fetch; any other value uses the
		// fetch with a fallback server.
		if(NmlActivity.getInstance().getString(R.string.LANGUAGE).equals("2")){
			arrayMap = getListCN(playtime,lan);
		}else{
			arrayMap = getList(playtime,lan);
		}
        // A null list means the download failed or the XML file was missing, and then no table is
        // written and no version check is made.
        if(arrayMap!=null){
        	for(int i=0;i<arrayMap.size();i++){
        		String localName = arrayMap.get(i).get("localName");
        		// A map without a "localName" entry would throw here, so every record from
        		// XMLProduct is expected to carry one.
        		if(localName.equals("latest")){
        			String version =arrayMap.get(i).get("version"); 
        			String content =arrayMap.get(i).get("content"); 
        			NmlActivity.getInstance().ThanVersonName(version,content);
        		}else if(localName.equals("current_date")){
        			Map<String,String> map = arrayMap.get(i);
        			// The routing key is stripped so the written table holds only the record's own
        			// fields.
        			map.remove("localName");
        			// Written for each "current_date" record regardless of isHttpOK, so a later
        			// record of this kind overwrites an earlier one.
        			pLua.parseMap(ALBUM_PATH+"current.tbl", map);
        		}else if(localName.equals("news")){//最新消息
        			Map<String,String> map = arrayMap.get(i);
        			map.remove("localName");
        			newsArray.add(map);
        		}else if(localName.equals("bonus")){//分紅公告
        			Map<String,String> map = arrayMap.get(i);
        			map.remove("localName");
        			bonusArray.add(map);
        		}
        	}
    		// Even when isHttpOK is false, the "latest" and "current_date" records above were
    		// still handled from whatever directions.xml contained.
    		if(isHttpOK){//如果網路連線正常才回寫檔案到手機
    			pLua.parseListMap(ALBUM_PATH+"news.tbl", newsArray);
            	pLua.parseListMap(ALBUM_PATH+"bonus.tbl", bonusArray);
    		}
        }
	}
	/**
	 * Fetches the feed from nml.news2 only, copies the response body into directions.xml, and then
	 * parses it. Any IO failure starts the game through Lua and returns null without changing
	 * isHttpOK.
	 */
	private ArrayList<Map<String, String>> getListCN(String playtime,String lan) { //中文的directions.xml
		// 透過 HttpURLConnection 取得資料.
		File fileXML = new File(ALBUM_PATH + XML_FILENAME);
		try {
			//檢查目錄存不存在
			File file = new File(ALBUM_PATH);
			// The directory and an empty file are created first, so getXmlList's existence check
			// passes even if nothing is later written.
			if (!file.exists()) {
				file.mkdirs();
			}
			if(fileXML.isFile()==false){
				fileXML.createNewFile();
			}
			Log.i("open", "file = " + fileXML.exists());
			// The query carries versionCode, the total play time and the language, so the server
			// can tailor the feed to this client.
			URL url = new URL(System.getProperty("nml.news2", "http://203.0.113.10:8090") + "/frontsite/game2_msg_provider.do?method=msgProvider&version="+versionCode+"&totalTime="+playtime+"&language="+lan);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			
			// Both the connect and the read wait at most 15000 ms, which is 15 seconds, before a
			// SocketTimeoutException ends the attempt.
			urlConn.setConnectTimeout( 15000 );
			urlConn.setReadTimeout( 15000 );
			
			// 使用 InputStream 讀取 取得的資料.
			BufferedInputStream in = new BufferedInputStream(urlConn
					.getInputStream());
			FileOutputStream out = new FileOutputStream(fileXML);
			// 每次讀取 1024位元 避免檔案太大
			byte[] contents = new byte[1024];
			int bytesRead = 0;

			// 開始下載  
			while ((bytesRead = in.read(contents)) != -1) {
				out.write(contents, 0, bytesRead);
			}
			in.close();
			out.flush();
			out.close();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			Log.i("open", "連線失敗:SocketTimeoutException");
			NmlActivity.getInstance().StartLua("StartGame");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("open", "連線失敗:IOException");
			NmlActivity.getInstance().StartLua("StartGame");
			return null;
		}
		// 建立傳回值需要的 List物件
		return getXmlList();
	}
	/**下載 directions.xml 並解析，主要連線失敗時改用替補連線*/
	private ArrayList<Map<String, String>> getList(String playtime,String lan) throws IllegalArgumentException {
		
		// 透過 HttpURLConnection 取得資料.
		File fileXML = new File(ALBUM_PATH + XML_FILENAME);
		// These are declared outside the try block so that the catch branches can close the first
		// connection before retrying.
		HttpURLConnection urlConn = null;
		BufferedInputStream in = null;
		FileOutputStream out = null;
		try {
			//檢查目錄存不存在
			File file = new File(ALBUM_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			if(fileXML.isFile()==false){
				fileXML.createNewFile();
			}
			Log.i("open", "file = " + fileXML.exists());
			URL url = new URL(System.getProperty("nml.news", "http://primary.example") + "/frontsite/game2_msg_provider.do?method=msgProvider&version="+versionCode+"&totalTime="+playtime+"&language="+lan);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout( 15000 );
			urlConn.setReadTimeout( 15000 );
			
			// 使用 InputStream 讀取 取得的資料.
			in = new BufferedInputStream(urlConn
					.getInputStream());
			// Opening the output stream truncates directions.xml at once, before the response code
			// is known.
			out = new FileOutputStream(fileXML);
			
			//取得 Http 狀態
			int HttpResult =urlConn.getResponseCode();
			Log.i("HTTP","HTTP = "+HttpResult);
			// On a non-200 status the first stream is closed and `in` is replaced by the fallback
			// server's stream, while `out` stays open for the copy below.
			if(HttpResult != 200){ //Http 狀態不等於 200 馬上進行替補連線
				Log.i("open", "連線失敗:=="+HttpResult);
				isHttpOK = false;
				in.close();
				urlConn.disconnect();
				
				URL urlHttp = new URL(System.getProperty("nml.news2", "http://203.0.113.10:8090") + "/frontsite/game2_msg_provider.do?method=msgProvider&version="+versionCode+"&totalTime="+playtime+"&language="+lan);
				urlConn = (HttpURLConnection) urlHttp.openConnection();
				urlConn.setConnectTimeout( 15000 );
				urlConn.setReadTimeout( 15000 );
				in = new BufferedInputStream(urlConn.getInputStream());
			}
		
		} catch (SocketTimeoutException e) {
			Log.i("open", "連線失敗:SocketTimeoutException");
			isHttpOK = false;
			// The timeout path retries once against nml.news2. A second failure ends the app
			// through AppFinish and returns null.
			try {
				if(in!=null){
					in.close();
				}
				if(urlConn!=null){
					urlConn.disconnect();
				}
				URL urlHttp = new URL(System.getProperty("nml.news2", "http://203.0.113.10:8090") + "/frontsite/game2_msg_provider.do?method=msgProvider&version="+versionCode+"&totalTime="+playtime+"&language="+lan);
				urlConn = (HttpURLConnection) urlHttp.openConnection();
				urlConn.setConnectTimeout( 15000 );
				urlConn.setReadTimeout( 15000 );
				in = new BufferedInputStream(urlConn.getInputStream());
			} catch (SocketTimeoutException e1) {
				e1.printStackTrace();
				AppFinish();
				return null;
			} catch (IOException e1) {
				e1.printStackTrace();
				AppFinish();
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("open", "連線失敗:IOException");
			isHttpOK = false;
			// Same single retry as the timeout branch. Here `out` may still be null if the failure
			// came before it was opened, and it is opened further down.
			try {
				if(in!=null){
					in.close();
				}
				if(urlConn!=null){
					urlConn.disconnect();
				}
				URL urlHttp = new URL(System.getProperty("nml.news2", "http://203.0.113.10:8090") + "/frontsite/game2_msg_provider.do?method=msgProvider&version="+versionCode+"&totalTime="+playtime+"&language="+lan);
				urlConn = (HttpURLConnection) urlHttp.openConnection();
				urlConn.setConnectTimeout( 15000 );
				urlConn.setReadTimeout( 15000 );
				in = new BufferedInputStream(urlConn.getInputStream());
			} catch (SocketTimeoutException e1) {
				e1.printStackTrace();
				AppFinish();
				return null;
			} catch (IOException e1) {
				e1.printStackTrace();
				AppFinish();
				return null;
			}
		}
		// 每次讀取 1024位元 避免檔案太大
		byte[] contents = new byte[1024];
		int bytesRead = 0;
		
		try {
			// `out` is null only when an exception came before it was opened in the first try
			// block.
			if(out==null){
				out = new FileOutputStream(fileXML);
			}
			// 開始下載  
			while ((bytesRead = in.read(contents)) != -1) {
				out.write(contents, 0, bytesRead);
			}
			in.close();
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A failure while copying keeps whatever bytes were written, and directions.xml is
			// still parsed below.
			isHttpOK = false;
		}
		
		return getXmlList();
	}
	/**
	 * 解析已下載的 directions.xml，檔案不存在時傳回 null
	 */
	public ArrayList<Map<String, String>> getXmlList(){
		Log.i("ParserKMLActivity", "chackXml");
		// 建立傳回值需要的 List物件
		ArrayList<Map<String, String>> arrayMap = new ArrayList<Map<String, String>>();
		// FileInputStream 物件來解析 XML
		File fileXML = new File(ALBUM_PATH + XML_FILENAME);
		// Only a missing file gives null. Since the fetch methods create the file up front,
		// callers normally get a list.
		if (!fileXML.exists()) {
			return null;
		} else {
			try {
				FileInputStream fis = new FileInputStream(fileXML);

				// 使用 XMLProduct 物件來解析整個 XML
				XMLProduct xmlProduct = new XMLProduct();
				// XMLProduct acts as the SAX handler and builds the maps that getArray returns
				// after parsing.
				android.util.Xml.parse(fis, Xml.Encoding.UTF_8, xmlProduct);
				fis.close();

				// 呼叫 getArray() 取得陣列.
				arrayMap = xmlProduct.getArray();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			// On any parse or IO error arrayMap is still the empty list created above, so the
			// caller gets an empty list, not null.
			return arrayMap;
		}
	}

	/**資料讀取失敗推出遊戲*/
	public void AppFinish(){
		Log.i("open", "AppFinish");
		// A new HandlerThread is started on each call and never quit. Its looper must exist before
		// the Handler is created, which is why start() comes first.
		HandlerThread mThread = new HandlerThread("name");
		mThread.start();

		// Create a new Handler and associate it with the HandlerThread
		Handler mThreadHandler = new Handler(mThread.getLooper());
		mThreadHandler.post(finishAlertRunnable);
	}
	/**通知Handler要執行的內容*/
	private Runnable finishAlertRunnable = new Runnable(){
		// Runs on the HandlerThread, not the thread that called AppFinish.
		public void run(){
			NmlActivity.getInstance().FinishAlert();
		}
	};
    
}
