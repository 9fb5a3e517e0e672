/*
 * Entry screen for direct chat. It validates the typed user name, stores it, and on the start
 * button opens the detail screen through mListener. A watcher on the name field saves USERNAME to
 * SharedPreferences whenever the text contains none of the listed symbols, and enables the start
 * button only then. On the first start, the AUTH flag is false, so a Firebase account for
 * "<SID>@directchat.com" is created before navigating, and success sets AUTH so later starts
 * navigate directly. AlertDialogFragment shows a layout-based dialog whose button dismisses it.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import static android.content.ContentValues.TAG;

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

import jp.belsafen.pushapp.tenplussharoushi.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DirectChatStartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DirectChatStartFragment extends BaseFragment {

    private View mRootView;

    /**
     * TITLE and URL are passed unchanged to onFragmentInteraction along with the
     * "directchat_detail" tag.
     */
    public static DirectChatStartFragment newInstance(String title, String url) {
        DirectChatStartFragment fragment = new DirectChatStartFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mRootView = inflater.inflate(R.layout.fragment_dirctchat_start, container, false);

        final SharedPreferences prefer = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);

        final Button nextButton = mRootView.findViewById(R.id.start_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Boolean auth_flag = prefer.getBoolean("AUTH", false);
                if (!auth_flag) {

                    // Creates the account with a random UUID string as its password. The
                    // completion callback is bound to the activity's lifecycle through
                    // addOnCompleteListener(getActivity(), ...).
                    FirebaseAuth.getInstance().createUserWithEmailAndPassword(prefer.getString("SID", "") + "@directchat.com", UUID.randomUUID().toString())
                            .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());

                                    // If sign in fails, display a message to the user.

                                    if (!task.isSuccessful()) {
                                        // On failure AUTH stays false and no navigation happens,
                                        // so the next tap tries account creation again.
                                        Toast.makeText(getActivity(), "現在この機能はお使いいただけません。", Toast.LENGTH_SHORT).show();
                                    } else {
                                        SharedPreferences.Editor editor = prefer.edit();
                                        editor.putBoolean("AUTH", true);
                                        editor.apply();
                                        mListener.onFragmentInteraction(getArguments().getString("URL"), "directchat_detail", getArguments().getString("TITLE"));
                                    }
                                }
                            });
                }else {
                    mListener.onFragmentInteraction(getArguments().getString("URL"), "directchat_detail", getArguments().getString("TITLE"));
                }
            }
        });

        final EditText text = mRootView.findViewById(R.id.editArea);
        final TextView errText = mRootView.findViewById(R.id.error);

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            //文字変化時の処理
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            //文字入力後の処理
            public void afterTextChanged(Editable s) {

                // An empty field disables the button. A non-empty one is checked against the
                // symbol class: "abc" enables the button and is saved as USERNAME, while "a.b"
                // shows the error and leaves the previous USERNAME as it was.
                if (s.length() > 0) {
                    String inputStr = s.toString();
                    // The class includes the comma, so a saved name never breaks the single comma
                    // in the "name,sid" node key. It also includes '.', '#', '$', '[', ']' and
                    // '/', which Firebase Realtime Database does not allow in keys.
                    String regex = "[\\[\\]\\(\\)'\"\\-\\+\\*,\\.\\?\\!@$#/]";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(inputStr);

                    // 記号が含まれている場合はエラー表示
                    if (m.find() ) {
                        errText.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(false);
                    } else {
                        errText.setVisibility(View.INVISIBLE);
                        nextButton.setEnabled(true);
                        SharedPreferences.Editor editor = prefer.edit();
                        editor.putString("USERNAME", s.toString());
                        editor.apply();
                    }


                } else {
                    // Clearing the field keeps the last valid USERNAME in SharedPreferences; only
                    // the button state changes.
                    errText.setVisibility(View.INVISIBLE);
                    nextButton.setEnabled(false);
                }
            }
        });

        return mRootView;

    }

    /**
     * Builds the dialog from alert_dirctchat_start, whose start_button dismisses it; the dialog is
     * shown here and also returned.
     */
    public static class AlertDialogFragment extends DialogFragment {

        private AlertDialog dialog;
        private AlertDialog.Builder alert;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // レイアウトを使う alert ダイアログ
            alert = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.alert_dirctchat_start, null);
            Button nextButton = view.findViewById(R.id.start_button);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });

            alert.setView(view);
            dialog = alert.create();
            dialog.show();
            return dialog;
        }
    }
}
