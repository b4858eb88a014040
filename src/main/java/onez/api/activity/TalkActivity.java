/*
 * Shows a full-screen incoming-call screen that wakes the device over the lock screen, loops a
 * ringtone from assets, and lets the user answer, reject or hang up. Caller details come from
 * Intent extras. Answering emits an agree message through OnezAPI.client and opens
 * VideoChatViewActivity with the channel as room. Rejecting emits disagree, and hanging up emits
 * close. The status string decides what each button does. The static OnezAPI.talkActivity points
 * at the live screen, so the 45-second timeout and other code can close it.
 */
package onez.api.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import onez.api.OnezAPI;
import onez.api.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkActivity extends Activity {
	private LinearLayout btn_ok;
	private LinearLayout btn_cancel;
	/**
	 * Extras default to empty strings, so the later equals checks and JSON puts never see null.
	 */
	private String callerId = "";
	private String caption = "";
	private String callType = "";
	private String platform = "";
	private String channel = "";
	private MediaPlayer  player;//电话铃声
	private AssetManager assetManager;//assets文件管理
	/** Called when the activity is first created. */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		// These flags keep the screen on, hide the status bar, and show the call over the
		// keyguard, turning the screen on if it was off.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_FULLSCREEN |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.talk);
		
		text = (TextView) findViewById(R.id.text);
		btn_ok=(LinearLayout) findViewById(R.id.btn_ok);
		btn_cancel=(LinearLayout) findViewById(R.id.btn_cancel);
		text_ok=(Button) findViewById(R.id.text_ok);
		Button ico_ok=(Button) findViewById(R.id.ico_ok);
		// Answering works only while ringing; in any other status the tap is ignored.
		ico_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status.equals("ask")) {
					talking();
				}
			}
		});
		text_cancel=(Button) findViewById(R.id.text_cancel);
		Button ico_cancel=(Button) findViewById(R.id.ico_cancel);
		// The cancel icon rejects while ringing and hangs up while talking; in idle it does
		// nothing.
		ico_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status.equals("ask")) {
					disagree();
				} else 	if (status.equals("talking")) {
					stop();
				} 
			}
		});
		Intent getIntent= getIntent();
		if (getIntent!=null ) {		
			callerId = getIntent.getStringExtra("from");
			if (callerId == null) callerId = "";
			caption = getIntent.getStringExtra("caption");
			if (caption == null) caption = "";
			callType = getIntent.getStringExtra("callType");
			if (callType == null) callType = "";
			platform = getIntent.getStringExtra("platform");
			if (platform == null) platform = "";
			channel = getIntent.getStringExtra("channel"); 
			if (channel == null) channel = "";
		}		
		// Published before ask() and the timeout are set up, so the timeout runnable and outside
		// code can reach this screen.
		OnezAPI.talkActivity=this;
		ask(callerId);	
		// After 45 seconds OnezAPI.talkActivity is finished; onDestroy cancels this timeout.
		handler.postDelayed(runnable,45*1000);
	}
	/*
	 * 循环播放assets中的铃声文件
	 * */
	private void PlaySound(String filename) {
		 try {
			assetManager = getAssets();
			// The name gets .mp3 appended, so phonering opens phonering.mp3 from assets; an
			// IOException is only logged, and the screen then rings silently.
			AssetFileDescriptor fileDescriptor = assetManager.openFd(filename + ".mp3");
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			player.prepare();
			player.start();
			player.setLooping(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	};
	@Override
	public void onPause() {
		super.onPause();	
   	};
   	@Override
   	public void onResume() {
   		super.onResume();
   	};
	/*
	 * OnDestroy时停止播放声音，并设置与语音对象为空
	 * */
   	@Override
   	public void onDestroy() {
   		// Clears talkTo, cancels this screen's timeout so it cannot close a later call's
   		// screen, then clears the static reference.
   		OnezAPI.talkTo = "";
   		handler.removeCallbacks(runnable);
		 // player stays null when openFd fails before the MediaPlayer is created, hence the check.
		 if (player != null) {
			 player.stop(); 			
			 player.release();
		 }
		OnezAPI.talkActivity = null;		 
		super.onDestroy();  
   	};	
	private TextView text;
	private Button text_ok;
	private Button text_cancel;
	/**
	 * Call state: idle, ask while ringing, or talking; both button listeners branch on it.
	 */
	private String status="idle";
	public void ask(String from) {
		callerId = from;
		status = "ask";
		// The text, button and ringtone updates are posted to the main thread, so ask() also works
		// from a caller on another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any callType other than video, including an empty one, is treated as a voice
				// call.
				if (callType.equals("video")) {
					text.setText("管理员发起了视频通话");		
					PlaySound("phonering");	
				} else {
					text.setText("管理员发起了语音通话");
					PlaySound("ipcall_phonering2");					
				}
				btn_ok.setVisibility(View.VISIBLE);
				btn_cancel.setVisibility(View.GONE);
				text_ok.setText("接听");
				text_cancel.setText("拒接");
			}
		});
	}
	
	public void talking() {
		if (callType.equals("video")) {
			text.setText("视频通话中");
		} else {
			text.setText("语音通话中");
		}
		status = "talking";
		btn_ok.setVisibility(View.GONE);
		btn_cancel.setVisibility(View.VISIBLE);
		text_ok.setText("接听");
		text_cancel.setText("挂断");
		// The agree message carries callType and channel so the caller can join the same room.
		JSONObject message;
		try {
			message = new JSONObject();
			message.put("to", callerId);
			message.put("type", "agree");
			message.put("callType", callType);
			message.put("channel", channel);
			OnezAPI.client.emit("sendmsg", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After the chat screen starts, finish() closes this one; onDestroy then stops the
		// ringtone, cancels the timeout and clears talkTo.
		Intent intent=new Intent(TalkActivity.this, VideoChatViewActivity.class);
		intent.putExtra("room", channel);
		intent.putExtra("callType", callType);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);	
		finish();		
	}
	/*
	 * 拒接时执行此方法，向对方发送拒绝信息并关闭界面
	 * */
	public void disagree() {
		// Status goes to idle first, so a second tap while the screen is finishing matches neither
		// listener branch.
		status = "idle";
		JSONObject message;
		try {
			message = new JSONObject();
			message.put("to", callerId);
			message.put("type", "disagree");
			OnezAPI.client.emit("sendmsg", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}
	/*
	 * 结束时执行此方法，向对方发送close信息并关闭界面
	 * */
	public void stop() {
		status = "idle";
		JSONObject message;
		try {
			message = new JSONObject();
			message.put("to", callerId);
			message.put("type", "close");
			OnezAPI.client.emit("sendmsg", message);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}
	
	/**
     * 设置返回键无效
     */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so no reject message is sent, and the screen stays
        // until a button or the timeout closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	//45秒后自动关闭来电界面
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {  
                // Finishes whichever screen OnezAPI.talkActivity points at when the timeout fires;
                // any exception is only logged.
                if(OnezAPI.talkActivity != null)  
                    OnezAPI.talkActivity.finish();  
            }catch (Exception e){  
                  
                e.printStackTrace();  
            }  
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so the timeout runnable runs
     * on the UI thread.
     */
    public Handler handler = new Handler();

}
