/*
 * Shows shops as checkbox rows, with a save button as an extra last row, lets the user pick one
 * shop, and narrows the rows by a name filter. On bind, each row's check state is restored from
 * the per-user cache, or from the in-memory selection when nothing is cached. Only then is a
 * listener attached that keeps selectedShops within selectionLimit and shows a toast when a second
 * shop is checked. The save row hands control back through OnSelectAll.saveSelections().
 * listOfShops is the list shown and allShops the list the filter searches; both start as the same
 * list object.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ViewHolder> implements Filterable {

    /**
     * Shops picked so far. The listener and restoreSelection add to it only while it is empty, so
     * those paths leave it holding at most one entry.
     */
    private ArrayList<DRPLocationItem> selectedShops= new ArrayList<>();

    private Context context;

    /**
     * Maximum number of selected shops; the listener undoes a check once selectedShops has reached
     * this size.
     */
    private int selectionLimit = 1;

    private int selectionCount = 0;

    /**
     * Rows being shown; publishResults replaces it with the filter result.
     */
    private List<DRPLocationItem> listOfShops;

    /** Every shop given; the filter narrows from this list. */
    private List<DRPLocationItem> allShops;

    private ShopSelectionCacheService cacheService;

    private OnSelectAll onSelectAll;

    protected SharedPreferences prefs;

    //Getting the context and the list to work on
    public ShopListAdapter(Context context, List<DRPLocationItem> listOfShops, OnSelectAll onSelectAll) {
        this.listOfShops = listOfShops;
        // Both fields point at the same list object, so refresh() before any filtering changes
        // both.
        this.allShops = listOfShops;
        this.onSelectAll = onSelectAll;
        this.context = context;
        // The cache name is built from the current user id followed by msoCache.
        cacheService = new ShopSelectionCacheService(context, String.valueOf(SalvorRuntimeVariableProvider.getCurrentUserId(context) + "msoCache"));
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // One row more than there are shops, for the save button at position listOfShops.size();
        // for example, 3 shops give 4 rows, with the button at position 3.
        return listOfShops.size()+1;
    }

    //We are calling the ViewHolder class defined at the end of this file
    @Override
    public ShopListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the parent's context, which the listener later uses to show its toast.
        LayoutInflater inflater = LayoutInflater.from((context = parent.getContext()));
        //Inflating the layout defined in xml i.e activity_shop_selection_list_checkbox & their item to the view object
        View view = (viewType == R.layout.activity_shop_selection_list_checkbox) ? inflater.inflate(R.layout.activity_shop_selection_list_checkbox, parent, false) : inflater.inflate(R.layout.shop_selection_save_btn, parent, false);
        ShopListAdapter.ViewHolder viewHolder = new ShopListAdapter.ViewHolder(view);

        return viewHolder;
    }

    //in this method we are binding the data to the view at a given position
    @Override
    public void onBindViewHolder(ShopListAdapter.ViewHolder holder, int position) {
        // The extra last row only wires the save button; it has no check state to restore.
        if (position == listOfShops.size()) {
            holder.saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectAll.saveSelections();
                }
            });
        } else {
            DRPLocationItem shop = listOfShops.get(position);
            CheckBox shop_checkbox = holder.checkBox;
            holder.itemText.setText(shop.getName());
            //The text of the checkbox is set to the DRPShop Name
            shop_checkbox.setText(shop.getName());
            // A recycled row still holds the listener of the shop it showed before.
            shop_checkbox.setOnCheckedChangeListener(null);
            // With no listener attached, the setChecked calls in restoreSelection do not change
            // selectedShops through onCheckedChanged.
            restoreSelection(shop, shop_checkbox);

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton e, boolean b) {
                        if (b) {
                            if (selectedShops != null) {
                                    // When a shop is already selected, checking another undoes the
                                    // check. The setChecked(false) call fires this listener again
                                    // with b false, and that branch compares only the first
                                    // selected shop's name with this box's text, so the existing
                                    // selection stays. Example: with shop A selected, checking B
                                    // unchecks B, shows the toast and leaves selectedShops as [A].
                                    if (selectedShops.size() == selectionLimit) {
                                        e.setChecked(false);
                                        Toast.makeText(context, "Only one location is able to be selected.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The box is already checked here, so this call does not
                                        // fire the listener again. The shop is added only when
                                        // nothing is selected yet.
                                        e.setChecked(true);
                                        if(selectedShops.size() == 0){
                                            selectedShops.add(shop);
                                        }
                                    }
                            }
                        }
                        else {
                            // Only the first selected shop is looked at; it is removed when its
                            // name equals the text of the box being unchecked.
                            Iterator<DRPLocationItem> iterator = selectedShops.iterator();
                            if (iterator.hasNext() && iterator.next().getName().equals(e.getText().toString())) {
                                iterator.remove();
                            }
                        }

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Layout ids serve as view types, and onCreateViewHolder compares against them to pick the
        // layout to inflate.
        return (position == listOfShops.size()) ? R.layout.shop_selection_save_btn : R.layout.activity_shop_selection_list_checkbox;
    }

    public ArrayList<DRPLocationItem> getSelectedShops(){
        // Returns the field itself, so callers see later changes to the selection.
        return selectedShops;
    }

    //Restores the checked state of the checkbox from the cached selection
    public void restoreSelection(DRPLocationItem shop, CheckBox shop_checkbox){

        // The cached selection is read again on every bind.
        ArrayList<DRPLocationItem> selectedShopsCached  = cacheService.retrieveSelectedShops();

        if (selectedShopsCached != null) {
                if(shop != null){
                // Each cached entry overwrites the check state, so the last entry decides it: the
                // box ends checked only if the last cached shop equals this shop by
                // DRPLocationItem.equals. An empty cached list leaves the box as it was. A cached
                // match is copied into selectedShops only when that list is empty.
                for (DRPLocationItem i : selectedShopsCached) {
                    if(i.equals(shop)) {
                        shop_checkbox.setChecked(true);
                        if(selectedShops.size() == 0) {
                            selectedShops.add(i);
                        }
                    }
                    else {
                        shop_checkbox.setChecked(false);
                        }
                    }
                }
            }
        else {
            // With nothing cached, the in-memory selection decides the check state.
            String checkBoxTxt = (String) shop_checkbox.getText();
            if (checkBoxTxt != null) {
                if (selectedShops.contains(shop)){
                        shop_checkbox.setChecked(true);
                    }
                else{
                        shop_checkbox.setChecked(false);
                    }

            }
        }

    }

    @Override
    public Filter getFilter() {
        return new filter_here();
    }

    //Storing the filtered list in list and passing it to adapter
    class filter_here extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // An empty query gives back every shop.
            if(charSequence.length() == 0){
                // The full list object itself is returned, so publishing it makes listOfShops and
                // allShops the same object again, and refresh() then changes both.
                results.values = allShops;
                results.count = allShops.size();
                return results;
            }

            // Matching is a case-insensitive substring test on the shop name; for example, "ma"
            // keeps both "Main St" and "Tomasi".
            ArrayList<DRPLocationItem> tempList=new ArrayList<>();
            //charSequence is the text you want to filter against.
            //allShops is the original data you want to filter
            String input = charSequence.toString().toLowerCase();
            for(int i = 0; i < allShops.size(); i++)
            {
                if(allShops.get(i).getName().toLowerCase().contains(input) )
                {
                    tempList.add(allShops.get(i));
                }
            }
            results.values = tempList;
            results.count = tempList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // listOfShops becomes the result list, so refresh() acts on this narrowed list. Later
            // filters start again from allShops.
            listOfShops = (ArrayList<DRPLocationItem>)results.values;
            notifyDataSetChanged();
        }
    }

    public void refresh(List<DRPLocationItem> shopData){
        // Replaces the contents of the current listOfShops in place. Whether allShops changes too
        // depends on whether a narrowed filter result is being shown.
        listOfShops.clear();
        listOfShops.addAll(shopData);
        notifyDataSetChanged();
    }

    //Class to hold the View of the List
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Which of these views are found depends on the inflated layout. onBindViewHolder uses
         * saveBtn only for the last row, and the other two only for shop rows.
         */
        private CheckBox checkBox;
        private TextView itemText;
        private Button saveBtn;
        public ViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
            itemText = (TextView) view.findViewById(R.id.item_text);
            saveBtn = (Button) view.findViewById(R.id.save_selection);
        }
    }


}
