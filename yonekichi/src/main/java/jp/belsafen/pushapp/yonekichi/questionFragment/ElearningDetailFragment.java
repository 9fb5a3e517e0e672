/*
 * Shows one e-learning quiz question built from the fragment arguments: its number, title, an
 * instruction picked by "type", and a choice list parsed from the "select" JSON string. setView
 * turns that string into mJson, a map keyed "1".."n" whose entries each get an isSelect flag,
 * appends one more entry holding the "comment" text, and passes the same object to the adapter.
 * changeSelect takes a zero-based position, changes flags in that shared object, refreshes the
 * adapter and shows a correct or incorrect image. onCreateView must run before changeSelect,
 * because changeSelect reads mJson, mAdapter and mRootView.
 */
package jp.belsafen.pushapp.yonekichi.questionFragment;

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

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ElearningDetailFragment extends BaseFragment {

    /**
     * The adapter holds this same object, so flag changes made here show up after
     * notifyDataSetChanged without rebuilding the list.
     */
    JSONObject mJson;
    private View mRootView;
    private ElearningDetailIndexRecyclerViewAdapter mAdapter;

    public static ElearningDetailFragment newInstance(Bundle args) {
        ElearningDetailFragment fragment = new ElearningDetailFragment();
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

        mRootView = inflater.inflate(R.layout.elearning_detail_fragment,container,false);

        setView();

        return mRootView;
    }

    @SuppressWarnings("deprecation")
    public void setView() {

        // A missing "q" argument yields the text "Qnull".
        String q = "Q" + getArguments().getString("q");
        ((TextView)mRootView.findViewById(R.id.questionnum)).setText(q);
        ((TextView)mRootView.findViewById(R.id.title)).setText(getArguments().getString("title"));

        // Type 1 means one choice and type 2 means several; every other value gets the free-text
        // instruction.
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
            // Keys must run "1".."n" with no gaps. A missing key throws JSONException, which is
            // caught below, and the list is never set up.
            for (int i = 0; i < mJson.length(); i++) {
                mJson.getJSONObject(String.valueOf(i + 1)).put("isSelect",0);
            }
            //その他の回答のためにselect項目を追加
            JSONObject json = new JSONObject();
            json.put("isSelect",0);
            json.put("title", getArguments().getString("comment"));
            // The length is read before the put, so with 3 choices the comment entry goes under
            // "4". The last key then always equals mJson.length(), which both changeSelect and the
            // adapter rely on.
            mJson.put(String.valueOf(mJson.length()+1), json);

            // Set the adapter
            View view = mRootView.findViewById(R.id.list);
            // If the list view is not a RecyclerView, mAdapter stays null.
            if (view instanceof RecyclerView) {
                Context context = view.getContext();
                RecyclerView recyclerView = (RecyclerView) view;
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                mAdapter = new ElearningDetailIndexRecyclerViewAdapter(mJson,mListener);
                recyclerView.setAdapter(mAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type 1 is handled. It returns the tapped 1-based key, and any other type returns "".
     */
    public String changeSelect(int position){
        try {
            if (getArguments().getInt("type") == 1) {   //単数選択の場合
                // Tapping a choice that is already selected clears it. The comment entry keeps
                // whatever flag it had.
                if(mJson.getJSONObject(String.valueOf(position + 1)).getInt("isSelect") == 1){
                    mJson.getJSONObject(String.valueOf(position + 1)).put("isSelect",0);
                }else{
                    // This loop also clears the comment entry, because its key is within
                    // 1..length().
                    for (int i = 0; i < mJson.length(); i++) {
                        mJson.getJSONObject(String.valueOf(i + 1)).put("isSelect",0);
                    }
                    // After this choice is marked, the last (comment) entry is marked too; the
                    // adapter reads that flag as "answered" and reveals the correct choices.
                    mJson.getJSONObject(String.valueOf(position + 1)).put("isSelect",1);

                    //その他選択
                    mJson.getJSONObject(String.valueOf(mJson.length())).put("isSelect",1);
                }
                mAdapter.notifyDataSetChanged();

                //背景色変更
                if(!TextUtils.isEmpty(getArguments().getString("comment"))){  //コメントがあれば
                    // The tinted background is applied only when a comment text exists.
                    mRootView.setBackgroundColor(Color.parseColor("#f1e9de"));
                }

                ImageView imageView = (ImageView)mRootView.findViewById(R.id.answer_image);
                imageView.setVisibility(View.VISIBLE);

                //〇×表示
                JSONObject json = mJson.getJSONObject(String.valueOf(position + 1));
                // The ok image needs the tapped entry to be selected and its isAnser to be 1.
                // After a deselect, isSelect is 0, so the ng image shows.
                if(json.getInt("isSelect") == 1 && json.getInt("isAnser") == 1){
                    //正解
                    imageView.setImageResource(R.drawable.ok);
                }else{
                    imageView.setImageResource(R.drawable.ng);
                }
                // The key is returned even when the tap cleared the selection; for example,
                // position 2 returns "3".
                return String.valueOf(position + 1);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "";
    }

}
