/*
 * Shows sent and received messages in two tabs and sends a new message from a compose child. A
 * ViewPager backed by SectionsPagerAdapter holds two MessageReceiveListFragment pages; the adapter
 * tracks the visible page so it can be refreshed by calling its onResume. The send options item
 * stays hidden until MessageCreateFragment calls toggleMenuVisible(true) and sets mMsid. Pressing
 * it reads the compose fields by the child tag "create", posts them with the stored SID to the
 * message endpoint through HttpPostTask, and result_job reports the outcome, pops the child back
 * stack and refreshes the visible tab.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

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

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageMainFragment extends BaseFragment {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private View mRootView;

    /**
     * Read by onPrepareOptionsMenu; only toggleMenuVisible changes it.
     */
    private boolean menuVisible = false;

    /**
     * Set by MessageCreateFragment; "" or "new" both send an empty msid parameter, any other value
     * is sent as is.
     */
    public String mMsid = "";

    public static MessageMainFragment newInstance() {
        return new MessageMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        mRootView = inflater.inflate(R.layout.fragment_message_main, container, false);

        // Create the adapter that will return a fragment for each of the
        // sections.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = (ViewPager) mRootView.findViewById(R.id.container);
        viewPager.setAdapter(mSectionsPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The adapter has no current fragment until it has reported a primary item, so
                // early page changes are ignored.
                if (mSectionsPagerAdapter.getCurrentFragment() == null) {
                    return;
                }
                // Calling onResume directly makes the page reload its content on each tab switch.
                mSectionsPagerAdapter.getCurrentFragment().onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int col = pref.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(col);

        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.message_send, menu);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Every item in the menu follows the single flag, so any item added to message_send is
        // shown and hidden with the send button.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(menuVisible);
            menu.getItem(i).setVisible(menuVisible);
        }
    }

    public void toggleMenuVisible(boolean visible) {
        menuVisible = visible;
        // Invalidation makes the activity call onPrepareOptionsMenu again; requires the fragment
        // to be attached, as getActivity is otherwise null.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.send_button:
                String request_url;
                String body_str = "";

                HttpPostTask httppost = new HttpPostTask(this, 0);
                SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
                Resources res = getResources();
                request_url = res.getString(R.string.domainURL) + "json/message/post/";
                Log.d("debug", "url: " + request_url);

                String sid = pref.getString("SID", "");

                body_str += "client=" + res.getString(R.string.clientID);
                body_str += "&sid=" + sid;

                // For example mMsid "new" gives "client=…&sid=…&msid=", while mMsid "42" gives
                // "…&msid=42".
                if (TextUtils.isEmpty(mMsid) || mMsid.equals("new")) {
                    body_str += "&msid=";
                } else {
                    body_str += "&msid=" + mMsid;
                }

                String title;
                String detail;

                // Requires a MessageCreateFragment tagged "create" in the child fragment manager;
                // the send item is only visible while one exists.
                title = ((MessageCreateFragment) getChildFragmentManager().findFragmentByTag("create")).mTitleView.getText().toString();
                detail = ((MessageCreateFragment) getChildFragmentManager().findFragmentByTag("create")).mDetailView.getText().toString();

                // Text is Base64-encoded without line breaks, then URL-encoded because Base64
                // output can contain "+", "/" and "="; e.g. "Hi" becomes "SGk=" and then "SGk%3D".
                title = Base64.encodeToString(title.getBytes(), Base64.NO_WRAP);
                detail = Base64.encodeToString(detail.getBytes(), Base64.NO_WRAP);

                try {
                    title = URLEncoder.encode(title, "UTF-8");
                    detail = URLEncoder.encode(detail, "UTF-8");

                    body_str += "&subject=" + title;
                    body_str += "&body=" + detail;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The reply arrives asynchronously in result_job with tag 0.
                httppost.execute(request_url, "POST", body_str);

                // Closes the soft keyboard left open from typing in the compose fields.
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mRootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                return true;
        }
        // Any other item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void result_job(JSONObject rjson, int tag) {

        try {
            // A null response or a false "result" shows the failure toast ("Failed to send"); a
            // response without "result" is only logged, with no toast.
            if (rjson != null && rjson.getBoolean("result")) {
                Toast toast = Toast.makeText(getContext(), "送信しました", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Pops the most recent entry of the child back stack, then refreshes the visible
                // tab so it can pick up the change.
                getChildFragmentManager().popBackStack();
                mSectionsPagerAdapter.getCurrentFragment().onResume();
            } else {
                Toast toast = Toast.makeText(getContext(), "送信に失敗しました", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Updated from setPrimaryItem, so it follows whichever page the pager currently treats as
         * primary.
         */
        private Fragment mCurrentFragment;

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (mCurrentFragment != object) {
                mCurrentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;

        }

        /**
         * Page 0 gets a list built with true, every later page one built with false;
         * FragmentPagerAdapter calls this only when it has no fragment for the position yet.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            if (position == 0) {
                return MessageReceiveListFragment.newInstance(true);
            } else {
                return MessageReceiveListFragment.newInstance(false);
            }
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Page 0 is titled "Inbox" and page 1 "Sent".
            if (position == 0) {
                return "受信トレイ";
            } else {
                return "送信済み";
            }
        }
    }
}
