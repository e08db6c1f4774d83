/*
 * Backs a RecyclerView grid of PhotoBean rows. addAll appends and redraws the whole grid, and each
 * bind turns a row's id into an images content URI for Glide. A tap reports the cell's current
 * position to the single ItemClick listener. Callers pass beans in but have no getter for the
 * list.
 */
package com.raltarix.gridphoto.listphoto;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raltarix.gridphoto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of the saved photos, each loaded with Glide from its MediaStore id.
 */
public class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.ViewHolder> {
    public interface ItemClick {
        void onImageClicked(int position, View view);
    }

    public ItemClick itemClick;
    private final Context context;
    private final List<PhotoBean> data = new ArrayList<>();

    public PhotoGalleryAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<PhotoBean> files) {
        data.addAll(files);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the grid. The change shows on the next addAll, whose
     * notifyDataSetChanged redraws every cell.
     */
    public void clear() {
        data.clear();
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.gridphotoitem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Glide.with(context)
                .load(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(data.get(position).id)))
                .into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemClick must be set before any tap, else this throws. getAdapterPosition gives
                // the position at tap time, so it stays right after rows shift.
                itemClick.onImageClicked(holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
