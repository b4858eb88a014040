// Stand-in part of the call screen: it shows the meeting's state, room and video areas; no call media SDK is behind it.
package onez.api.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanrivia.track.R;

/**
 * 远程会见通话界面：与 VideoChatViewActivity 相同，另带会见编号 guid
 */
public class VideoHJChatViewActivity extends VideoChatViewActivity {
    protected String guid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent has already set the layout and read room, so the room text can be replaced
        // here.
        super.onCreate(savedInstanceState);
        guid = getIntent().getStringExtra("guid");
        // A missing guid shows as an empty meeting number.
        if (guid == null) guid = "";
        ((TextView) findViewById(R.id.tv_room)).setText("远程会见：" + guid + "  房间：" + room);
    }
}
