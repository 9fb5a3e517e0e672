/*
 * Binds a JSON array of category entries to list_item rows, one row per element. Each entry's
 * "image" gives a thumbnail loaded by GetListImageTask, "title" gives the text and "next" is the
 * target URL. A tap forwards next, the type given at construction, and title to the fragment
 * listener, so the type only passes through. Row colours come from the shared "DataSave"
 * preferences.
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

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.GetListImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CategoryIndexRecyclerViewAdapter extends RecyclerView.Adapter<CategoryIndexRecyclerViewAdapter.ViewHolder> {

    private final JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;
    /**
     * The adapter does not read this category type itself; it hands it unchanged to every click
     * callback.
     */
    private final String mType;

    CategoryIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener, String type) {
        mIndexList = items;
        mListener = listener;
        mType = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // mItem stays on the holder, so the click listener reads whatever entry is bound to
            // that row when it is tapped, even after recycling.
            holder.mItem = mIndexList.getJSONObject(position);
            GetListImageTask task = new GetListImageTask(holder.mThumbView);
            task.execute(holder.mItem.getString("image"));                      // サムネイル読込み
            holder.mTitleView.setText(holder.mItem.getString("title"));         // タイトル
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener attached a tap does nothing, and an entry lacking "next" or
                // "title" is only logged.
                if (null != mListener) {
                    try {
                        mListener.onFragmentInteraction(holder.mItem.getString("next"), mType, holder.mItem.getString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The length is read on each call, so the count follows the array the adapter was given.
        return mIndexList.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mThumbView; // サムネイル
        final TextView  mDateView;  // 表示日(新着)
        final TextView  mTitleView; // タイトル
        final TextView  mTypeView;  // タイプ
        final TextView  mIconView;  // アイコン
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView      = view;
            mThumbView = ((ImageView) view.findViewById(R.id.thumb));
            mDateView  = ((TextView) view.findViewById(R.id.date));
            // The date, icon and type views of the shared layout are blanked, since category rows
            // show only a thumbnail and a title.
            mDateView.setText("");
            mTitleView = ((TextView) view.findViewById(R.id.title));
            mIconView  = ((TextView) view.findViewById(R.id.icon));
            mIconView.setText("");
            mTypeView = ((TextView) view.findViewById(R.id.type));
            mTypeView.setText("");

            // FontAwesome を利用
            Typeface font_awesome = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mTitleView.setTypeface(font_awesome);

            // レイアウト調整
            SharedPreferences data_save = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            // Unset keys read as 0, the fully transparent colour int, for both the row background
            // and the title text.
            int background_color = data_save.getInt("BACKGROUNDCOLOR", 0);
            int font_color = data_save.getInt("FONTCOLOR", 0);
            view.setBackgroundColor(background_color);
            mTitleView.setTextColor(font_color);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
