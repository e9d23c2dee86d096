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

import androidx.recyclerview.widget.RecyclerView;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists cities as checkboxes, with a "SELECT ALL" entry at index 0 and one extra save-button row
 * after the last city.
 */
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ViewHolder> implements Filterable {

    private ArrayList<CheckBox> checkBoxes= new ArrayList<>();

    private ArrayList<CheckBox> allSelectedCheckBoxes= new ArrayList<>();

    private ArrayList<String> selectedCities = new ArrayList<>();

    //context of the activity where this will be used
    private Context context;

    private List<String> listOfCities;

    /** Every city, with "SELECT ALL"; the filter narrows from this list. */
    private List<String> allCities;

    private ShopSelectionCacheService cacheService;

    private OnSelectAll onSelectAll;

    private boolean selectAllFlag;

    protected SharedPreferences prefs;

    //Getting the context and the list to work on
    public CityListAdapter(Context context, List<String> listOfCities, OnSelectAll onSelectAll) {
        this.listOfCities = listOfCities;
        this.onSelectAll = onSelectAll;
        // Inserts "SELECT ALL" into the caller's list itself, so that list must be mutable and is
        // changed for the caller too.
        addSelectAll();
        allCities = listOfCities;
        this.context = context;
        selectedCities.clear();
        // The cache is keyed by the current user id plus "msoCache", so each user gets a separate
        // stored selection.
        cacheService = new ShopSelectionCacheService(context, String.valueOf(SalvorRuntimeVariableProvider.getCurrentUserId(context) + "msoCache"));
        selectAllFlag = cacheService.retrieveSelectAllFlag();
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // One row more than the list holds, for the save button. With "SELECT ALL" plus 3 cities
        // there are 5 rows, and position 4 is the button.
        return listOfCities.size()+1;
    }

    //We are calling the ViewHolder class defined at the end of this file
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's context.
        LayoutInflater inflater = LayoutInflater.from((context = parent.getContext()));
        //Inflating the layout defined in xml i.e activity_shop_selection_list_checkbox & their item to the view object
        View view = (viewType == R.layout.activity_shop_selection_list_checkbox) ? inflater.inflate(R.layout.activity_shop_selection_list_checkbox, parent, false) : inflater.inflate(R.layout.shop_selection_save_btn, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    //in this method we are binding the data to the view at a given position
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position just past the last city is the save-button row. Only that layout has
        // saveBtn, and checkBox and itemText are null there.
        if (position == listOfCities.size()) {
            holder.saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectAll.saveSelections();
                }
            });
        } else {

            String city = listOfCities.get(position);
            CheckBox city_checkbox = holder.checkBox;
            // A checkbox is appended on every bind, so a recycled checkbox can appear more than
            // once in getCheckBoxes().
            checkBoxes.add(city_checkbox);
            holder.itemText.setText(toCamelCase(city));
            //The text of the checkbox is set to the city
            holder.checkBox.setText(city);
            restoreSelection(city_checkbox);

            // Only the SELECT ALL row reacts to clicks. Checking it sets the flag and hands off to
            // the callback. Unchecking also empties and stores the selection.
            city_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;

                    if (cb.getText() == "SELECT ALL") {
                        if (cb.isChecked()) {
                            selectAllFlag = true;
                            onSelectAll.selectAll();
                        } else {
                            selectAllFlag = false;
                            selectedCities.clear();
                            // Storing the empty list means a later restoreSelection finds no
                            // cached cities.
                            cacheService.storeSelectedCities(selectedCities);
                            onSelectAll.unSelectAll();
                        }
                    }
                }
            });
            // Keeps selectedCities in step with the city boxes. Any text that is a substring of
            // "SELECT ALL" is ignored, and that covers the SELECT ALL row itself.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton e, boolean b) {
                    if (!"SELECT ALL".contains(e.getText().toString())) {
                        if (b) {
                            // A city is never added twice.
                            if(!selectedCities.contains(e.getText().toString())){
                                selectedCities.add(e.getText().toString());
                            }
                        } else {
                            // Removes every entry equal to this city, not only the first one.
                            Iterator<String> iterator = selectedCities.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().equals(e.getText().toString())) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the layout id itself, and onCreateViewHolder compares against it to
        // choose what to inflate.
        return (position == listOfCities.size()) ? R.layout.shop_selection_save_btn : R.layout.activity_shop_selection_list_checkbox;
    }

    /**
     * Returns the live list, so changes made by the caller affect the adapter.
     */
    public ArrayList<String> getSelectedCities(){
        return selectedCities;
    }

    /**
     * Returns the live list of bound checkboxes.
     */
    public ArrayList<CheckBox> getCheckBoxes(){
        return checkBoxes;
    }

    //Restores the checked state of the checkbox from the cached selection
    public void restoreSelection(CheckBox city_checkbox){
        ArrayList<String> selectedCitiesCached = cacheService.retrieveSelectedCities();

            // While select-all is on, every box is checked. Cities that are not yet cached are
            // added to selectedCities, once each, also when a row is bound again.
            if(selectAllFlag) {
                if (selectedCitiesCached == null) {
                    selectedCitiesCached = new ArrayList<>();
                }
                city_checkbox.setChecked(true);
                    if (!selectedCitiesCached.contains(city_checkbox.getText().toString()) && city_checkbox.getText() != "SELECT ALL"){
                        if (!selectedCities.contains(city_checkbox.getText().toString()))
                            selectedCities.add(city_checkbox.getText().toString());
                    }
                    else{
                        // When nothing is selected yet, the cached list is taken over as the
                        // current selection.
                        if(selectedCities == null || selectedCities.size() == 0){
                            selectedCities = selectedCitiesCached;
                        }
                    }
            }

            else {
                city_checkbox.setChecked(false);
                if (selectedCitiesCached != null) {
                    // With select-all off, the SELECT ALL box is checked when the cache holds
                    // every city except that entry. For 4 entries including SELECT ALL, 3 cached
                    // cities check it.
                    if ((selectedCitiesCached.size() == listOfCities.size() - 1) && city_checkbox.getText() == "SELECT ALL" && !city_checkbox.isChecked()) {
                        city_checkbox.setChecked(true);
                    }

                    String checkBoxTxt = (String) city_checkbox.getText();
                    if (checkBoxTxt != null) {
                        // Cached cities are checked and added once. Any other city is unchecked and
                        // removed from the selection; the SELECT ALL box keeps the state set above.
                        if (selectedCitiesCached.contains(checkBoxTxt)) {
                            city_checkbox.setChecked(true);
                            if (!selectedCities.contains(checkBoxTxt))
                                selectedCities.add(city_checkbox.getText().toString());
                        } else if (!"SELECT ALL".equals(checkBoxTxt)) {
                            city_checkbox.setChecked(false);
                            Iterator<String> iterator = selectedCities.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().equals(city_checkbox.getText().toString())) {
                                    iterator.remove();
                                }
                            }
                        }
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
            // An empty query gives back every city.
            if(charSequence.length() == 0){
                results.values = allCities;
                results.count = allCities.size();
                return results;
            }

            ArrayList<String> tempList=new ArrayList<>();
            //charSequence is the text you want to filter against.
            //allCities is the original data you want to filter
            String input = charSequence.toString().toLowerCase();
            for(int i = 0; i < allCities.size(); i++)
            {
                String mWords =allCities.get(i);
                if(mWords.toLowerCase().contains(input))
                {
                    tempList.add(mWords);
                }
            }
            results.values = tempList;
            results.count = tempList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // listOfCities becomes the result list, so refresh() acts on this narrowed list. Later
            // filters start again from allCities.
            listOfCities = (ArrayList<String>)results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents in place. "SELECT ALL" is not inserted again here, so shopData must
     * contain it if that row is wanted.
     */
    public void refresh(List<String> shopData){
        listOfCities.clear();
        listOfCities.addAll(shopData);
        notifyDataSetChanged();
    }

    private void addSelectAll(){
        if(listOfCities != null) {
            listOfCities.add(0, "SELECT ALL");
        }
    }

    //Method To change text to Title Case
    private static String toCamelCase(String givenString) {
        // Lowercases the string, splits it on underscores and capitalises each piece, joining the
        // pieces with no separator. For example "NEW_YORK" becomes "NewYork". An empty string, or
        // a leading or doubled underscore, produces an empty piece, and substring(0, 1) then
        // throws.
        String[] stringArray = givenString.toLowerCase().split("_");
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : stringArray) {
            stringBuilder.append(s.substring(0, 1).toUpperCase());
            stringBuilder.append(s.substring(1));
        }
        return stringBuilder.toString();
    }

    //Class to hold the View of the List
    class ViewHolder extends RecyclerView.ViewHolder {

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
