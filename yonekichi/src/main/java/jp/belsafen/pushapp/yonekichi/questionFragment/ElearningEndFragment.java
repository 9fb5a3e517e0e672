package jp.belsafen.pushapp.yonekichi.questionFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.fragment.BaseFragment;

/**
 * eラーニングの結果画面（問題数、正解数、正解率）
 */
public class ElearningEndFragment extends BaseFragment {

    public static ElearningEndFragment newInstance(Bundle bundle) {
        ElearningEndFragment fragment = new ElearningEndFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.elearning_end_fragment, container, false);
        ((TextView) rootView.findViewById(R.id.countq)).setText("問題数　" + getArguments().getInt("countq") + "問");
        ((TextView) rootView.findViewById(R.id.hit)).setText("正解数　" + getArguments().getInt("hit") + "問");
        ((TextView) rootView.findViewById(R.id.parsent)).setText("正解率　" + getArguments().getInt("parsent") + "%");
        return rootView;
    }
}
