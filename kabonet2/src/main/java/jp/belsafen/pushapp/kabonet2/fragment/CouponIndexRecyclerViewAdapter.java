/*
 * Binds a JSONArray of coupons to image cards. Each card's height and each thumbnail's height are
 * derived from the screen width, the "image" URL is loaded by GetTopImageTask, and the "title" is
 * shown. A tap passes the "next" URL and the title to the listener's two-argument
 * onFragmentInteraction. The card background comes from the "BACKGROUNDCOLOR" preference.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.GetTopImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CouponIndexRecyclerViewAdapter extends RecyclerView.Adapter<CouponIndexRecyclerViewAdapter.ViewHolder> {

    private final JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    CouponIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_image_pager, parent, false);

        //画面幅に対して10:6の比率に合わせる
        ViewGroup.LayoutParams cardLayoutParams = view.getLayoutParams();
        // The display size is read in pixels from the default display each time a card view is
        // created.
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        // Integer maths divides before multiplying, so a width of 1080 gives 108 * 6 = 648, and
        // 1085 also gives 648. The card height is therefore about 60% of the screen width.
        int imageWidth = size.x / 10 * 6;
        cardLayoutParams.height = imageWidth;
        view.setLayoutParams(cardLayoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.mItem = mIndexList.getJSONObject(position);

            //画面比率4:3の画面比率に合わせる
            ViewGroup.LayoutParams imageLayoutParams = holder.mThumbView.getLayoutParams();
            // The thumbnail height is recomputed on every bind from the current display width.
            WindowManager wm = (WindowManager) holder.mView.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);
            // A width of 1080 gives 270 * 3 = 810, so the thumbnail is three quarters of the
            // screen width tall.
            int imageHeight = size.x / 4 * 3;
            imageLayoutParams.height = imageHeight;
            holder.mThumbView.setLayoutParams(imageLayoutParams);

            String url = holder.mItem.getString("image");
            // A new image download starts on every bind, including when a recycled holder is
            // rebound.
            new GetTopImageTask(holder.mThumbView).execute(url);
            holder.mTitleView.setText(holder.mItem.getString("title"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a tap does nothing. A missing "next" or "title" key is
                // logged, and nothing is forwarded.
                if (null != mListener) {
                    try {
                        String url = holder.mItem.getString("next");
                        mListener.onFragmentInteraction(url, holder.mItem.getString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mIndexList.length();
    }

    /**
     * Holds the card views; the date view is cleared here and never filled by this adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mThumbView;
        final TextView mDateView;
        JSONObject mItem;

        final TextView mTitleView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbView = (ImageView) view.findViewById(R.id.listImageView);
            mDateView = (TextView) view.findViewById(R.id.dateTextView);
            mTitleView = (TextView) view.findViewById(R.id.detailTextView);

            // The typeface is loaded from assets for each new holder and applied to both the date
            // and title views.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mDateView.setText("");
            mDateView.setTypeface(font);
            mTitleView.setTypeface(font);


            // When no colour is saved, the default 0 gives a fully transparent background.
            view.setBackgroundColor(mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE).getInt("BACKGROUNDCOLOR", 0));
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
