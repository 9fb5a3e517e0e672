/*
 * Shows a summary list of all questions and their answers, parsed from the "qa" argument as a JSON
 * object keyed "1".."n". setView runs from onCreateView and hands the parsed object and the
 * listener to QuestionCheckIndexRecyclerViewAdapter.
 */
package jp.belsafen.pushapp.kabonet2.questionFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class QuestionCheckFragment extends BaseFragment {


    /**
     * The Bundle must carry "qa" as a JSON object string.
     */
    public static QuestionCheckFragment newInstance(Bundle arg) {
        QuestionCheckFragment fragment = new QuestionCheckFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    private View mRootView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionCheckFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.question_check_fragment, container, false);
        setView();
        return mRootView;
    }


    public void setView() {


        // Set the adapter
        View view = mRootView.findViewById(R.id.list);
        // The list is made visible here before the adapter is attached.
        view.setVisibility(View.VISIBLE);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;

            recyclerView.setLayoutManager(new LinearLayoutManager(context));


            JSONObject obj = null;
            try {
                // On a parse failure obj stays null and is still passed to the adapter below.
                obj = new JSONObject(getArguments().getString("qa"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            recyclerView.setAdapter(new QuestionCheckIndexRecyclerViewAdapter(obj, mListener));
        }
    }
}
