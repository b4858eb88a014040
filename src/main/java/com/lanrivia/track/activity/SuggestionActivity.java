/*
 * Sends a feedback message to the server as JSON and closes the screen when the server accepts it.
 * The current user is read once in onCreate. Each tap on submit builds a Suggestion from that
 * user's id and type plus the typed text, then posts it asynchronously. The callback shows a toast
 * with the outcome.
 */
package com.lanrivia.track.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrivia.track.R;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.Suggestion;
import com.lanrivia.track.model.SuggestionResponse;
import com.lanrivia.track.model.UserService;
import com.google.gson.Gson;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

public class SuggestionActivity extends BaseActivity {
    Person person;
    Button suggestion_submit;
    private boolean isNeedDeleteCache = true;
    EditText help_feedback;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_suggestion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.suggestion_title);
        setOptionsButtonInVisible();

        // Read once when the screen is created, so every submission uses this user's id and type.
        person = UserService.getUser();

        suggestion_submit = (Button) this.findViewById(R.id.suggestion_submit);
        suggestion_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is looked up on each tap, and its text is sent as it stands, including
                // an empty message.
                help_feedback = (EditText) findViewById(R.id.help_feedback);
                Suggestion model = new Suggestion();
                model.id = person.id;
                model.type = person.type;
                model.message = help_feedback.getText().toString();
                postData(model);
            }
        });

    }

    private void postData(Suggestion model) {
        Gson gson = new Gson();
        // Gson turns the Suggestion fields into the JSON request body.
        String json = gson.toJson(model);
        String url = "https://server.example/api/common/suggestion";
        doHttpAsync(HttpInfo.Builder()
                        .setUrl(url)
                        .setRequestType(1)
                        .addParamJson(json)
                        .build()
                , new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A failure shows a message, and the form stays as typed.
                        Toast.makeText(SuggestionActivity.this, "服务器错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        // Status 0 means the server accepted it, and the screen closes. Any other
                        // status shows the server's message and keeps the text for another try.
                        SuggestionResponse res = info.getRetDetail(SuggestionResponse.class);
                        if (res.status == 0) {
                            Toast.makeText(SuggestionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(SuggestionActivity.this, res.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // This runs right after the request is queued and before either callback, so the flag is
        // set whether or not the post succeeds.
        needDeleteCache(true);
    }

    private void needDeleteCache(boolean delete) {
        isNeedDeleteCache = delete;
    }

}
