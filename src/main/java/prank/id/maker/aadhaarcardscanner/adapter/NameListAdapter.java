/*
 * RecyclerView adapter that lists JSONObject records by their "name" field. A tap on a row's card
 * reports its position to the OnItemClickListener given in the constructor, and the listener maps
 * that position back to the record.
 */
package prank.id.maker.aadhaarcardscanner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import prank.id.maker.aadhaarcardscanner.R;

public class NameListAdapter extends RecyclerView.Adapter<NameListAdapter.NameListHolder> {
    private ArrayList<JSONObject> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the name of the row bound last; every bind overwrites it.
     */
    String selectedName;
    private OnItemClickListener listener;

    public NameListAdapter(Context context, ArrayList<JSONObject> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public NameListHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NameListHolder holder, int position) {
        bindName(holder, position);

    }

    /**
     * The listener is set on every bind, so a recycled row reports the position it was last bound
     * to.
     */
    public void bindName(NameListHolder holder, final int position) {
        try {
            // Without a "name" key, getString throws and the row keeps whatever text and listener
            // it already had.
            selectedName = items.get(position).getString("name");
            Log.e("position", "" + position);
            holder.nameView.setText(selectedName);
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public NameListHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.name_list_item, parent, false);
        return new NameListHolder(view);
    }

    public class NameListHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        LinearLayout cardLayout;

        public NameListHolder(View itemView) {
            super(itemView);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.llCard);
            nameView = (TextView) itemView.findViewById(R.id.text_name);
        }
    }

    /**
     * Receives the position of the tapped row, which indexes the same list passed to the
     * constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
