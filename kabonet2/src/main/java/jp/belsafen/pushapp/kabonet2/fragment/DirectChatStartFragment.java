/*
 * Entry screen for direct chat. The user types a name, which is checked against a set of forbidden
 * characters and saved as USERNAME in the "DataSave" preferences, then presses start. The first
 * successful start creates a Firebase Auth account for <SID>@directchat.com and records AUTH=true,
 * and later starts skip that step. Both paths ask the host, through mListener, to open
 * "directchat_detail" with the URL and TITLE arguments. A nested dialog fragment shows an info
 * layout whose button closes it.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.belsafen.pushapp.kabonet2.R;

import static android.content.ContentValues.TAG;

public class DirectChatStartFragment extends BaseFragment {

    private View mRootView;

    /**
     * TITLE and URL are passed unchanged to the detail screen request.
     */
    public static DirectChatStartFragment newInstance(String title, String url) {
        DirectChatStartFragment fragment = new DirectChatStartFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    public DirectChatStartFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_dirctchat_start, container, false);

        SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Activity.MODE_PRIVATE);

        Button nextButton = (Button)mRootView.findViewById(R.id.start_button);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                /* 認証しているか判断 */
                boolean authValue = pref.getBoolean("AUTH", false);

                if (authValue) {

                    mListener.onFragmentInteraction(
                        getArguments().getString("URL")
                        , "directchat_detail"
                        , getArguments().getString("TITLE"));

                } else {

                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    String createID = pref.getString("SID", "");
                    // The password is a fresh random UUID on each attempt.
                    auth.createUserWithEmailAndPassword(createID + "@directchat.com", UUID.randomUUID().toString())
                        .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());

                                if (!task.isSuccessful()) {

                                    // Shows a short notice that the feature is unavailable right
                                    // now; nothing is saved, so AUTH stays false.
                                    Toast.makeText(getActivity(), "現在この機能はお使いいただけません。", Toast.LENGTH_SHORT).show();

                                } else {

                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("AUTH", true);
                                    editor.apply();

                                    mListener.onFragmentInteraction(
                                            getArguments().getString("URL")
                                            , "directchat_detail"
                                            , getArguments().getString("TITLE"));
                                }
                            }
                        });
                }
            }
        });

        final EditText editText = (EditText)mRootView.findViewById(R.id.editArea);
        final TextView errText = (TextView)mRootView.findViewById(R.id.error);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // There are three outcomes. Empty text hides the error and disables start. Text
                // with any forbidden character shows the error and disables start. Otherwise the
                // error is hidden, start is enabled and the text is saved.
                if(editable.length() > 0){

                    // Forbidden characters: square brackets, parentheses, both quote marks, -, +,
                    // *, comma, period, ?, !, @, $, # and /. The set covers the characters
                    // Firebase Database keys reject (. $ # [ ] /) and the comma that separates
                    // name and SID in the messages/<USERNAME>,<SID> key the detail screen uses.
                    Pattern pattern = Pattern.compile("[\\[\\]\\(\\)\'\"\\-\\+\\*,\\.\\?\\!@$#/]");
                    Matcher matcher = pattern.matcher(editable.toString());

                    if(matcher.find()){

                        errText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(false);

                    } else {

                        errText.setVisibility(View.INVISIBLE);
                        nextButton.setEnabled(true);

                        SharedPreferences.Editor editor = pref.edit();
                        // Saved on every valid edit, so the detail screen reads the last valid
                        // text; an invalid edit leaves the previously saved value in place.
                        editor.putString("USERNAME", editable.toString());
                        editor.apply();
                    }

                } else {

                    errText.setVisibility(View.INVISIBLE);
                    nextButton.setEnabled(false);
                }
            }
        });

        return mRootView;
    }

    /**
     * Dialog built from the alert_dirctchat_start layout; its start_button only dismisses it.
     */
    public static class AlertDialogFragment extends DialogFragment {

        private AlertDialog.Builder alert;
        private AlertDialog dialog;

        @Override
        public @NonNull Dialog onCreateDialog(Bundle savedInstanceState)
        {
            alert = new AlertDialog.Builder(getActivity());

            View layout = getActivity().getLayoutInflater().inflate(R.layout.alert_dirctchat_start,null);
            Button btn = (Button)layout.findViewById(R.id.start_button);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    getDialog().dismiss();
                }
            });

            alert.setView(layout);

            dialog = alert.create();
            dialog.show();

            return dialog;
        }
    }
}
