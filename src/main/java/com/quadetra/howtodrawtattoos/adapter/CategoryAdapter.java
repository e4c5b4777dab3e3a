/*
 * Shows one card per category with its name, three preview thumbnails and a "see more" link that
 * opens CategoryActivity for that category. Binding reads from itemList, which NameFilter replaces
 * with the matching subset. filteredList keeps the constructor's list, so every search runs over
 * all categories. Thumbnails load through Glide with a placeholder and full disk caching, and a
 * play icon marks cards whose middle thumbnail comes from a video.
 */
package com.quadetra.howtodrawtattoos.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.activity.CategoryActivity;
import com.quadetra.howtodrawtattoos.model.Category;
import com.quadetra.howtodrawtattoos.model.Video;
import com.quadetra.howtodrawtattoos.model.Wallpaper;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.GlideApp;
import com.quadetra.howtodrawtattoos.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    /**
     * Never reassigned after the constructor, so it always refers to the full list that the filter
     * searches.
     */
    private List<Category> filteredList;
    /**
     * The list currently on screen; starts as the same object as filteredList and is swapped by
     * publishResults.
     */
    private List<Category> itemList;
    private NameFilter filter;
    /**
     * Hides BaseAdapter's public context field; only this private one is set and read here.
     */
    private Context context;

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.category_item, viewGroup, false);
        return new ItemViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            Category category = itemList.get(position);
            itemViewHolder.textViewCategoryName.setText(category.getCategoryName());

            List<Wallpaper> wallpaperList = category.getWallpapers();
            List<Video> videos = category.getVideos();

            // Indexes 0, 1 and 3 are read; a slot without a wallpaper shows the placeholder.
            String firstImgUrl = wallpaperList.size() > 0 ? wallpaperList.get(0).getWallpaperImage() : null;
            GlideApp
                    .with(context)
                    .load(firstImgUrl)
                    .dontTransform()
                    .placeholder(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(itemViewHolder.imageViewThumbnail1);

            // The middle slot prefers wallpaper 3, but any video overrides it: with 5 wallpapers
            // and 2 videos it shows the first video's thumbnail plus the play icon; with 2
            // wallpapers and no videos it gets null.
            String secondImgUrl = wallpaperList.size() > 3 ? wallpaperList.get(3).getWallpaperImage() : null;

            if( videos.size() > 0) {
                secondImgUrl = videos.get(0).getThumbnail();
                itemViewHolder.imageViewPlay.setVisibility(View.VISIBLE);
            } else {
                // Reset for a recycled holder that last showed a category with videos.
                itemViewHolder.imageViewPlay.setVisibility(View.INVISIBLE);
            }

            GlideApp
                    .with(context)
                    .load(secondImgUrl)
                    .dontTransform()
                    .placeholder(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(itemViewHolder.imageViewThumbnail2);

            String thirdImgUrl = wallpaperList.size() > 1 ? wallpaperList.get(1).getWallpaperImage() : null;
            GlideApp
                    .with(context)
                    .load(thirdImgUrl)
                    .dontTransform()
                    .placeholder(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(itemViewHolder.imageViewThumbnail3);

        }
    }

    @Override
    public int getItemCount() {
        // Counts the visible, possibly filtered list, not the full one.
        return itemList.size();
    }

    public CategoryAdapter(Context context, List<Category> itemList) {
        this.itemList = itemList;
        this.filteredList = itemList;
        this.context = context;
    }

    public boolean isHeader(int position) {
        // True only for the index one past the last item in the visible list.
        return position == itemList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textViewCategoryName;
        TextView textViewSeeMore;
        ImageView imageViewThumbnail1;
        ImageView imageViewThumbnail2;
        ImageView imageViewThumbnail3;
        ImageView imageViewPlay;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textViewCategoryName = itemView.findViewById(R.id.textview_category_name);
            textViewSeeMore = itemView.findViewById(R.id.textview_see_more);
            imageViewThumbnail1 = itemView.findViewById(R.id.imageview_thumbnail1);
            imageViewThumbnail2 = itemView.findViewById(R.id.imageview_thumbnail2);
            imageViewThumbnail3 = itemView.findViewById(R.id.imageview_thumbnail3);
            imageViewPlay = itemView.findViewById(R.id.imageview_play);

            // Hidden at creation; onBindViewHolder shows it only for categories that have videos.
            imageViewPlay.setVisibility(View.INVISIBLE);

            textViewSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.clickSound(itemView.getContext());
                    // Read at click time because the holder may have moved or been recycled since
                    // binding; NO_POSITION means it is no longer bound, so the click is ignored.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        showCategoryActivity(pos);
                    }
                }
            });
        }

    }

    private void showCategoryActivity(int position) {
        // Looks up the visible list, so a position taken from a filtered view maps to the filtered
        // category.
        Category category = itemList.get(position);
        Intent intent = new Intent(this.context, CategoryActivity.class);
        intent.putExtra(Constant.STR_CATEGORY_ID, category.getCid());
        intent.putExtra(Constant.STR_CATEGORY_NAME, category.getCategoryName());

        this.context.startActivity(intent);

    }

    public Filter getFilter() {
        // Created once and reused, so successive searches share one Filter, which runs
        // performFiltering on a worker thread.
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
            // Case-insensitive substring match: constraint "rose" keeps a category named "Red
            // Roses"; an empty constraint returns the full list.
            if (constraint.toString().length() > 0) {
                List<Category> filteredItems = new ArrayList<>();
                // Iterates the full list rather than the one on screen, so both narrowing and
                // widening a search work.
                for (int i = 0, l = filteredList.size(); i < l; i++) {
                    Category item = filteredList.get(i);
                    String nameString = item.getCategoryName().toLowerCase();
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
            itemList = (List<Category>) results.values;
            // Swapping the list and calling notifyDataSetChanged redraws every row, with no
            // per-item change animations.
            notifyDataSetChanged();
        }
    }


}
