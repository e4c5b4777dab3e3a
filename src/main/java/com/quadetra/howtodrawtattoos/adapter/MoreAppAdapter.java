/*
 * Lists other apps with a title, image and read-only five-star rating; tapping a row opens that
 * app's store page. The store link uses the "id" query parameter of the item URL. It tries the
 * market: scheme first and falls back to the web store page when no app handles it. Search matches
 * titles the same way as the category search: NameFilter scans filteredList, the full list, and
 * publishes matches into itemList.
 */
package com.quadetra.howtodrawtattoos.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.model.MoreApp;
import com.quadetra.howtodrawtattoos.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class MoreAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The currently displayed list, replaced by publishResults.
     */
    private List<MoreApp> itemList;
    /**
     * The full list from the constructor; the filter always searches this one.
     */
    private List<MoreApp> filteredList;
    private Context context;
    private NameFilter filter;

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            View itemView = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.moreapp_item, viewGroup, false);
            return new ItemViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The holder keeps the bound item so its click handler knows which app to open.
            itemViewHolder.parsingData(itemList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public MoreAppAdapter(Context context, List<MoreApp> itemList) {
        this.itemList = itemList;
        this.filteredList = itemList;

        this.context = context;

    }

    public boolean isHeader(int position) {
        return position == itemList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textViewTitle;
        ImageView imageViewThumbnail;
        RatingBar rating;
        MoreApp item;

        public ItemViewHolder(View itemView) {
            super(itemView);


            textViewTitle = itemView.findViewById(R.id.textview_title);
            imageViewThumbnail = itemView.findViewById(R.id.imageview_thumbnail);
            rating = itemView.findViewById(R.id.rating);
            // Indicator mode stops taps and drags from changing the rating.
            rating.setIsIndicator(true);
            itemView.setOnClickListener(this);

        }

        public void parsingData(MoreApp item) {
            this.item = item;

            textViewTitle.setText(item.getTitle());
            // Five stars with a maximum of 5, so a rating of 3.5 shows three and a half stars.
            rating.setMax(5);
            rating.setNumStars(5);
            rating.setRating(item.getRating());

            String url = item.getImage();
            GlideApp
                    .with(itemView.getContext())
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageViewThumbnail);

        }

        private void showMoreAppActivity(MoreApp item) {
            Uri uri = Uri.parse(item.getUrl());
            String urlId = uri.getQueryParameter("id");
            Uri allAppUri = Uri.parse("market://details?id=" + urlId);
            Intent intent = new Intent(Intent.ACTION_VIEW, allAppUri);
            // These flags keep the store page out of this app's back stack and open it as a
            // separate document and task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + urlId)));
            }

        }

        @Override
        public void onClick(View view) {
            // Opens the item from the latest parsingData call on this holder.
            showMoreAppActivity(item);
        }
    }

    public Filter getFilter() {
        // Created lazily on first use and reused for later searches.
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }


    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // We implement here the filter logic
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // Case-insensitive substring match on titles: constraint "draw" keeps "How to Draw";
            // an empty constraint restores the full list.
            if (constraint.toString().length() > 0) {
                List<MoreApp> filteredItems = new ArrayList<>();
                // Scans the full list, not the displayed one, so widening a search brings items
                // back.
                for (int i = 0, l = filteredList.size(); i < l; i++) {
                    MoreApp item = filteredList.get(i);
                    String nameString = item.getTitle().toLowerCase();
                    if (nameString.contains(constraint)) {
                        filteredItems.add(filteredList.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = filteredList;
                    result.count = filteredList.size();
                }
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // NOTE: this function is *always* called from the UI thread.
            // noinspection unchecked
            itemList = (List<MoreApp>) results.values;
            // Swapping the list and calling notifyDataSetChanged redraws all rows.
            notifyDataSetChanged();
        }
    }

}
