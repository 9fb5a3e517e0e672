/*
 * Shows the answers stored at a URL as a list, with a cancel button. The first load in
 * onCreateView uses request type 0 and builds the view. onResume then repeats the request with
 * type 1, which only swaps the data inside the existing adapter. result_job keeps the "qa" object
 * and the "cancel" URL from each response. The cancel button fires a GET at that URL and leaves
 * the screen.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回答詳細
 */
public class QuestionnaireHistoryAnswerFragment extends BaseFragment {

    private final static String NEXT_URL = "NEXT_URL";
    /**
     * Replaced on every response; the adapter receives it either at creation or through
     * changeDataSet.
     */
    private JSONObject mIndexList = null; // 回答一覧

    /**
     * Null until the first response reaches setView; result_job uses this to choose between
     * building the list and updating it.
     */
    private QuestionnaireHistoryAnswerRecyclerViewAdapter mAdapter;
    /**
     * Empty until a response containing "cancel" arrives.
     */
    private String mCancelURL = "";
    private View mRootView;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionnaireHistoryAnswerFragment() {
    }

    public static QuestionnaireHistoryAnswerFragment newInstance(String next) {
        QuestionnaireHistoryAnswerFragment fragment = new QuestionnaireHistoryAnswerFragment();
        Bundle args = new Bundle();
        args.putString(NEXT_URL, next);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_questionnaire_answer, container, false);
        SharedPreferences preference = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        mRootView.setBackgroundColor(preference.getInt("BACKGROUNDCOLOR", 0));
        // onResume follows onCreateView, so a first display issues two requests, one of type 0 and
        // one of type 1.
        reloadData();
        return mRootView;
    }

    public void reloadData() {
        HttpPostTask task = new HttpPostTask(this, 0);
        task.execute(getArguments().getString(NEXT_URL), "GET", "");
    }
    public void setView() {
        View view = mRootView.findViewById(R.id.list);
            // The button gets its listener only in setView, so taps before the first response do
            // nothing.
            Button cancelButton = (Button)mRootView.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpPostTask task = new HttpPostTask();
                    // The request is sent without a result callback, and the back stack is popped
                    // at once without waiting for it to finish.
                    task.execute(mCancelURL, "GET", "");
                    QuestionnaireHistoryAnswerFragment.this.getFragmentManager().popBackStack();
                }
            });

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new QuestionnaireHistoryAnswerRecyclerViewAdapter(mIndexList, mListener);
            recyclerView.setAdapter(mAdapter);
        }
    }
    @Override
    public void result_job(JSONObject job, int requestType) {
        try {
            mIndexList = job.getJSONObject("qa");
            // mIndexList is already replaced before this line, so a missing "cancel" key leaves
            // the new answers stored but not shown.
            mCancelURL = job.getString("cancel");
            // Type 0 always rebuilds the view. Type 1 rebuilds only if no adapter exists yet, for
            // example if that response arrives first, and otherwise refreshes the existing rows in
            // place.
            if(requestType == 0 || mAdapter == null){
                setView();
            }else{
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
        // Runs on every return to this fragment, so reopening it reloads the answers with type 1.
        HttpPostTask task = new HttpPostTask(this, 1);
        task.execute(getArguments().getString(NEXT_URL), "GET", "");
    }
}
