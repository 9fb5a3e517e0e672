/*
 * Lists questions together with their answers, read from the "qa" argument. setView parses that
 * string into a JSON object keyed "1" to "n" and passes it to
 * QuestionCheckIndexRecyclerViewAdapter, which draws one row per entry.
 */
package jp.belsafen.pushapp.tenplussharoushi.questionFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCheckFragment extends BaseFragment {

    private View mRootView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionCheckFragment() {
    }

    @SuppressWarnings("unused")
    public static QuestionCheckFragment newInstance(Bundle bundle) {
        QuestionCheckFragment fragment = new QuestionCheckFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.question_check_fragment, container, false);
        setView();
        return mRootView;
    }

    public void setView(){
        // Set the adapter
        View view = mRootView.findViewById(R.id.list);
        // The list view is made visible before it is checked to be a RecyclerView.
        view.setVisibility(View.VISIBLE);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // On a parse error the stack trace is logged, json stays null, and the adapter is
            // still created with that null value.
            JSONObject json = null;
            try {
                json = new JSONObject(getArguments().getString("qa"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            recyclerView.setAdapter(new QuestionCheckIndexRecyclerViewAdapter(json, mListener));
        }
    }
}
