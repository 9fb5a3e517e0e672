/*
 * Renders a JSON array of menu rows as a RecyclerView list and turns each tap into a navigation
 * callback on the fragment listener. Each row object supplies "thumb" (the name of a string
 * resource holding an icon glyph), "menu" (the label), "next" (the destination kind) and, for most
 * kinds, "link". onBindViewHolder fills a ViewHolder from the row at its position and attaches a
 * click handler that reads the same row back through holder.mItem. Binding a "directchat" row also
 * starts a one-time Firebase email sign-in, recorded as an "AUTH" flag in the "DataSave"
 * preferences. The same preferences supply the background and text colours for every row.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import jp.belsafen.pushapp.tenplussharoushi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MenuIndexRecyclerViewAdapter extends RecyclerView.Adapter<MenuIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * Rows are read by position at bind time, so item count and content follow whatever this array
     * holds; the adapter never copies or changes it.
     */
    private final JSONArray mIndexList;
    /**
     * May be null, in which case taps on rows do nothing.
     */
    private final BaseFragment.OnFragmentInteractionListener mListener;

    MenuIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.mItem = mIndexList.getJSONObject(position);
            // Looks up a string resource whose name is the row's "thumb" value, e.g. a thumb of
            // "x" resolves R.string.x if such a resource exists; getIdentifier returns 0 when it
            // does not, and the icon is then left blank rather than throwing.
            int fa_icon_id = holder.mView.getResources().getIdentifier(holder.mItem.getString("thumb"), "string", holder.mView.getContext().getPackageName());
            holder.mIconView.setText(fa_icon_id == 0 ? "" : holder.mView.getResources().getString(fa_icon_id));
            holder.mTypeView.setText(holder.mItem.getString("menu"));
            // Any row whose "next" is "directchat" triggers this check, so sign-in can start while
            // the list is merely scrolled, before any tap.
            if (holder.mItem.getString("next").equals("directchat")) {
                final SharedPreferences pref = holder.mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
                // Sign-in is attempted on each bind of a directchat row until a successful attempt
                // stores AUTH=true; failures store nothing, so the next bind tries again.
                if (!pref.getBoolean("AUTH", false)) {
                        // The login email is the stored SID followed by a fixed domain suffix; an
                        // absent SID gives an address made of the suffix alone.
                        FirebaseAuth.getInstance().signInWithEmailAndPassword(pref.getString("SID", "") + "@messaging.example", "YOUR_PASSWORD").addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                Log.d("ContentValues", "signInWithEmail:onComplete:" + task.isSuccessful());

                                if (task.isSuccessful()) {
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("AUTH", true);
                                    editor.apply();
                                }
                            }
                        });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The handler reads holder.mItem at tap time rather than capturing the row, so a recycled
        // holder always dispatches for its current row.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    try {
                        // "index" and "message" send an empty link; every other listed kind sends
                        // "link", the "next" value and "menu". A "next" not listed here uses the
                        // two-argument callback with link and label only. A missing "link" throws,
                        // is logged, and no callback is made.
                        switch (holder.mItem.getString("next")) {
                            case "index":
                                mListener.onFragmentInteraction("", "index", holder.mItem.getString("menu"));
                                break;
                            case "news":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), "news", holder.mItem.getString("menu"));
                                break;
                            case "news2":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), "news2", holder.mItem.getString("menu"));
                                break;
                            case "message":
                                mListener.onFragmentInteraction("", "message", holder.mItem.getString("menu"));
                                break;
                            case "directchat":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            case "faq_cate":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            case "faq":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            case "questionnaire_cate":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            case "questionnaire":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            case "menu_cate":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            case "menu":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            case "elearning_cate":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            case "elearning":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            case "gallery_cate":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            case "gallery":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            case "coupon":
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("next"), holder.mItem.getString("menu"));
                                break;
                            default:
                                mListener.onFragmentInteraction(holder.mItem.getString("link"), holder.mItem.getString("menu"));
                                break;
                        }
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
     * Holds one row's views and the JSON object last bound to it; mItem is null until the first
     * bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTypeView;
        final TextView mIconView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mIconView = (TextView) view.findViewById(R.id.icon);
            mIconView.setText("");
            mTypeView = (TextView) view.findViewById(R.id.type);
            mTypeView.setText("");
            // Both text views use the FontAwesome asset so the glyph from the "thumb" resource and
            // any glyphs in the label render; the typeface is loaded anew for each holder created.
            Typeface font_awesomeFont = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mIconView.setTypeface(font_awesomeFont);
            mTypeView.setTypeface(font_awesomeFont);
            SharedPreferences pref = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            // A missing colour key yields 0, which as an ARGB colour is fully transparent, for
            // both background and text.
            int col = pref.getInt("BACKGROUNDCOLOR", 0);
            int fcol = pref.getInt("FONTCOLOR", 0);
            view.setBackgroundColor(col);
            mIconView.setTextColor(fcol);
            mTypeView.setTextColor(fcol);
        }

        @Override
        public String toString() {
            // Appends the row's label so holders are identifiable in logs.
            return super.toString() + " '" + mTypeView.getText() + "'";
        }
    }
}
