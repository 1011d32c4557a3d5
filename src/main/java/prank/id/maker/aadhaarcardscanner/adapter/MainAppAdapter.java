/*
 * RecyclerView adapter for the main screen's app list. createHolder inflates a row and bindHolder
 * fills in its name and Glide-loaded icon. Each holder opens its item's link when the card is
 * tapped. The list is held by reference from the constructor, so the count follows the caller's
 * list.
 */
package prank.id.maker.aadhaarcardscanner.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import prank.id.maker.aadhaarcardscanner.R;
import prank.id.maker.aadhaarcardscanner.parser.AppItem;

public class MainAppAdapter extends RecyclerView.Adapter<MainAppAdapter.MainAppHolder> {

    Context context;
    LayoutInflater inflater;
    ArrayList<AppItem> items = new ArrayList<>();
    View inflatedView;

    public MainAppAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.items = apps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MainAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Delegates to createHolder, which does the inflation.
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MainAppHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Binding sets only text and image; the click handling lives in the holder and needs no
     * rebinding.
     */
    public void bindHolder(MainAppHolder holder, int i) {
        holder.nameView.setText(items.get(i).getName());
        Glide.with(context)
                .load(items.get(i).getIcon())
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.logoView);
    }

    public MainAppHolder createHolder(ViewGroup parent, int type) {
        inflatedView = inflater.inflate(R.layout.list_appstore_main, parent, false);

        return new MainAppHolder(inflatedView);
    }

    class MainAppHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView logoView;
        CardView cardView;

        public MainAppHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            logoView = (ImageView) itemView.findViewById(R.id.imgLogo);
            cardView = (CardView) itemView.findViewById(R.id.card_view);

            // Set once per holder; getAdapterPosition is read at click time, so a row rebound to
            // another item still opens the right link.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // If no activity can open the link, a toast is shown instead.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(items.get(getAdapterPosition()).getLink())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

}
