/*
 * Shows one questionnaire question from the fragment arguments: its number, its title, a required
 * mark and a prompt chosen by "type". Types 1 and 2 show the "select" options in a RecyclerView
 * through QuestionDetailIndexRecyclerViewAdapter, which shares mJson. Types 3 to 6 show one of
 * four edit fields prefilled from entry "1" and report its text to mListener. changeSelect updates
 * the isSelect flags for the choice types and returns the selected one-based keys: a single key
 * for type 1, and a comma-separated list for type 2.
 */
package jp.belsafen.pushapp.kabonet2.questionFragment;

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

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class QuestionDetailFragment extends BaseFragment {
    public static QuestionDetailFragment newInstance(Bundle arg) {
        QuestionDetailFragment fragment = new QuestionDetailFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Options are keyed "1".."n". For text types only entry "1" is read, and its title serves as
     * the initial text.
     */
    JSONObject mJson;

    private View mRootView;
    private QuestionDetailIndexRecyclerViewAdapter mAdapter;
    private EditText mEditText;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionDetailFragment() {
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


    public void setView() {

        String question = "Q" + getArguments().getString("q");
        TextView icon = (TextView) mRootView.findViewById(R.id.questionnum);
        icon.setText(question);

        TextView title = (TextView) mRootView.findViewById(R.id.title);
        title.setText(getArguments().getString("title"));

        // 必須かどうか
        if (getArguments().getInt("is_must") == 1) {
            TextView req = (TextView) mRootView.findViewById(R.id.req);
            req.setVisibility(View.VISIBLE);
        }else{
            TextView req = (TextView) mRootView.findViewById(R.id.req);
            req.setVisibility(View.GONE);
        }

        if (getArguments().getInt("type") == 1) {
            TextView tv = (TextView) mRootView.findViewById(R.id.type);
            tv.setText("ひとつだけ選んでください");
        } else if (getArguments().getInt("type") == 2) {
            TextView tv = (TextView) mRootView.findViewById(R.id.type);
            tv.setText("複数選ぶことができます");
        } else {
            TextView tv = (TextView) mRootView.findViewById(R.id.type);
            tv.setText("回答を入力してください");
        }

        try {
            // Flags are neither reset nor extended here, so changeSelect works from the isSelect
            // values exactly as they arrive in "select".
            mJson = new JSONObject(getArguments().getString("select"));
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
            } else {
                // Types 3, 4, 5 and 6 pick the multi-line, one-line, phone and mail field
                // respectively.
                switch (getArguments().getInt("type")) {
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
                        // Only the mail field gets the character filter.
                        inputFilter(mEditText);
                        break;
                }

                // The text is set before the watcher is added, so this prefill fires no callback.
                // The call at the end of this branch reports the initial value instead.
                mEditText.setText(mJson.getJSONObject("1").getString("title"));
                mEditText.setVisibility(View.VISIBLE);
                mEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every change sends the full current text, not the delta, using the
                        // three-argument form of onFragmentInteraction.
                        mListener.onFragmentInteraction(editable.toString(), "edit", "edit");
                    }
                });

                mListener.onFragmentInteraction(mJson.getJSONObject("1").getString("title"), "edit", "edit");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * num is zero-based, so the option's key is num+1. Types other than 1 and 2 return "".
     */
    public String changeSelect(int num) {
        try {

            if (getArguments().getInt("type") == 1) {
                // In single choice, tapping the selected option clears it. Otherwise all options
                // are cleared first, so at most one stays selected.
                if (mJson.getJSONObject(String.valueOf(num + 1)).getInt("isSelect") == 1) {
                    mJson.getJSONObject(String.valueOf(num + 1)).put("isSelect", 0);
                } else {
                    for (int i = 0; i < mJson.length(); i++) {
                        mJson.getJSONObject(String.valueOf(i + 1)).put("isSelect", 0);
                    }
                    mJson.getJSONObject(String.valueOf(num + 1)).put("isSelect", 1);
                }
                mAdapter.notifyDataSetChanged();

                // For example, num 2 newly selected returns "3", and the same option tapped again
                // returns "".
                return mJson.getJSONObject(String.valueOf(num + 1)).getInt("isSelect") == 1 ? String.valueOf(num + 1) : "";
            } else if (getArguments().getInt("type") == 2) {

                // Multiple choice toggles only the tapped option and leaves the others as they
                // are.
                if (mJson.getJSONObject(String.valueOf(num + 1)).getInt("isSelect") == 1) {
                    mJson.getJSONObject(String.valueOf(num + 1)).put("isSelect", 0);
                } else {
                    mJson.getJSONObject(String.valueOf(num + 1)).put("isSelect", 1);

                }

                mAdapter.notifyDataSetChanged();

                // Selected keys are collected in key order, e.g. options 1 and 3 give "1,3", and
                // no selection gives "".
                String select = "";
                for (int i = 0; i < mJson.length(); i++) {
                    if (mJson.getJSONObject(String.valueOf(i + 1)).getInt("isSelect") == 1) {
                        if (TextUtils.isEmpty(select)) {
                            select = String.valueOf(i + 1);
                        } else {
                            select = select + "," + String.valueOf(i + 1);
                        }
                    }
                }


                return select;


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // メールアドレス用の入力文字フィルター
    private void inputFilter(EditText edit) {
        InputFilter filter = new InputFilter() {
            // The whole inserted chunk must match the pattern; a chunk with any character outside
            // the class is dropped entirely, not trimmed. A deletion passes an empty source, so it
            // returns "" either way and is unaffected.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                if (source.toString().matches("^[0-9a-zA-Z@¥.¥_¥¥-]+$")) {
                    return source;
                } else {
                    return "";
                }
            }
        };

        // setFilters replaces any filters the field already had rather than adding to them.
        edit.setFilters(new InputFilter[]{filter});
    }

}
