/*
 * Grid adapter for promoted apps: each cell shows an app name and a Glide-loaded icon, and tapping
 * its card opens the app's link with ACTION_VIEW. Cells are sized to a third of the screen width
 * and recycled through a holder stored in the view tag, so child lookups happen only when a cell
 * is first inflated. The item list is the caller's own list reference, not a copy.
 */
package prank.id.maker.aadhaarcardscanner.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import prank.id.maker.aadhaarcardscanner.R;
import prank.id.maker.aadhaarcardscanner.parser.AppItem;

public class AppGridAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    ArrayList<AppItem> apps = new ArrayList<>();
    private Activity activity;
    int screenWidth;

    public AppGridAdapter(Activity activity, ArrayList<AppItem> gridItems) {
        this.activity = activity;
        // Holds the caller's list, so later changes to it appear in the next getView calls.
        this.apps = gridItems;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the AppItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppGridHolder holder;

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Read on every call but used only when a new cell is inflated.
        screenWidth = displayMetrics.widthPixels;


        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.list_appstore_back, parent, false);
            // Width is screenWidth / 3, e.g. 1080 px gives 360 px cells; height wraps the content.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(
                    screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT));

            holder = new AppGridHolder();

            holder.cardView = (CardView) convertView.findViewById(R.id.card_view1);
            holder.logoView = (ImageView) convertView.findViewById(R.id.imgLogo);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);

        } else {

            // Recycled cells reuse the holder saved by setTag and skip the view lookups.
            holder = (AppGridHolder) convertView.getTag();
        }

        holder.nameView.setText(apps.get(position).getName());
        // The launcher icon shows until the loaded image replaces it.
        Glide.with(activity)
                .load(apps.get(position).getIcon()).placeholder(R.mipmap.ic_launcher)
                .into(holder.logoView);

        // The listener is replaced on every bind, so its captured position always matches the item
        // now in the cell.
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).getLink())));
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app can open the link.
                    Toast.makeText(activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });

        System.gc();
        return convertView;
    }

    /**
     * Holds a cell's child views so recycled cells need no lookups.
     */
    static class AppGridHolder {
        public CardView cardView;
        ImageView logoView;
        TextView nameView;
    }
}
