/*
 * Collects a player name, an email and a question, and on submit checks the trimmed email against
 * the platform's email-address pattern. If it matches, the three fields go into one JSON object
 * with type DispatchGameAPIEvent and event type Feedback_Submit, and its string form is passed to
 * PiratesGame.NativeGameAPI. The status view then shows one of three texts: a bad-email notice,
 * success, or failure when the JSON cannot be built. Cancel only finishes the activity.
 */
package com.lanbedor.android.piratesgame;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbedor.android360.piratesgame.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the player's name, email and question and hands them to the game, like the other
 * Java-to-game messages; the result is shown under the buttons.
 */
public class Feedback extends Activity {
    private static final String TAG = "piratesgame.Feedback";
    private EditText mUserName;
    private EditText mEmail;
    private EditText mQuestion;
    private TextView mShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        mUserName = (EditText)findViewById(R.id.input_username);
        mEmail = (EditText)findViewById(R.id.input_email);
        mQuestion = (EditText)findViewById(R.id.input_question);
        mShow = (TextView)findViewById(R.id.show);

        findViewById(R.id.submit_feedback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.cancel_feedback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only the email is trimmed; the name and question are sent exactly as typed, including empty
     * text.
     */
    private void submit() {
        String email = mEmail.getText().toString().trim();
        // A partial address such as "ann@" fails the pattern, so nothing is sent and the fields
        // keep what was typed for correction.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mShow.setText(R.string.response_IllegalEmail);
            return;
        }
        try {
            JSONObject jsonArg = new JSONObject();
            jsonArg.put("type", "DispatchGameAPIEvent");
            jsonArg.put("event_type", "Feedback_Submit");
            jsonArg.put("user_name", mUserName.getText().toString());
            jsonArg.put("email", email);
            jsonArg.put("question", mQuestion.getText().toString());
            // The success text is set as soon as this call returns; only a JSONException from
            // building the object leads to the failure text.
            PiratesGame.NativeGameAPI(jsonArg.toString());
            mShow.setText(R.string.response_OK);
        } catch (JSONException e) {
            Log.e(TAG, "feedback not sent", e);
            mShow.setText(R.string.response_Failed);
        }
    }
}
