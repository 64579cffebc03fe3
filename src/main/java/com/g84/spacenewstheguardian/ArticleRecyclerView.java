/*
 * Renders a list of Article objects as rows inflated from list_item, copying image, section,
 * relative age, trail text and title into cached views on each bind. It reads from the exact list
 * reference given to the constructor. The owner can therefore change that list and call
 * notifyDataSetChanged to refresh the rows. Row clicks are passed to the ItemClickListener with
 * the clicked row's adapter position.
 */
package com.g84.spacenewstheguardian;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ArticleRecyclerView extends RecyclerView.Adapter<ArticleRecyclerView.MyViewHolder> {

    private List<Article> articleList;
    private ItemClickListener mListener;

    public ArticleRecyclerView(List<Article> articleList, ItemClickListener listener) {

        this.articleList = articleList;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Article article = articleList.get(position);

        holder.imageView.setImageBitmap(article.getArticleImage());
        holder.sectionTextView.setText(article.getSection());
        // getDayAgo is computed at bind time, so the age text only changes when the row is bound
        // again.
        holder.dayAgoTextView.setText(article.getDayAgo());
        holder.trailTextTextView.setText(article.getTrailText());
        holder.titleTextView.setText(article.getTitle());
    }

    @Override
    public int getItemCount() {
        return articleList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView dayAgoTextView;
        TextView sectionTextView;
        TextView trailTextTextView;
        TextView titleTextView;

        public MyViewHolder(@NonNull View itemView) {

            super(itemView);

            // Looked up once per holder, so later binds reuse these references instead of
            // searching the view tree.
            imageView = itemView.findViewById(R.id.thumbnail_imageView);
            titleTextView = itemView.findViewById(R.id.title_textView);
            trailTextTextView = itemView.findViewById(R.id.trail_text);
            dayAgoTextView = itemView.findViewById(R.id.day_ago_textView);
            sectionTextView = itemView.findViewById(R.id.section_textView);

            // view.getId() is the id of the row's root view, not of the child that was tapped. The
            // position is read at click time, so it follows later list changes.
            itemView.setOnClickListener((View view) -> {
                mListener.OnItemClick(getAdapterPosition(), view.getId());
            });

        }
    }
}
