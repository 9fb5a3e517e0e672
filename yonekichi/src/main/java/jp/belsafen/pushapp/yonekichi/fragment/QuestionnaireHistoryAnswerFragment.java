/*
 * Shows a questionnaire's earlier answers, fetched from the URL in the arguments, with a cancel
 * button. The response's "qa" object goes to QuestionnaireHistoryAnswerRecyclerViewAdapter, and
 * its "cancel" string is kept as the URL the button requests. onCreateView sends a request with
 * mode 0 and onResume sends one with mode 1, so a first display issues two requests. result_job
 * builds the view for mode 0 or when no adapter exists yet, and otherwise swaps the data into the
 * existing adapter. The cancel button sends its request and then pops the fragment back stack.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of previously given questionnaire answers.
 */
public class QuestionnaireHistoryAnswerFragment extends BaseFragment {

    /**
     * Set in onCreateView; setView finds the list and cancel button through it.
     */
    private View mRootView;

    /**
     * The latest "qa" object, which either seeds a new adapter or replaces the current adapter's
     * data.
     */
    private JSONObject mIndexList = null;
    /**
     * Empty until the first response. It is always updated in result_job before setView installs
     * the button listener that reads it.
     */
    private String mCancelURL = "";

    /**
     * Null until setView runs with a RecyclerView list. While it is null, result_job rebuilds the
     * view whatever the mode.
     */
    private QuestionnaireHistoryAnswerRecyclerViewAdapter mAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionnaireHistoryAnswerFragment() {
    }

    /**
     * reloadData and onResume both read "NEXT_URL" from these arguments.
     */
    @SuppressWarnings("unused")
    public static QuestionnaireHistoryAnswerFragment newInstance(String next) {
        QuestionnaireHistoryAnswerFragment fragment = new QuestionnaireHistoryAnswerFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", next);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_questionnaire_answer, container, false);

        SharedPreferences pref_data = mRootView.getContext().getSharedPreferences("DataSave",
                Context.MODE_PRIVATE);
        int bgColor = pref_data.getInt("BACKGROUNDCOLOR", 0x00000000);
        mRootView.setBackgroundColor(bgColor);

        // Sends the mode 0 request; onResume then sends its own mode 1 request, and both responses
        // go to result_job.
        reloadData();

        return mRootView;
    }

    public void reloadData(){
        HttpPostTask task_getHttp = new HttpPostTask(this, 0);

        task_getHttp.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    public void setView() {

        // Set the adapter
        View view = mRootView.findViewById(R.id.list);

        Button cancelButton = (Button) mRootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This task is built without the fragment or a mode, and the screen is popped
                // right after it starts without waiting.
                HttpPostTask task_postHttp = new HttpPostTask();
                task_postHttp.execute(mCancelURL, "GET", "");

                // Leaves this screen by popping the back stack once the cancel request has been
                // started.
                getFragmentManager().popBackStack();
            }
        });

        // If R.id.list is not a RecyclerView, mAdapter stays null and later responses keep calling
        // setView.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A new adapter is created only on the setView path. Mode 1 responses update this
            // instance instead of replacing it.
            mAdapter = new QuestionnaireHistoryAnswerRecyclerViewAdapter(mIndexList, mListener);
            recyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void result_job(JSONObject rtn_json, int mode_reload) {
        try {
            mIndexList = rtn_json.getJSONObject("qa");
            // Read after "qa". If "cancel" is missing, mIndexList is already updated but the view
            // is not refreshed.
            mCancelURL = rtn_json.getString("cancel");
            // Mode 0 (or no adapter yet) builds the view, other modes refresh the existing adapter
            if (mode_reload == 0 || mAdapter == null) {
                setView();
            } else {
                // Gives the adapter the new object and then tells the RecyclerView to rebind all
                // rows.
                mAdapter.changeDataSet(mIndexList);
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mode 1 marks this as a resume refresh. If it arrives after the view exists, result_job
        // updates the adapter in place.
        HttpPostTask task_getHttp = new HttpPostTask(this, 1);

        task_getHttp.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }
}
