/*
 * Lets the user type feedback and sends it from a background task. The send button trims the text
 * and refuses an empty one with a toast; otherwise it starts SendTask, which builds a JSON body
 * and posts it through ServerRequest. The result chooses the toast, and only a success closes the
 * screen, so text that failed to send stays for another try.
 */
package com.belteza.timelock.business.settings.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belteza.timelock.base.UserProfile;
import com.belteza.timelock.business.settings.request.ServerRequest;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.util.AppUtils;
import com.belteza.wishtime.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the typed text to the server (ServerRequest, saveAppOpinion) with the user's id.
 */
public class FeedBackActivity extends AppCompatActivity {

    private EditText contentEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so text made only of spaces counts as empty.
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(FeedBackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                new SendTask().execute(content);
            }
        });
    }

    class SendTask extends BaseAsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // If a put throws, the exception is only logged and the request goes out with the
            // fields added before it.
            JSONObject json = new JSONObject();
            try {
                json.put("content", params[0]);
                json.put("uid", UserProfile.getInstance().uid);
                json.put("packageName", getPackageName());
                // The field named timeZone is filled from AppUtils.getLanguage.
                json.put("timeZone", AppUtils.getLanguage(FeedBackActivity.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on the background thread; the boolean it returns becomes onPostExecute's
            // argument.
            return new ServerRequest(FeedBackActivity.this).request(json.toString());
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs back on the main thread, where the toast and finish may be called.
            Toast.makeText(FeedBackActivity.this, success ? R.string.feedback_success : R.string.feedback_fail,
                    Toast.LENGTH_SHORT).show();
            if (success)
                finish();
        }
    }
}
