package jp.belsafen.pushapp.yonekichi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import org.json.JSONObject;

/**
 * 各画面フラグメントの基底クラス
 */
public class BaseFragment extends Fragment {

    protected OnFragmentInteractionListener mListener;
    protected BaseFragment mCurrentFragment = this;

    public void result_job(JSONObject json, int requestCode) {
        Log.d("debug", requestCode + " : " + json);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * 画面からアクティビティへの通知
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();

        void onFragmentInteraction(Bundle bundle);

        void onFragmentInteraction(String url, String title);

        void onFragmentInteraction(String url, String type, String title);

        void onFragmentInteraction(Fragment fragment, String tag);

        void onFragmentInteraction(JSONObject item, String title);
    }
}
