package jp.belsafen.pushapp.yonekichi.questionFragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

class QuestionDetailIndexRecyclerViewAdapter extends RecyclerView.Adapter<QuestionDetailIndexRecyclerViewAdapter.ViewHolder> {

    private final JSONObject mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    QuestionDetailIndexRecyclerViewAdapter(JSONObject items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_question_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.mItem = mIndexList.getJSONObject(String.valueOf(position+1));
            holder.mTitleView.setText(holder.mItem.getString("title"));

            if (holder.mItem.getInt("isSelect") == 1){
                holder.mCircliView.setImageResource(R.drawable.checkbox_select);
                holder.mView.setBackgroundColor(Color.parseColor("#ede8e2"));
            }else{
                holder.mCircliView.setImageResource(R.drawable.checkbox_default);
                holder.mView.setBackgroundColor(Color.parseColor("#f8f4ee"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.mView.setId(position);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onFragmentInteraction(String.valueOf(v.getId()), "");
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
        final ImageView mCircliView;

        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mCircliView = (ImageView) view.findViewById(R.id.circle_view);
            mTitleView = (TextView) view.findViewById(R.id.title);
            mTitleView.setText("");
            mTitleView.setTypeface(Typeface.createFromAsset(
                    view.getContext().getAssets(), "fontawesome-webfont.ttf"));
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
