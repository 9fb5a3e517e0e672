/*
 * Shows a review list of questions with their answers. The list is parsed from the "qa" argument,
 * a JSON string, and bound through QuestionCheckIndexRecyclerViewAdapter. onCreateView inflates
 * the layout and then calls setView, which needs mRootView to be set.
 */
package jp.belsafen.pushapp.yonekichi.questionFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCheckFragment extends BaseFragment {

    private View mRootView;

    public static QuestionCheckFragment newInstance(Bundle args) {
        QuestionCheckFragment fragment = new QuestionCheckFragment();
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

        mRootView = inflater.inflate(R.layout.question_check_fragment,container,false);

        setView();

        return mRootView;
    }

    public void setView() {


        // Set the adapter
        View view = mRootView.findViewById(R.id.list);
        // The list is made visible before the type check, so it shows even when it is not a
        // RecyclerView.
        view.setVisibility(View.VISIBLE);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // If parsing fails, the exception is only logged and the adapter is still built with
            // json.
            JSONObject json = null;
            try {
                json = new JSONObject(
                        getArguments().getString("qa"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // mListener comes from BaseFragment and is handed on to the adapter unchanged.
            recyclerView.setAdapter(new QuestionCheckIndexRecyclerViewAdapter(json,mListener));
        }
    }

}
