/*
 * Entry screen that takes a user name and opens the chat. Typed names are checked against a set of
 * forbidden characters, and each valid one is saved as USERNAME, which the chat screens use in the
 * database path. The start button either goes straight to "directchat_detail" through mListener
 * when the AUTH preference is true, or first creates a Firebase Auth account whose email is the
 * SID plus a fixed domain. On success it stores AUTH and goes on; on failure it shows a toast. A
 * nested DialogFragment shows a layout whose button dismisses it.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.app.Dialog;
import android.content.Context;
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

import jp.belsafen.pushapp.okushima.R;

public class DirectChatStartFragment extends BaseFragment {

    private View mRootView;

    public DirectChatStartFragment() {
    }

    public static DirectChatStartFragment newInstance(String title, String url) {
        DirectChatStartFragment fragment = new DirectChatStartFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dirctchat_start, container, false);
        mRootView = rootView;

        final SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        final Button nextButton = (Button) rootView.findViewById(R.id.start_button);

        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // AUTH is saved after the account is created, so later clicks skip account
                        // creation.
                        final Boolean auth = pref.getBoolean("AUTH", false);
                        if(auth) {
                            mListener.onFragmentInteraction(getArguments().getString("URL"), "directchat_detail", getArguments().getString("TITLE"));
                        } else {
                            String sid = pref.getString("SID", "");
                            String userTitle = sid + "@directchat.com";

                            FirebaseAuth mAuth;
                            mAuth = FirebaseAuth.getInstance();
                            // The password is a new random UUID on every attempt and is not kept
                            // anywhere in this code.
                            mAuth.createUserWithEmailAndPassword(userTitle, UUID.randomUUID().toString())
                                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            Log.d("ContentValues", "createUserWithEmail:onComplete:" + task.isSuccessful());
                                            // Every failure gets the same toast, including the
                                            // case where an account already exists for this email.
                                            if (!task.isSuccessful()) {
                                                Toast.makeText(getActivity(), "現在この機能はお使いいただけません。",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                SharedPreferences.Editor editor = pref.edit();
                                                editor.putBoolean("AUTH", true);
                                                editor.apply();
                                                mListener.onFragmentInteraction(getArguments().getString("URL"), "directchat_detail", getArguments().getString("TITLE"));
                                            }
                                        }
                                    });
                        }
                    }
                }
        );
        final EditText text = (EditText) rootView.findViewById(R.id.editArea);
        final TextView errText = (TextView)rootView.findViewById(R.id.error);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Forbidden characters are brackets, parentheses, single and double quotes,
                    // hyphen, plus, asterisk, comma, period, ?, !, @, $, # and slash; "abc.d"
                    // contains a period, so it shows the error and disables the button.
                    String reg_str = "[\\[\\]\\(\\)'\"\\-\\+\\*,\\.\\?\\!@$#/]"; //大括弧内の文字を禁止文字にする
                    Pattern pattern = Pattern.compile(reg_str);
                    Matcher matcher = pattern.matcher(s.toString());
                    if (matcher.find()) {
                        errText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(false);
                    } else {
                        errText.setVisibility(View.INVISIBLE);
                        nextButton.setEnabled(true);
                        // The name is saved on each valid edit, so the last valid text stays
                        // stored. An edit that adds a forbidden character leaves the previous
                        // value in place.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("USERNAME", s.toString());
                        editor.apply();
                    }
                } else {
                    // An empty field hides the error but still blocks starting.
                    errText.setVisibility(View.INVISIBLE);
                    nextButton.setEnabled(false);
                }
            }
        });
        return rootView;
    }
    public static class AlertDialogFragment extends DialogFragment {

        private AlertDialog.Builder alert;
        private AlertDialog dialog;


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            alert = new AlertDialog.Builder(getActivity());
            final View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dirctchat_start, null);
            final Button nextButton = (Button) view.findViewById(R.id.start_button);
            nextButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getDialog returns the AlertDialog built below, so this button closes
                            // the whole dialog.
                            getDialog().dismiss();
                        }
                    });
            alert.setView(view);
            dialog = alert.create();
            // Create the AlertDialog object and return it
            dialog.show();
            return dialog;
        }

    }
}
