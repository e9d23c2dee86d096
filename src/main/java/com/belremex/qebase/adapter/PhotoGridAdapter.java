package com.belremex.qebase.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.CustomerPhotoCaptureActivity;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;

import java.util.List;

/**
 * A grid of photo thumbnails. An additional-photos section ends with a cell to add one, while
 * the grid has fewer than MAX_CELLS cells.
 */
public abstract class PhotoGridAdapter<T extends ImageItem> extends BaseAdapter {

    public static final int MAX_CELLS = 10;

    public final List<T> data;
    protected final DataService dataService;
    private final Context context;
    private final int cellLayout;
    private final boolean hasAddAdditional;
    private boolean reviewing;
    private boolean needsReloading;

    public PhotoGridAdapter(DataService dataService, Context context, int cellLayout, List<T> data,
                                       boolean hasAddAdditional) {
        this.dataService = dataService;
        this.context = context;
        this.cellLayout = cellLayout;
        this.data = data;
        this.hasAddAdditional = hasAddAdditional;
    }

    public boolean isHasAddAdditional() {
        return hasAddAdditional;
    }

    /**
     * While reviewing, each cell shows its photo's title.
     */
    public void setReviewing(boolean reviewing) {
        this.reviewing = reviewing;
    }

    public void setNeedsReloading(boolean needsReloading) {
        this.needsReloading = needsReloading;
    }

    /**
     * Reloads when forced or when a retake may have changed a photo.
     */
    public void reload(boolean force) {
        if (force || needsReloading) {
            reload();
        }
    }

    /**
     * Takes each photo's thumbnail afresh from the store; a photo no longer stored leaves the grid.
     */
    public void reload() {
        needsReloading = false;
        for (int i = data.size() - 1; i >= 0; i--) {
            ImageThumbnail thumbnail = dataService.getImageThumbnail(data.get(i).getId());
            if (thumbnail == null) {
                data.remove(i);
            } else {
                data.get(i).setImage(BitmapFactory.decodeByteArray(thumbnail.getThumbnail(), 0, thumbnail.getThumbnail().length));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A new additional photo, after the last photo of the grid's collection.
     */
    public T getTakePhotoItem() {
        T item = newItem();
        item.setAddNewImage(true);
        item.setType(IMAGE_TYPE.ADDITIONAL);
        item.setOrder(QvDataUtil.getNextOrderForCollection(dataService, collectionKey()));
        item.setTitle(context.getString(R.string.additional_photo_title));
        return item;
    }

    /**
     * The key of the stored collection that the grid's photos belong to: the claim's photos.
     */
    protected String collectionKey() {
        return dataService.getForType(CustomerPhotoCaptureActivity.IMAGE_COLLECTION_POINTER, String.class);
    }

    /**
     * A grid item of this grid's kind.
     */
    protected abstract T newItem();

    public void removeImage(T item) {
        data.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Math.min(MAX_CELLS, data.size() + (hasAddAdditional ? 1 : 0));
    }

    /**
     * The photo in a cell; the add cell has none and throws IndexOutOfBoundsException.
     */
    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(cellLayout, parent, false);
        ImageView image = cell.findViewById(R.id.review_item_image);
        TextView title = cell.findViewById(R.id.review_item_title);
        if (position < data.size()) {
            T item = data.get(position);
            image.setImageBitmap(item.getImage());
            title.setText(item.getTitle());
            title.setVisibility(reviewing ? View.VISIBLE : View.GONE);
            bindItem(cell, item);
        } else {
            image.setImageResource(R.drawable.add_photo_blue);
            title.setText(R.string.additional_photo_add);
            title.setVisibility(View.VISIBLE);
        }
        return cell;
    }

    /**
     * Shows what a grid of this kind adds to a photo's cell.
     */
    protected void bindItem(View cell, T item) {
    }
}
