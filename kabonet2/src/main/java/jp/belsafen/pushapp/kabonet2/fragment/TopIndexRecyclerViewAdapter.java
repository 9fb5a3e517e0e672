/*
 * Binds a JSON array of index entries to the rows of a RecyclerView. Each ViewHolder is set up
 * once per inflated row. At that point it finds its views, sets the icon font and applies the
 * colors stored in the DataSave preferences. onBindViewHolder then fills the row from the
 * JSONObject at the same position: it starts a thumbnail download, rewrites the date and resolves
 * the icon name to a string resource. A click on a row passes the entry's link and title to the
 * listener given at construction.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.GetListImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *トップ画面リストのRecyclerViewアダプタークラス
 */
class TopIndexRecyclerViewAdapter  extends RecyclerView.Adapter<TopIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * Rows map one-to-one to this array's entries by index. The adapter only reads it, so
     * getItemCount follows whatever length it has.
     */
    private final JSONArray mIndexList;
    /**
     * May be null, in which case row clicks do nothing.
     */
    private final BaseFragment.OnFragmentInteractionListener mListener;

    TopIndexRecyclerViewAdapter(JSONArray indexlist, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = indexlist;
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

        // ビューホルダーにアイテムをセット
        try{
            // Stored on the holder so the click listener reads the item bound at click time, not
            // the one bound when the listener was created.
            holder.mItem = mIndexList.getJSONObject(position);

            //画像をWebからダウンロード
            GetListImageTask task = new GetListImageTask(holder.mThumbView);
            task.execute(holder.mItem.getString("thumb"));

            // Parses the date field as year-month-day and writes it back with the 年, 月 and 日
            // markers. A value that fails to parse leaves the date text unchanged, and binding
            // goes on with the title.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.JAPAN);
            try {
                Date date =  sdf.parse(holder.mItem.getString("date"));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", java.util.Locale.JAPAN);
                final String s = simpleDateFormat.format(date);
                holder.mDateView.setText(s);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.mTitleView.setText(holder.mItem.getString("title"));


            // getIdentifier returns 0 when no string resource has the icon's name, so the icon
            // view is blanked instead of calling getString with an invalid id. The resolved string
            // is drawn in the font set on the holder.
            int resId = holder.mView.getResources().getIdentifier(holder.mItem.getString("icon"), "string", holder.mView.getContext().getPackageName());
            holder.mIconView.setText(resId == 0 ? "" : holder.mView.getResources().getString(resId));
            holder.mTypeView.setText(holder.mItem.getString("menu"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //リストアイテムのイベントを設定
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    try {
                        // リストアイテムクリックでフラグメントに通知
                        mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("title"));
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
     *リストアイテムビューホルダークラス
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mThumbView;
        final TextView mIconView;
        final TextView mTitleView;
        final TextView mDateView;
        final TextView mTypeView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbView = (ImageView) view.findViewById(R.id.thumb);
            mDateView = (TextView) view.findViewById(R.id.date);
            mTitleView = (TextView) view.findViewById(R.id.title);
            mIconView = (TextView) view.findViewById(R.id.icon);
            mTypeView = (TextView) view.findViewById(R.id.type);

            // The typeface is loaded from assets each time a holder is created, so the icon
            // strings render as glyphs of that font.
            mIconView.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf"));

            //リストアイテムのカラーをテーマ設定に合わせる
            SharedPreferences pref = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            // Missing color keys fall back to 0, which as an ARGB int is fully transparent. Colors
            // are read only when a holder is created, so a changed setting affects only holders
            // made afterwards.
            int BackgroundColor = pref.getInt("BACKGROUNDCOLOR", 0);
            int FontColor = pref.getInt("FONTCOLOR", 0);
            int LightFontColor = pref.getInt("LIGHTFONTCOLOR", 0);
            mView.setBackgroundColor(BackgroundColor);
            mTitleView.setTextColor(FontColor);
            mDateView.setTextColor(LightFontColor);
            mIconView.setTextColor(LightFontColor);
            mTypeView.setTextColor(LightFontColor);
        }

        @Override
        public String toString() {
            // Appends the current title text for readable debug output.
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
