package jp.belsafen.pushapp.yonekichi.questionFragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.fragment.BaseFragment;

public class QuestionStartFragment extends BaseFragment {

    public static QuestionStartFragment newInstance(Bundle bundle) {
        QuestionStartFragment fragment = new QuestionStartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qustion_fragment_start, container, false);
        ((TextView) rootView.findViewById(R.id.title)).setText(getArguments().getString("title"));
        ((TextView) rootView.findViewById(R.id.comment)).setText(getArguments().getString("comment"));
        ((TextView) rootView.findViewById(R.id.comment)).setMovementMethod(ScrollingMovementMethod.getInstance());

        if(getArguments().getString("countShow").equals("true")){
            rootView.findViewById(R.id.questiontitle).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.questionnum).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.questionnum)).setText(getArguments().getString("count"));
        }else{
            rootView.findViewById(R.id.questiontitle).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.questionnum).setVisibility(View.INVISIBLE);
        }

        ((TextView) rootView.findViewById(R.id.limit)).setText(getArguments().getString("limit"));
        if(getArguments().getString("limit").equals("")){
            rootView.findViewById(R.id.limittitle).setVisibility(View.INVISIBLE);
        }

        return rootView;
    }
}
