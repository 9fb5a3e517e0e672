/*
 * Compose screen for a message, shown as a child of MessageMainFragment. It holds the title and
 * detail fields, which MessageMainFragment reads when its send button is tapped. On view creation
 * it shows the parent's send menu and hands over the MSID from its arguments. onDestroy hides the
 * menu again and clears that MSID. The parent is either the enclosing fragment or the fragment
 * tagged mainmessage.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import jp.belsafen.pushapp.yonekichi.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MessageCreateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MessageCreateFragment extends BaseFragment {

    private View mRootView;
    /**
     * Package-private so MessageMainFragment can read the typed subject and body when it builds
     * the POST.
     */
    EditText mTitleView;
    EditText mDetailView;

    /**
     * The MSID travels to MessageMainFragment.mMsid; an empty value or "new" makes the send go out
     * with a blank msid.
     */
    public static MessageCreateFragment newInstance(String msid) {
        MessageCreateFragment fragment = new MessageCreateFragment();
        Bundle args = new Bundle();
        args.putString("MSID", msid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_message_create, container, false);
        // Runs on every view creation, so the send menu comes back whenever this screen's view is
        // rebuilt.
        setView();

        return mRootView;
    }

    public void setView() {
        mTitleView = (EditText) mRootView.findViewById(R.id.createtitle);
        mDetailView = (EditText) mRootView.findViewById(R.id.createdetail);

        // Uses the parent fragment when nested, otherwise looks up the fragment tagged
        // mainmessage; either way the cast expects a MessageMainFragment to be found.
        if (getParentFragment() instanceof MessageMainFragment) {
            ((MessageMainFragment)getParentFragment()).toggleMenuVisible(true) ;
            ((MessageMainFragment)getParentFragment()).mMsid = getArguments().getString("MSID");
        }else{
            ((MessageMainFragment) getFragmentManager().findFragmentByTag("mainmessage")).toggleMenuVisible(true);
            ((MessageMainFragment)getFragmentManager().findFragmentByTag("mainmessage")).mMsid = getArguments().getString("MSID");
        }
    }

    @Override
    public void onDestroy() {
        // Undoes setView: hides the send menu and resets mMsid to empty, so a later send without a
        // compose screen cannot reuse this MSID.
        if (getParentFragment() instanceof MessageMainFragment) {
            ((MessageMainFragment)getParentFragment()).toggleMenuVisible(false) ;
            ((MessageMainFragment)getParentFragment()).mMsid = "";
        }else{
            ((MessageMainFragment) getFragmentManager().findFragmentByTag("mainmessage")).toggleMenuVisible(false);
            ((MessageMainFragment)getFragmentManager().findFragmentByTag("mainmessage")).mMsid = "";
        }

        // super.onDestroy() is called last, after the parent has been updated.
        super.onDestroy();
    }
}
