/*
 * Loads a "qa" object from the "NEXT_URL" argument and shows it in a list, with a cancel button
 * that requests the reply's "cancel" URL and leaves this screen. On first display the fetch runs
 * twice: onCreateView sends it with mode 0 and onResume with mode 1. result_job keeps the "qa"
 * object and cancel URL, then either builds the button and adapter through setView (mode 0, or no
 * adapter yet) or hands the new data to the existing adapter and notifies it. mAdapter is the
 * state that decides between these two paths.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class QuestionnaireHistoryAnswerFragment extends BaseFragment {

    /**
     * Latest "qa" object, given to the adapter at creation or through changeDataSet.
     */
    private JSONObject mIndexList = null;
    /**
     * Null until setView finds a RecyclerView; result_job checks it to choose between rebuilding
     * and updating.
     */
    private QuestionnaireHistoryAnswerRecyclerViewAdapter mAdapter;
    private View mRootView;
    /**
     * Starts empty and is replaced by "cancel" on each full reply; read only when the button is
     * clicked.
     */
    private String mCancelURL = "";

    public static QuestionnaireHistoryAnswerFragment newInstance(String next_url){
        QuestionnaireHistoryAnswerFragment fragment = new QuestionnaireHistoryAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("NEXT_URL", next_url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionnaireHistoryAnswerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnaire_answer, container, false);
        mRootView = view;
        SharedPreferences pref = view.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int backColor = pref.getInt("BACKGROUNDCOLOR", 0);
        view.setBackgroundColor(backColor);


        reloadData();

        return view;
    }

    public void reloadData() {
        // Mode 0 makes result_job rebuild the view even if an adapter exists.
        new HttpPostTask(this, 0).execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    /**
     * Unlike the list fragments, no pull-to-refresh is set up here; it wires the cancel button and
     * builds a new adapter.
     */
    public void setView(){

        // Set the adapter
        View view = mRootView.findViewById(R.id.list);

        Button button = (Button) mRootView.findViewById(R.id.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCancelURL is read at click time, so it holds the latest reply's value; the back
                // stack is popped right away without waiting for this request's reply.
                new HttpPostTask().execute(mCancelURL, "GET", "");
                getFragmentManager().popBackStack();
            }
        });

        // If the list is not a RecyclerView, mAdapter stays null and every later reply goes
        // through setView again.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new QuestionnaireHistoryAnswerRecyclerViewAdapter(mIndexList, mListener);
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * "qa" is stored before "cancel" is read, so a reply lacking only "cancel" updates mIndexList
     * but skips the view update. Example: mode 0 always rebuilds; mode 1 with an adapter already
     * built updates it in place.
     */
    @Override
    public void result_job(JSONObject json, int mode) {
        try {
            mIndexList = json.getJSONObject("qa");
            mCancelURL = json.getString("cancel");
            if(mode == 0 || mAdapter == null) {
                setView();
            }else{
                mAdapter.changeDataSet(mIndexList);
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the fragment resumes, so returning to this screen refreshes the existing
     * adapter; on first display it overlaps the mode 0 fetch, and a mode 1 reply that lands while
     * mAdapter is null still builds the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        new HttpPostTask(this, 1).execute(getArguments().getString("NEXT_URL"), "GET", "");
    }
}
