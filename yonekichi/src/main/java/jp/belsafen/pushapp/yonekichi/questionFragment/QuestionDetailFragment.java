/*
 * Shows one survey question from the fragment arguments: its number, title, a required marker
 * driven by "is_must", and an instruction picked by "type". Types 1 and 2 show a choice list
 * parsed from the "select" JSON into mJson, which is shared with
 * QuestionDetailIndexRecyclerViewAdapter. changeSelect changes isSelect flags in it and returns
 * the answer as a string of keys. Types 3 to 6 show one of four edit fields, filled from the entry
 * at key "1". They report the starting text and every later change to the listener, tagged "edit".
 * onCreateView must run before changeSelect.
 */
package jp.belsafen.pushapp.yonekichi.questionFragment;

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

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailFragment extends BaseFragment {

    /**
     * The adapter holds this same object, so changes made in changeSelect appear after
     * notifyDataSetChanged.
     */
    JSONObject mJson;
    private View mRootView;
    private QuestionDetailIndexRecyclerViewAdapter mAdapter;
    private EditText mEditText;

    public static QuestionDetailFragment newInstance(Bundle args) {
        QuestionDetailFragment fragment = new QuestionDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 生成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {

        mRootView = inflater.inflate(R.layout.question_detail_fragment,container,false);

        setView();

        return mRootView;
    }

    @SuppressWarnings("deprecation")
    public void setView() {

        String q = "Q" + getArguments().getString("q");
        ((TextView)mRootView.findViewById(R.id.questionnum)).setText(q);
        ((TextView)mRootView.findViewById(R.id.title)).setText(getArguments().getString("title"));
        // Only the value 1 shows the required marker; any other value hides it.
        if(getArguments().getInt("is_must") == 1) {
            mRootView.findViewById(R.id.req).setVisibility(View.VISIBLE);
        }else{
            mRootView.findViewById(R.id.req).setVisibility(View.GONE);
        }

        if (getArguments().getInt("type") == 1) {
            ((TextView)mRootView.findViewById(R.id.type)).setText("ひとつだけ選んでください");
        } else if (getArguments().getInt("type") == 2) {
            ((TextView)mRootView.findViewById(R.id.type)).setText("複数選ぶことができます");
        } else {
            ((TextView)mRootView.findViewById(R.id.type)).setText("回答を入力してください");
        }
        try {
            mJson = new JSONObject(
                    getArguments().getString("select"));
            // Choice types get the list. Every other type takes the text-input branch.
            if(getArguments().getInt("type") == 1 || getArguments().getInt("type") == 2){
                // Set the adapter
                View view = mRootView.findViewById(R.id.list);
                view.setVisibility(View.VISIBLE);
                if (view instanceof RecyclerView) {
                    Context context = view.getContext();
                    RecyclerView recyclerView = (RecyclerView) view;
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    mAdapter = new QuestionDetailIndexRecyclerViewAdapter(mJson,mListener);
                    recyclerView.setAdapter(mAdapter);
                }
            }else{

                // Picks which edit field to show by view id. Only type 6 gets the character
                // filter.
                switch (getArguments().getInt("type")) {
                    case 3:
                        mEditText = (EditText)mRootView.findViewById(R.id.editArea);
                        break;
                    case 4:
                        mEditText = (EditText)mRootView.findViewById(R.id.editAreaOneLine);
                        break;
                    case 5:
                        mEditText = (EditText)mRootView.findViewById(R.id.editAreaPhone);
                        break;
                    case 6:
                        mEditText = (EditText)mRootView.findViewById(R.id.editAreaMail);
                        inputFilter(mEditText);
                        break;
                    default:
                }
                //値を設定
                mEditText.setText(mJson.getJSONObject("1").getString("title"));
                // The field is filled from the "title" of entry "1". That starting value is also
                // sent to the listener once, so the listener holds an answer even if the user
                // never types.
                mEditText.setVisibility(View.VISIBLE);

                //入力内容の変更を通知するTextWatcherを追加する
                mEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change sends the full current text, not just the edited part.
                        mListener.onFragmentInteraction(s.toString(), "edit", "edit");
                    }
                });

                //最初の入力値
                mListener.onFragmentInteraction(mJson.getJSONObject("1").getString("title"), "edit", "edit");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the answer for the tapped zero-based position. For type 1 it returns the selected
     * key or "" after a deselect; for type 2 it returns the comma-joined selected keys; for any
     * other type it returns "".
     */
    public String changeSelect(int position){
        try {
            if (getArguments().getInt("type") == 1) {   //単数選択の場合
                if(mJson.getJSONObject(String.valueOf(position + 1)).getInt("isSelect") == 1){
                    mJson.getJSONObject(String.valueOf(position + 1)).put("isSelect",0);
                }else{
                    // Single choice: every flag is cleared before the tapped one is set, so at
                    // most one entry stays selected.
                    for (int i = 0; i < mJson.length(); i++) {
                        mJson.getJSONObject(String.valueOf(i + 1)).put("isSelect",0);
                    }
                    mJson.getJSONObject(String.valueOf(position + 1)).put("isSelect",1);
                }
                mAdapter.notifyDataSetChanged();
                // Tapping position 1 selects key "2" and returns "2". Tapping it again clears the
                // flag and returns "".
                return mJson.getJSONObject(String.valueOf(position + 1)).getInt("isSelect") == 1 ? String.valueOf(position + 1) : "";
            } else if (getArguments().getInt("type") == 2) {    //複数選択の場合
                //選択済みであれば非選択へ、それ以外は選択済みへ
                if(mJson.getJSONObject(String.valueOf(position + 1)).getInt("isSelect") == 1){
                    mJson.getJSONObject(String.valueOf(position + 1)).put("isSelect",0);
                }else{
                    mJson.getJSONObject(String.valueOf(position + 1)).put("isSelect",1);
                }
                mAdapter.notifyDataSetChanged();

                //選択肢取得
                String answer = "";
                // Keys are scanned in ascending order, so picks at keys 3 and 1 give "1,3"
                // whatever order they were tapped in.
                for (int i = 0; i < mJson.length(); i++) {
                    if(mJson.getJSONObject(String.valueOf(i + 1)).getInt("isSelect") == 1){
                        if(TextUtils.isEmpty(answer)){
                            answer = String.valueOf(i+1);
                        }else{
                            answer += "," + String.valueOf(i+1);
                        }
                    }
                }
                return answer;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Checks each inserted chunk as a whole: if any character falls outside the class, the entire
     * chunk is dropped, so pasting "a b" inserts nothing.
     */
    private void inputFilter(EditText mEditText) {

        mEditText.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                String sourceStr = source.toString();
                String regex = "^[0-9a-zA-Z@¥.¥_¥¥-]+$";
                boolean sourceFlg = sourceStr.matches(regex);
                // A deletion passes an empty source, which fails the match; returning "" then
                // keeps the deletion as it is.
                if( sourceFlg ){
                    return source;
                }else{
                    // 使用できない文字の場合ここに入る
                    return "";
                }
            }
        }});
    }


}
