/*
 * Message screen with two tabs of MessageReceiveListFragment, inbox and sent, and a send button in
 * the options menu. The button shows only while menuVisible is true, which the compose fragment
 * sets through toggleMenuVisible. Sending reads the compose fields, Base64-encodes and then
 * URL-encodes them, and posts them with the client, SID and mMsid through HttpPostTask. result_job
 * shows a toast and, on success, pops the compose screen and refreshes the current tab.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MessageMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MessageMainFragment extends BaseFragment {

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private View mRootView;
    /**
     * Read by onPrepareOptionsMenu; false until a compose screen calls toggleMenuVisible(true).
     */
    private boolean menuVisible = false;
    /**
     * Set by MessageCreateFragment; empty or "new" sends a blank msid, and any other value is sent
     * as given.
     */
    public String mMsid = "";
    public static MessageMainFragment newInstance() {
        MessageMainFragment fragment = new MessageMainFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true) ;

        mRootView = inflater.inflate(R.layout.fragment_message_main, container, false);

        // The child manager is used because the tab pages are nested inside this fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        ViewPager mViewPager = (ViewPager) mRootView.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The adapter records no page until its first setPrimaryItem call. Otherwise
                // onResume is called directly on the recorded page so it can reload, because
                // swiping between pages that are already created does not run a lifecycle resume.
                if(mSectionsPagerAdapter.getCurrentFragment() == null) return;
                mSectionsPagerAdapter.getCurrentFragment().onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        TabLayout tabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        final SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", android.content.Context.MODE_PRIVATE);

        int bc = pref.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(bc);

        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater) ;

        inflater.inflate(R.menu.message_send, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Applies the flag to every item in the menu passed in, which can include items added by
        // the activity or by other fragments.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(menuVisible);
            menu.getItem(i).setVisible(menuVisible);
        }
    }

    public void toggleMenuVisible(boolean v) {
        this.menuVisible = v;

        // Makes the system run onPrepareOptionsMenu again, so the new flag takes effect.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.send_button) {
            HttpPostTask task = new HttpPostTask(this, 0);

            final SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", android.content.Context.MODE_PRIVATE);
            Resources res = getResources();

            final String URL = res.getString(R.string.domainURL) + "json/message/post/";
            Log.d("debug", "url: "+URL);
            String SID = pref.getString("SID", "");

            String client = "client=" + res.getString(R.string.clientID);
            String session = client + "&sid=" + SID;
            String msid;
            String postMsid;

            // Both branches end with "&msid=" and differ only in the value. For example, mMsid
            // "42" with client X and sid Y gives "client=X&sid=Y&msid=42".
            if(TextUtils.isEmpty(mMsid) || mMsid.equals("new")) {
                msid = session + "&msid=";
                postMsid = msid + "";
            }else{
                msid = session + "&msid=";
                postMsid = msid + mMsid;
            }

            // Expects a child fragment tagged create to exist while the send button is visible;
            // that is the compose screen that turned the button on.
            String title = ((MessageCreateFragment)getChildFragmentManager().findFragmentByTag("create")).mTitleView.getText().toString();
            String detail = ((MessageCreateFragment)getChildFragmentManager().findFragmentByTag("create")).mDetailView.getText().toString();

            // Base64 with NO_WRAP gives one line with no line breaks, and getBytes uses the
            // platform default charset.
            title = Base64.encodeToString(title.getBytes(), Base64.NO_WRAP);
            detail = Base64.encodeToString(detail.getBytes(), Base64.NO_WRAP);

            try{
                // Base64 output can contain +, / and =, which have other meanings in a form body,
                // so they are escaped; for example "=" becomes "%3D".
                title = URLEncoder.encode(title, "UTF-8");
                detail = URLEncoder.encode(detail, "UTF-8");
                String subject = "subject=" + title;
                String body = "body=" + detail;

                postMsid += "&" + subject;
                postMsid += "&" + body;

            }catch (UnsupportedEncodingException e){
                // If this were thrown, subject and body would be left out and the post would carry
                // only client, sid and msid.
                e.printStackTrace();
            }

            String post = postMsid;
            // The body carries the session id, so only its size is logged
            Log.d("debug", "body length: " + post.length());
            // The reply comes back to result_job below.
            task.execute(URL, "POST", post);

            // Closes the soft keyboard left open by the compose fields.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mRootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void result_job(JSONObject result,int Flag){
        try {
            // A null result or a false value counts as failure; a missing result key throws and is
            // caught, so no toast is shown.
            boolean res = result != null && result.getBoolean("result");
            Toast toast;
            if(res) {
                // The message means "Sent".
                toast = Toast.makeText(getContext(),"送信しました",Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                // Pops the latest child transaction to leave the compose screen, then refreshes
                // the visible tab so the new message can appear.
                getChildFragmentManager().popBackStack();
                mSectionsPagerAdapter.getCurrentFragment().onResume();
            }else{
                // The message means "Sending failed".
                toast = Toast.makeText(getContext(),"送信に失敗しました",Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * A FragmentPagerAdapter that also records the page most recently made primary, so the pager
     * listener and result_job can refresh it.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private Fragment mCurrentFragment;

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // setPrimaryItem runs often, so the reference is replaced only when the page actually
            // changes.
            if (mCurrentFragment != object) {
                mCurrentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the inbox list (true) and any other position is the sent list (false);
            // getCount limits positions to 0 and 1.
            if(position == 0){
                return MessageReceiveListFragment.newInstance(true);
            }else{
                return MessageReceiveListFragment.newInstance(false);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position ==0){
                // The tab titles are Japanese for "Inbox" and "Sent", matching the page order in
                // getItem.
                return "受信トレイ";
            }else{
                return "送信済み";
            }
        }
    }



}
