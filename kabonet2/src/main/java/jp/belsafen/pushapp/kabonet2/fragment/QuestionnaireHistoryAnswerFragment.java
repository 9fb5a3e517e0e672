/*
 * Shows a questionnaire's answer history from the "qa" object of a JSON reply, and offers a cancel
 * button whose URL comes from the same reply. Two requests fetch the same URL: reloadData from
 * onCreateView with tag 0, and onResume with tag 1. result_job rebuilds the whole view for tag 0
 * or when no adapter exists yet. Otherwise it only hands the new data to the existing adapter, so
 * returning to this screen refreshes the list in place.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アンケートの回答履歴を表示するFragment。
 * RecyclerViewとキャンセルボタンを表示する。
 */
public class QuestionnaireHistoryAnswerFragment extends BaseFragment {

    private View mRootView;
    private JSONObject mIndexList = null;
    /**
     * Filled from the "cancel" field of each reply; it is an empty string until then.
     */
    private String mCancelURL = "";
    /**
     * Set by setView. result_job checks it to choose between a rebuild and an in-place update.
     */
    private QuestionnaireHistoryAnswerRecyclerViewAdapter mAdapter;


    /**
     * Returns a new instance of this fragment for the given URL.
     */
    public static QuestionnaireHistoryAnswerFragment newInstance(String url) {
        QuestionnaireHistoryAnswerFragment fragment = new QuestionnaireHistoryAnswerFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL",url);
        fragment.setArguments(args);
        return fragment;
    }

    public QuestionnaireHistoryAnswerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_questionnaire_answer, container, false);
        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int backgroundColor = data.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(backgroundColor);
        reloadData();
        return mRootView;
    }

    public void reloadData(){
        new HttpPostTask(this,0).execute(getArguments().getString("NEXT_URL"), "GET", "");
    }
    public void setView(){
        View listView = mRootView.findViewById(R.id.list);
        Button button = (Button)mRootView.findViewById(R.id.cancel);
        button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The cancel request is sent without waiting for a reply, and the fragment is
                // popped right away.
                new HttpPostTask().execute(mCancelURL, "GET", "");
                getFragmentManager().popBackStack();
            }
        });

        if (listView instanceof RecyclerView) {
            Context context = listView.getContext();
            RecyclerView recyclerView = (RecyclerView) listView;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new QuestionnaireHistoryAnswerRecyclerViewAdapter(mIndexList, mListener);
            recyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void result_job(JSONObject contents , int bindId) {
        try {
            mIndexList = contents.getJSONObject("qa");
            mCancelURL = contents.getString("cancel");
            // On first display both requests are in flight and may return in either order. If the
            // tag-1 reply comes first, mAdapter is still null, so this branch builds the view
            // anyway, and a later tag-0 reply then replaces the adapter.
            if(bindId == 0 || mAdapter == null){
                setView();
            }
            else{
                // The existing adapter gets the new object and is told that every row may have
                // changed.
                mAdapter.changeDataSet(mIndexList);
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // This runs after onCreateView on first display too, so a new fragment sends this request
        // as well as the one in reloadData.
        new HttpPostTask(this,1).execute(getArguments().getString("NEXT_URL"), "GET", "");
    }
}
