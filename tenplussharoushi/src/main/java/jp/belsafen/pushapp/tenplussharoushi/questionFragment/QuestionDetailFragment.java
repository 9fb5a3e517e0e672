/*
 * Shows one survey question from the fragment arguments and collects the answer. A "req" marker
 * shows when "is_must" is 1. Types 1 and 2 list the choices parsed from "select" and let
 * changeSelect toggle their isSelect flags on the JSON object shared with the adapter. Types 3 to
 * 6 pick one of four EditText fields instead. The field is prefilled from entry "1"'s title, and
 * its current text is sent to the listener with the tags "edit", "edit" once at setup and again
 * after every change.
 */
package jp.belsafen.pushapp.tenplussharoushi.questionFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailFragment extends BaseFragment {

    private QuestionDetailIndexRecyclerViewAdapter mAdapter;
    private View mRootView;
    /**
     * This holds the parsed "select" object, keyed "1" to "n". For choice types the adapter shares
     * this exact object.
     */
    JSONObject mJson;
    /**
     * This field is only assigned for types 3 to 6.
     */
    private EditText mEditText;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionDetailFragment() {
    }

    @SuppressWarnings("unused")
    public static QuestionDetailFragment newInstance(Bundle bundle) {
        QuestionDetailFragment fragment = new QuestionDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.question_detail_fragment, container, false);
        setView();
        return mRootView;
    }

    public void setView(){
        String str = "Q" + getArguments().getString("q");
        ((TextView) mRootView.findViewById(R.id.questionnum)).setText(str);
        ((TextView) mRootView.findViewById(R.id.title)).setText(getArguments().getString("title"));

        if(getArguments().getInt("is_must") == 1){
            mRootView.findViewById(R.id.req).setVisibility(View.VISIBLE);
        }else{
            mRootView.findViewById(R.id.req).setVisibility(View.GONE);
        }

        if(getArguments().getInt("type") == 1){
            ((TextView) mRootView.findViewById(R.id.type)).setText("ひとつだけ選んでください");
        }else if(getArguments().getInt("type") == 2){
            ((TextView) mRootView.findViewById(R.id.type)).setText("複数選ぶことができます");
        }else{
            ((TextView) mRootView.findViewById(R.id.type)).setText("回答を入力してください");
        }

        try {
            mJson = new JSONObject(getArguments().getString("select"));

            // Only the choice types use the list. Its visibility is switched on here.
            if (getArguments().getInt("type") == 1 || getArguments().getInt("type") == 2) {
                // Set the adapter
                View view = mRootView.findViewById(R.id.list);
                view.setVisibility(View.VISIBLE);
                if (view instanceof RecyclerView) {
                    Context context = view.getContext();
                    RecyclerView recyclerView = (RecyclerView) view;
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    mAdapter = new QuestionDetailIndexRecyclerViewAdapter(mJson, mListener);
                    recyclerView.setAdapter(mAdapter);
                }
            }else{
                // Each text type uses a different EditText from the same layout. Type 6 also
                // limits which characters can be typed.
                switch (getArguments().getInt("type")){
                    case 3:
                        mEditText = (EditText) mRootView.findViewById(R.id.editArea);
                        break;
                    case 4:
                        mEditText = (EditText) mRootView.findViewById(R.id.editAreaOneLine);
                        break;
                    case 5:
                        mEditText = (EditText) mRootView.findViewById(R.id.editAreaPhone);
                        break;
                    case 6:
                        mEditText = (EditText) mRootView.findViewById(R.id.editAreaMail);
                        inputFilter(mEditText);
                        break;
                }

                // The prefill comes from the title of entry "1", so even text questions need a
                // "select" object with that key.
                mEditText.setText(mJson.getJSONObject("1").getString("title"));

                mEditText.setVisibility(View.VISIBLE);
                mEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every change sends the whole current text, not just the part that
                        // changed.
                        mListener.onFragmentInteraction(s.toString(), "edit", "edit");
                    }
                });

                // The starting value is reported once, so the listener has an answer even if the
                // user never edits the field.
                mListener.onFragmentInteraction(mJson.getJSONObject("1").getString("title"), "edit", "edit");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * position is zero based and maps to key position + 1. The result is the one-based selected
     * keys as a string, or "" for other types or on error.
     */
    public String changeSelect(int position){

        try {
            if (getArguments().getInt("type") == 1) {
                // In single-choice mode, a second tap on the selected choice clears it; otherwise
                // every choice is cleared before the tapped one is set.
                if(mJson.getJSONObject(String.valueOf(position + 1)).getInt("isSelect") == 1){
                    mJson.getJSONObject(String.valueOf(position + 1)).put("isSelect", 0);
                }else{
                    for (int i = 0; i < mJson.length(); i++) {
                        mJson.getJSONObject(String.valueOf(i + 1)).put("isSelect", 0);
                    }
                    mJson.getJSONObject(String.valueOf(position + 1)).put("isSelect", 1);
                }

                mAdapter.notifyDataSetChanged();

                // For example, selecting position 2 returns "3", and clearing it returns "".
                return mJson.getJSONObject(String.valueOf(position + 1)).getInt("isSelect") == 1 ? String.valueOf(position + 1) : "";
            }else if (getArguments().getInt("type") == 2) {
                // In multiple-choice mode, only the tapped choice is toggled.
                if(mJson.getJSONObject(String.valueOf(position + 1)).getInt("isSelect") == 1){
                    mJson.getJSONObject(String.valueOf(position + 1)).put("isSelect", 0);
                }else{
                    mJson.getJSONObject(String.valueOf(position + 1)).put("isSelect", 1);
                }

                mAdapter.notifyDataSetChanged();

                String str = "";
                // Builds the selected keys in key order, joined by commas. With keys 1 and 3 set
                // this gives "1,3"; with none set it gives "".
                for (int i = 0; i < mJson.length(); i++) {
                    if(mJson.getJSONObject(String.valueOf(i + 1)).getInt("isSelect") == 1) {
                        if(TextUtils.isEmpty(str)) {
                            str = String.valueOf(i + 1);
                        }else{
                            str += "," + String.valueOf(i + 1);
                        }
                    }
                }

                return str;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The filter checks each inserted chunk, not the whole text. A paste with even one character
     * outside the pattern's class is rejected in full.
     */
    private void inputFilter(EditText edit){
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {

                String Unicode = source.toString();

                Pattern mPattern = Pattern.compile("^[0-9a-zA-Z@¥.¥_¥¥-]+$");

                // A deletion arrives as an empty source. It fails the "+" pattern, but returning
                // "" is the same as the empty source, so deletions still work.
                if(mPattern.matcher(Unicode).matches()) {
                    return source;
                }else{
                    return "";
                }
            }
        };

        // setFilters replaces the field's whole filter array, so any filters set on this EditText
        // before this call are dropped.
        edit.setFilters(new InputFilter[] {filter});
    }

}
