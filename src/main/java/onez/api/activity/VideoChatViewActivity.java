// Stand-in part of the call screen: it shows the call's state, room and video areas; no call media SDK is behind it.
package onez.api.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrivia.track.R;

import org.json.JSONException;
import org.json.JSONObject;

import onez.api.OnezAPI;

/**
 * 通话界面：加入房间 room 进行语音或视频通话，挂断时通知对方。
 * 音视频设备与媒体服务在此为占位：界面显示通话状态、房间和本地/对方画面区域。
 */
public class VideoChatViewActivity extends Activity {
    protected String room = "";
    protected String callType = "";
    // 通话对方，来电界面关闭时会清空 OnezAPI.talkTo，所以在此保存
    protected String to = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_view);
        // Missing extras become empty strings, so the equals call and the concatenation below
        // never meet null.
        room = getIntent().getStringExtra("room");
        if (room == null) room = "";
        callType = getIntent().getStringExtra("callType");
        if (callType == null) callType = "";
        to = OnezAPI.talkTo;

        // Only the exact value "video" shows both video areas; any other value, including an empty
        // one, is treated as a voice call.
        boolean video = callType.equals("video");
        ((TextView) findViewById(R.id.tv_call_state)).setText(video ? "视频通话中" : "语音通话中");
        ((TextView) findViewById(R.id.tv_room)).setText("房间：" + room);
        // INVISIBLE rather than GONE keeps the containers' space in the layout.
        int videoVisibility = video ? View.VISIBLE : View.INVISIBLE;
        findViewById(R.id.remote_video_view_container).setVisibility(videoVisibility);
        findViewById(R.id.local_video_view_container).setVisibility(videoVisibility);
        Button hangup = (Button) findViewById(R.id.btn_hangup);
        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
    }

    protected void hangUp() {
        try {
            JSONObject message = new JSONObject();
            // The live talkTo is preferred; the copy saved at creation covers the case where it
            // has been cleared, so the close still reaches the peer.
            message.put("to", OnezAPI.talkTo.length() > 0 ? OnezAPI.talkTo : to);
            message.put("type", "close");
            // Without a socket the close message is not sent, but the screen still finishes.
            if (OnezAPI.client != null) {
                OnezAPI.client.emit("sendmsg", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }
}
