/*
 * Shows a modal dialog that asks for a friend invitation code and forwards it to the Lua game.
 * showMsg posts the work to the main looper, so it can be called from any thread. Pressing OK
 * takes an event from the shared pool, marks it ACTION_ACCOUNT with the entered text and hands it
 * to the renderer. The renderer processes it on the GL thread and passes it to Lua's
 * SetKeyinValue. Pressing Cancel only sets the activity's loginClick flag.
 */
package com.weldania.android.nml;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.helper.InputObject;

import java.util.concurrent.ArrayBlockingQueue;

public class ShowFriendId {

	private Context context;

	private OpenGLRenderer render;
	/**
	 * This is the shared pool of reusable events, and OpenGLRenderer returns each event here after
	 * processing it.
	 */
	private ArrayBlockingQueue<InputObject> inputObjectPool;

	public ShowFriendId(Context context, OpenGLRenderer render,
			ArrayBlockingQueue<InputObject> inputObjectPool) {
		this.context = context;
		this.render = render;
		this.inputObjectPool = inputObjectPool;
	}

	public void showMsg() {
		Log.i("open", "showMsg");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(showAccount);

	}

	private Runnable showAccount = new Runnable() {
		public void run() {
			Account();
		}
	};

	private void Account() {
		Log.i("open", "account");
		LinearLayout linear = (LinearLayout) (NmlActivity.getInstance()
				.getLayoutInflater().inflate(R.layout.login, null));
		final TextView tv = (TextView) linear.findViewById(R.id.logintv);
		final EditText et = (EditText) linear.findViewById(R.id.loginet);

		tv.setText("邀請碼:");

		new AlertDialog.Builder(context)
				.setTitle("請輸入好友邀請碼")
				.setView(linear)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								try {
									// take blocks the UI thread until a pooled event is free.
									InputObject event = inputObjectPool.take();

									// app action: display account
									event.eventType = InputObject.EVENT_TYPE_CALLLUA;
									event.action = InputObject.ACTION_ACCOUNT;
									event.account = et.getText().toString();

									render.feedInput(event);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						NmlActivity.getInstance().loginClick = true;
					}
				}).show();
	}
}
