/*
 * Shows photos queued for upload as RecyclerView rows, each with a thumbnail, a progress bar, a
 * colored status label, a speed label and a remove icon. The holder caches the five child views of
 * layout_upload_item, and onBindViewHolder maps each photo's upload status (0 to 3) to the bar,
 * the label text and color, and whether the icon shows. Clicking remove on a row that is not
 * uploading drops the photo from the list, asks the hosting PhotoUploadActivity to update its
 * title, and deletes the photo's upload_running row through a DBManager created on first use. The
 * context is cast to PhotoUploadActivity on removal, so it must be one.
 */
package com.valvatro.app.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvatro.app.android.PhotoUploadActivity;
import com.valvatro.app.android.R;
import com.valvatro.app.android.db.DBManager;
import com.valvatro.app.android.model.Photo;

import java.math.BigDecimal;
import java.util.List;

public class UploadAdapter extends
        RecyclerView.Adapter<UploadAdapter.UploadViewHolder> {

    /**
     * Held by reference, so removals made here change the caller's list object too.
     */
    private List<Photo> photos;
    private Context context;
    /**
     * Stays null until the first removal, when removeDB creates it.
     */
    private DBManager db;

    public UploadAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    /**
     * Use this method to inflate layout and return ViewHolder
     */
    @Override
    public UploadAdapter.UploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        UploadAdapter.UploadViewHolder holder = new UploadAdapter.UploadViewHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.layout_upload_item, parent, false));
        return holder;
    }

    /**
     * Bind data to ViewHolder
     */
    @Override
    public void onBindViewHolder(UploadAdapter.UploadViewHolder holder, final int position) {
        final Photo item = photos.get(position);
        // photo thumbnail
        Glide.with(context).load(item.getPhotoPath()).error(android.R.color.transparent).into(holder.img_photo);

        // progress
        switch (item.getUploadStatus()) {
            // Status 0 is waiting: the bar is empty and removal is allowed.
            case 0:// 等待
                holder.progressBar.setProgress(0);
                holder.progressBar.setSecondaryProgress(0);
                holder.txt_status.setTextColor(context.getResources().getColor(R.color.progress_wait));
                holder.txt_status.setText(context.getResources().getString(R.string.progress_wait));
                holder.img_remove.setVisibility(View.VISIBLE);
                holder.img_remove.setImageResource(R.mipmap.icon_delete);
                break;
            // Status 1 is finished: both bar layers are full and the row can still be removed.
            case 1:// 完成
                holder.progressBar.setProgress(100);
                holder.progressBar.setSecondaryProgress(100);
                holder.txt_status.setTextColor(context.getResources().getColor(R.color.progress_done));
                holder.txt_status.setText(context.getResources().getString(R.string.progress_done));
                holder.img_remove.setVisibility(View.VISIBLE);
                holder.img_remove.setImageResource(R.mipmap.icon_delete);
                break;
            // Status 2 is uploading: the progress fraction is scaled to 0 to 100 on the secondary
            // layer, for example 0.357 becomes 35 after the int cast truncates. The remove icon is
            // hidden so an in-flight photo cannot be removed.
            case 2:// 正在上传
                holder.progressBar.setSecondaryProgress((int) (item.getUploadProgress() * 100));
                holder.progressBar.setProgress(0);
                holder.txt_status.setTextColor(context.getResources().getColor(R.color.progress_running));
                holder.txt_status.setText(context.getResources().getString(R.string.progress_running));
                holder.img_remove.setVisibility(View.INVISIBLE);
                break;
            // Status 3 is failed: it reuses the waiting color with the failed text.
            case 3:// 失败
                holder.progressBar.setProgress(0);
                holder.progressBar.setSecondaryProgress(0);
                holder.txt_status.setTextColor(context.getResources().getColor(R.color.progress_wait));
                holder.txt_status.setText(context.getResources().getString(R.string.progress_failed));
                holder.img_remove.setVisibility(View.VISIBLE);
                holder.img_remove.setImageResource(R.mipmap.icon_delete);
                break;
            // Any other value leaves the recycled holder's views as they were last bound.
            default:
                break;
        }

        // The speed label is blank when there is no progress or the size is zero. Otherwise the
        // speed is rounded half up to two places, for example 3.456 becomes "3.46kb/s".
        if(item.getUploadProgress() == 0 || item.getPhotoSize() == 0)
            holder.txt_kb.setText("");
        else {
            BigDecimal bg = new BigDecimal(item.getUploadSpeed());
            holder.txt_kb.setText(bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "kb/s");
        }
        holder.img_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Accepts exactly the statuses for which the remove icon is visible.
                if(item.getUploadStatus() == 0 || item.getUploadStatus() == 1 || item.getUploadStatus() == 3) {
                    // Uses the position captured when this row was bound.
                    photos.remove(position);
                    ((PhotoUploadActivity)context).updateTitle(position);
                    removeDB(item.getPhotoPath());
                    notifyItemRemoved(position);
                    // Rebinding every row after the removal animation gives the remaining rows
                    // listeners with their new positions.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Return the size of your dataset
     */
    @Override
    public int getItemCount() {
        return photos.size();
    }

    class UploadViewHolder extends RecyclerView.ViewHolder {
        ImageView img_photo;
        ImageView img_remove;
        ProgressBar progressBar;
        TextView txt_status;
        TextView txt_kb;
        public UploadViewHolder(View itemView) {
            super(itemView);
            img_photo = (ImageView) itemView.findViewById(R.id.img_photo);
            img_remove = (ImageView) itemView.findViewById(R.id.img_remove);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_photo_upload);
            txt_status = (TextView) itemView.findViewById(R.id.txt_status);
            txt_kb = (TextView) itemView.findViewById(R.id.txt_kb);
        }
    }

    /**
     * Deletes by photo path only, so matching rows of any user are removed.
     */
    private void removeDB(String photo_path) {
        if(db == null) {
            db = new DBManager(context);
        }
        db.deleteUploadRunning(photo_path);
    }
}
