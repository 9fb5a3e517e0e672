/*
 * Binds a JSONArray of news items to list rows by array position. Each row gets a thumbnail loaded
 * from the item's "image" URL by a background task, a reformatted "regdate", the "title", a fixed
 * info icon and a fixed notice label. The icon font and colours are applied once per row view in
 * the ViewHolder. A tap passes the item's "next" and "title" values to the listener.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.GetListImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that displays news items from a {@link JSONArray} and makes a call to the
 * specified {@link BaseFragment.OnFragmentInteractionListener}.
 */
class NewsIndexRecyclerViewAdapter extends RecyclerView.Adapter<NewsIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * Indexed directly by position; getItemCount reads its length.
     */
    private final JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    NewsIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            // If any field read below is missing, the JSONException skips the rest of this block,
            // but the click listener is still set.
            holder.mItem = mIndexList.getJSONObject(position);

            // A new image task starts on every bind, including when a recycled holder is rebound.
            GetListImageTask task = new GetListImageTask(holder.mThumbView);
            task.execute(holder.mItem.getString("image"));

            // A value like yyyy-MM-dd becomes yyyy年MM月dd日. Parsing reads only the leading date
            // part, so any text after it is ignored.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
            try{
                Date date = df.parse(holder.mItem.getString("regdate"));
                df = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
                String dateString = df.format(date);
                holder.mDateView.setText(dateString);
            }
            catch (ParseException pe){
                pe.printStackTrace();
            }

            holder.mTitleView.setText(holder.mItem.getString("title"));

            // The icon glyph comes from a string resource looked up by name at runtime. It is
            // shown with the icon font set in the ViewHolder.
            int resId = holder.mView.getResources().getIdentifier("fa_info_circle","string",holder.mView.getContext().getPackageName());
            holder.mIconView.setText(holder.mView.getResources().getString(resId));
            // Every row is labelled お知らせ (notice) regardless of the item.
            holder.mTypeView.setText("お知らせ");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    try {
                        // Reads from holder.mItem at click time, so a recycled holder uses the
                        // item from its latest bind.
                        mListener.onFragmentInteraction(holder.mItem.getString("next"), holder.mItem.getString("title"));
                    }
                    catch (JSONException e){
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

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTitleView;
        final TextView mIconView;
        final TextView mDateView;
        final ImageView mThumbView;
        final TextView mTypeView;
        JSONObject mItem;

        /**
         * Font and colours are applied once when the row view is created, not on each bind.
         * Preference colours default to 0 when unset.
         */
        ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbView = (ImageView) view.findViewById(R.id.thumb);
            mDateView = (TextView) view.findViewById(R.id.date);
            mTitleView = (TextView) view.findViewById(R.id.title);
            mIconView = (TextView) view.findViewById(R.id.icon);
            mTypeView = (TextView) view.findViewById(R.id.type);

            // The font asset is loaded again for every new holder and applied to all four text
            // views.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mDateView.setTypeface(font);
            mTitleView.setTypeface(font);
            mIconView.setTypeface(font);
            mTypeView.setTypeface(font);

            SharedPreferences data = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            int backgroundColor = data.getInt("BACKGROUNDCOLOR",0);
            int fontColor = data.getInt("FONTCOLOR",0);
            int lightFontColor = data.getInt("LIGHTFONTCOLOR",0);

            view.setBackgroundColor(backgroundColor);
            mTitleView.setTextColor(fontColor);
            mDateView.setTextColor(lightFontColor);
            mIconView.setTextColor(lightFontColor);
            mTypeView.setTextColor(lightFontColor);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
