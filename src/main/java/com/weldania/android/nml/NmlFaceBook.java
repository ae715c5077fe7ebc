/*
 * Posts the player's current level to the logged-in user's Facebook feed. The message and
 * description are chosen by the activity's language code, with a fixed picture and link and app
 * name and type taken from string resources. FileNotFoundException, MalformedURLException and
 * other IOException from the requests are only printed.
 */
package com.weldania.android.nml;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class NmlFaceBook {
	public void postToFaceBook(Facebook mFacebook) {
		String level = NmlActivity.getInstance().getLevel();
		Log.i("open", "level = " + level);
		// Lineage() must return an integer string; only 1 to 4 pick text, and any other value
		// leaves the message and description empty while the post is still sent.
		int language = Integer.parseInt(NmlActivity.getInstance().Lineage());
		String postMsg = "";
		String descriptionMsg = "";
		switch (language) {
		case 1:
			postMsg = "我在『阮的夜市人生』等級已達到 " + level +  " ! 最好你可以追上我！";
			descriptionMsg = "**你！！準備好當老闆了嗎？** 這是全世界第一款以『夜市』為主題的APP模擬經營遊戲，遊戲的過程中讓玩家體驗夜市經營的模式，從攤位擺設到庫存控管，充滿可愛畫風的夜市攤位及各種小吃，讓你感受在地的經營樂趣！一起來打造屬於自己的夜市王國吧！";
			break;
		case 2:
			postMsg = "我在『宝岛夜市』等级已达到 " + level +  " ! 最好你可以追上我！";
			descriptionMsg = "**你！！准备好当老板了吗？** 这是全世界第一款以『夜市』为主题的APP仿真经营游戏，游戏的过程中让玩家体验夜市经营的模式，从摊位摆设到库存控管，充满可爱画风的夜市摊位及各种小吃，让你感受在地的经营乐趣！一起来打造属于自己的夜市王国吧！";
			break;
		case 3:
			postMsg = "My game level has reached " + level +  " in the \"Taiwan Night Market\" mobile game !";
			descriptionMsg = "\"Night Market\" is an APP game which combine with Taiwan's famous night market and well-known attractions.";
			break;
		case 4:
			postMsg = "私のゲームレベルは\"台湾のナイトマーケット\"モバイルゲームで"+ level +  "に達しました！";
			descriptionMsg = "\"台湾夜市\"は、台湾の有名なナイトマーケットや有名な観光夜市と組み合わせAPPゲームです。";
			break;
		}
		String imageUrl = "http://game-server.example/images/share.png";
		Bundle params = new Bundle();
		params.putString("picture", imageUrl);// 圖
		params.putString("caption", NmlActivity.getInstance().getString(R.string.FacebookAPPType));// 類型
		params.putString("name", NmlActivity.getInstance().getString(R.string.FacebookAPPName));// 遊戲名稱
		params.putString("description", descriptionMsg);// 內容
		params.putString("link", "http://game-server.example/frontsite/mobile/tw/");// 連結
		params.putString("message", postMsg);// 標題
		try {
			// Both requests run one after the other on the caller's thread; only the reply to "me"
			// is kept, and only for the log.
			String response = mFacebook.request("me");
			mFacebook.request("me/feed", params, "POST");
			Log.i("open", "response=" + response);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
