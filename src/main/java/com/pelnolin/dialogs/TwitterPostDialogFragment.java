/*
 * Shows a dialog with an editable text field, prefilled with a hashtag passed as an argument, and
 * posts its text as a tweet through the user's Twitter session. The Post button and the keyboard's
 * Done action both call doTwitterPost. That method builds a PostTweetRequest from the session's
 * access token and secret, queues it on the fragment's WebbyManager and closes the dialog. The
 * WebbyManager is created in onCreate and follows the fragment's onStart and onStop.
 */
package com.pelnolin.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.accounts.sessions.TwitterAccountSession;
import com.pelnolin.app.requests.PostTweetRequest;
import com.swampmobile.webby.WebbyManager;

public class TwitterPostDialogFragment extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the text that onCreateDialog puts into the field.
     */
    private static final String ARG_KEY_HASHTAG = "hashtag";

    public static TwitterPostDialogFragment newInstance() {
        // With no hashtag the field starts empty.
        return newInstance("");
    }

    public static TwitterPostDialogFragment newInstance(String hashtag) {
        TwitterPostDialogFragment frag = new TwitterPostDialogFragment();
        // A freshly constructed fragment has no arguments, so a new Bundle is normally created
        // here.
        Bundle bundle = frag.getArguments() == null ? new Bundle() : frag.getArguments();
        bundle.putString(ARG_KEY_HASHTAG, hashtag);
        frag.setArguments(bundle);
        return frag;
    }

    private WebbyManager webby;
    private EditText tweetEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webby = new WebbyManager(getActivity(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        webby.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        webby.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_post_to_twitter, null);
        tweetEditText = (EditText) view.findViewById(R.id.edittext);
        // Reads the argument stored by newInstance, so the fragment must be created through
        // newInstance; otherwise getArguments returns null here.
        tweetEditText.setText(getArguments().getString(ARG_KEY_HASHTAG));
        // Puts the cursor after the prefilled text so typing continues after the hashtag; for
        // "#news" the cursor lands at index 5.
        tweetEditText.setSelection(tweetEditText.getText().length());
        tweetEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action posts; returning false for other actions leaves them to the
                // default handling.
                if(EditorInfo.IME_ACTION_DONE == actionId) {
                    doTwitterPost();
                    handled = true;
                }
                return handled;
            }
        });


        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_twitter)
                .setView(view)
                .setPositiveButton(R.string.button_post, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doTwitterPost();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

    private void doTwitterPost() {
        TwitterAccountSession twitterAccount = (TwitterAccountSession) AccountSessionManager.getInstance().getAccountSessionByName("twitter");
        // If there is no session named "twitter", nothing is posted and the dialog stays open.
        if(twitterAccount != null) {
            String tweet = tweetEditText.getText().toString();
            String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
            String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
            String accessToken = twitterAccount.getAccessToken();
            String accessSecret = twitterAccount.getAccessSecret();
            // The request carries the consumer key and secret, the user's access token and secret,
            // and the full text of the field as the tweet.
            PostTweetRequest request = new PostTweetRequest(consumerKey, consumerSecret, accessToken, accessSecret, tweet);
            webby.addRequest(request);
            // The dialog closes only after the request has been handed to webby.
            dismiss();
        }
    }

}
