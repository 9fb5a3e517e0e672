/*
 * Shows a list built from the JSON text under the "qa" argument. onCreateView inflates the layout
 * and calls setView, which parses that text and passes it, with the base fragment's listener, to
 * the list adapter.
 */
package jp.belsafen.pushapp.okushima.questionFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCheckFragment extends BaseFragment {

    private View mRootView;

    public static QuestionCheckFragment newInstance(Bundle args) {
        QuestionCheckFragment fragment = new QuestionCheckFragment();
        fragment.setArguments(args);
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


    public void setView() {
        View view = mRootView.findViewById(R.id.list);
        // The list is made visible here whether or not it turns out to be a RecyclerView.
        view.setVisibility(View.VISIBLE);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // If "qa" cannot be parsed, the JSONException is only printed and json stays null. The
            // adapter is then built with null.
            JSONObject json = null;
            try {
                json = new JSONObject(getArguments().getString("qa"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            QuestionCheckIndexRecyclerViewAdapter adapter = new QuestionCheckIndexRecyclerViewAdapter(json, mListener);
            recyclerView.setAdapter(adapter);
        }

    }

}
