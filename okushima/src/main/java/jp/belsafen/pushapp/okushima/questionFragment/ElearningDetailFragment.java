/*
 * Shows one quiz question from the fragment's argument bundle and tracks the user's answer.
 * setView fills the number, title and instruction text, then builds a JSON map of choices plus a
 * trailing comment entry and hands it to the list adapter. changeSelect, called with a tapped row
 * position, edits that same map, redraws the list and shows a correct or wrong mark. changeSelect
 * depends on setView having run first, because it reads mJson and mAdapter.
 */
package jp.belsafen.pushapp.okushima.questionFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ElearningDetailFragment extends BaseFragment {

    private View mRootView;
    /**
     * Keys are "1" to "n" for the choices, followed by one extra key n+1 for the comment entry.
     * changeSelect edits these entries in place and then asks the adapter to redraw.
     */
    JSONObject mJson;
    private ElearningDetailIndexRecyclerViewAdapter mAdapter;

    /**
     * The bundle must carry the keys setView and changeSelect read: "q", "title", "type", "select"
     * and "comment".
     */
    public static ElearningDetailFragment newInstance(Bundle args) {
        ElearningDetailFragment fragment = new ElearningDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.elearning_detail_fragment, container, false);

        setView();

        return mRootView;

    }





    public void setView() {

        String questionNum = "Q" + getArguments().getString("q");
        ((TextView)mRootView.findViewById(R.id.questionnum)).setText(questionNum);
        ((TextView)mRootView.findViewById(R.id.title)).setText(getArguments().getString("title"));


        // Type 1 means a single choice and type 2 means multiple choice. Any other value shows the
        // free-input text, including a missing key, since getInt then returns 0.
        if(getArguments().getInt("type") == 1) {
            ((TextView) mRootView.findViewById(R.id.type)).setText("ひとつだけ選んでください");

        } else if(getArguments().getInt("type") == 2) {
            ((TextView) mRootView.findViewById(R.id.type)).setText("複数選ぶことができます");

        } else {
            ((TextView) mRootView.findViewById(R.id.type)).setText("回答を入力してください");

        }

        try {
            mJson = new JSONObject(getArguments().getString("select"));

            // The choice keys must run in order from "1" to "n". A gap makes getJSONObject throw,
            // which jumps to the catch, so no adapter is ever set.
            for(int i = 0; i < mJson.length(); i++) {
                mJson.getJSONObject(String.valueOf(i+1)).put("isSelect", 0);
            }

            // The comment is always appended as the last entry of the list
            JSONObject obj = new JSONObject();
            obj.put("isSelect", 0);
            obj.put("title", getArguments().getString("comment"));
            // Example: with 3 choices the length is 3, so the comment is stored under "4" and the
            // length becomes 4.
            mJson.put(String.valueOf(mJson.length() + 1), obj);

            View view = mRootView.findViewById(R.id.list);
            // mAdapter is only assigned here, and changeSelect calls it, so the list view must be
            // a RecyclerView.
            if (view instanceof RecyclerView) {
                Context context = view.getContext();
                RecyclerView recyclerView = (RecyclerView) view;
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                mAdapter =new ElearningDetailIndexRecyclerViewAdapter(mJson, mListener);
                recyclerView.setAdapter(mAdapter);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }



    }



/**
 * pos is the zero-based row, so it maps to key pos+1. Only type 1 is handled; every other type
 * returns "" and changes nothing.
 */
public String changeSelect(int pos) {

        try {
            if(getArguments().getInt("type") == 1) {
                if (mJson.getJSONObject(String.valueOf(pos + 1)).getInt("isSelect") == 1) {
                    mJson.getJSONObject(String.valueOf(pos + 1)).put("isSelect", 0);
                } else {
                    for(int i = 0; i < mJson.length(); i++) {
                        mJson.getJSONObject(String.valueOf(i+1)).put("isSelect", 0);
                    }
                    mJson.getJSONObject(String.valueOf(pos + 1)).put("isSelect", 1);
                    // Key mJson.length() is the comment entry, so choosing any row also marks the
                    // comment selected. Example: with 3 choices and pos 1, keys "2" and "4" become
                    // 1.
                    mJson.getJSONObject(String.valueOf(mJson.length())).put("isSelect", 1);
                }
                mAdapter.notifyDataSetChanged();

                if(!TextUtils.isEmpty(getArguments().getString("comment"))) {
                    mRootView.setBackgroundColor(Color.parseColor("#f1e9de"));
                }


                ImageView answeredImageView = (ImageView) mRootView.findViewById(R.id.answer_image);
                answeredImageView.setVisibility(View.VISIBLE);

                JSONObject obj = mJson.getJSONObject(String.valueOf(pos +1));
                // The result is ok only when the row is now selected and its isAnser is 1, so a
                // deselecting tap always shows ng. The comment entry has no isAnser, so tapping it
                // throws here: the image stays visible but unchanged, and "" is returned.
                if(obj.getInt("isSelect") == 1 && obj.getInt("isAnser") == 1) {
                    answeredImageView.setImageResource(R.drawable.ok);
                } else {
                    answeredImageView.setImageResource(R.drawable.ng);
                }


                // The key is returned even when the tap cleared the selection.
                return String.valueOf(pos + 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }


}
