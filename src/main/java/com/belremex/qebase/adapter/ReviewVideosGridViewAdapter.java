/*
 * Feeds a grid with one cell per video in the given list. The adapter keeps the caller's list
 * rather than a copy, and reads it again on every call. Each cell shows a thumbnail from the data
 * service, with a play icon as a fallback, and the video's title, which is hidden when titles are
 * turned off.
 */
package com.belremex.qebase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;

import java.util.List;

/**
 * A grid of video thumbnails, with the videos' titles when asked.
 */
public class ReviewVideosGridViewAdapter extends BaseAdapter {

    private final Context context;
    private final int cellLayout;
    private final List<VideoItem> videos;
    private final boolean showTitles;

    public ReviewVideosGridViewAdapter(Context context, int cellLayout, List<VideoItem> videos, boolean showTitles) {
        this.context = context;
        this.cellLayout = cellLayout;
        this.videos = videos;
        this.showTitles = showTitles;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public VideoItem getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the video, if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when the grid offers one. Otherwise it inflates cellLayout
        // without attaching it, because the grid attaches the returned view itself.
        View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(cellLayout, parent, false);
        VideoItem video = videos.get(position);
        ImageView image = cell.findViewById(R.id.review_item_image);
        // Any failure here shows the play icon instead of breaking the grid, whether the data
        // service fails to start or the thumbnail can't be fetched or decoded.
        try {
            image.setImageBitmap(DataService.getInstance(context).getVideoThumbnail(video.getVideoPath()));
        } catch (Exception e) {
            image.setImageResource(R.drawable.ic_play_arrow);
        }
        TextView title = cell.findViewById(R.id.review_item_title);
        title.setText(video.getTitle());
        // GONE removes the title's space, so a grid without titles shows no blank line under each
        // thumbnail.
        title.setVisibility(showTitles ? View.VISIBLE : View.GONE);
        return cell;
    }
}
