package jp.belsafen.pushapp.yonekichi.questionFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.fragment.BaseFragment;

/**
 * アンケートの送信後の画面
 */
public class QuestionEndFragment extends BaseFragment {

    public static QuestionEndFragment newInstance(Bundle bundle) {
        QuestionEndFragment fragment = new QuestionEndFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.question_end_fragment, container, false);
    }
}
