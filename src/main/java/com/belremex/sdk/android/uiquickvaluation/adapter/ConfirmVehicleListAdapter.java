/*
 * Binds a list of potential vehicle matches to rows. Each row shows the year, make and model as
 * text, plus an image chosen from the vehicle's body type code. getCount and getView both read the
 * list from mMatches.getInfos() by position. getView reuses a recycled row through the
 * ViewHolderItem kept in its tag.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.uiquickvaluation.R;

public class ConfirmVehicleListAdapter extends BaseAdapter {

	Context mContext;
	PotentialVehicleMatches mMatches;
	/**
	 * Each adapter keeps its own screen's inflater.
	 */
	private LayoutInflater inflater = null;

	public ConfirmVehicleListAdapter(Context context,
			PotentialVehicleMatches potentialVehicleMatches) {
		mContext = context;
		mMatches = potentialVehicleMatches;
		// The inflater is taken once from the given context and used for every row that getView
		// inflates.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches a row's two views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolderItem {
		TextView vehicleInfo;
		ImageView vehicleImage;
	}

	@Override
	public int getCount() {
		return mMatches.getInfos().size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not returned through getItem; getView reads each match straight from mMatches.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolderItem viewHolder;
		// A new row is inflated and its views looked up only when no recycled row is passed in;
		// otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.vehicle_match_list_item, null);
			viewHolder = new ViewHolderItem();

			viewHolder.vehicleInfo = (TextView) vi
					.findViewById(R.id.car_detail_tv);
			viewHolder.vehicleImage = (ImageView) vi.findViewById(R.id.vehicle_iv);
			vi.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) vi.getTag();
		}

		// Each element of getInfos() is cast to SelectedVehicleInfo. A null element skips the
		// block, so a recycled row keeps its old text and image.
		SelectedVehicleInfo vehicleInfo = (SelectedVehicleInfo) mMatches.getInfos().get(position);
		if (vehicleInfo != null) {

			viewHolder.vehicleInfo.setText(vehicleInfo.getYear() + " "
					+ vehicleInfo.getMakeDesc() + " " + vehicleInfo.getModel());

			viewHolder.vehicleImage.setImageResource(getVehicleImage(vehicleInfo.getBodyTypeCode()));
		}

		return vi;
	}
	
	/**
	 * Compares bodyType with the body type codes held in string resources and returns the matching
	 * drawable. Three truck codes share one image, and any unmatched code gets the coupe image;
	 * for example, a code equal to body_type_code_van gives new_vehicle_van. bodyType must not be
	 * null, since equals is called on it.
	 */
	public int getVehicleImage(String bodyType){
		if(bodyType.equals(mContext.getString(R.string.body_type_code_wagon))){
			return R.drawable.new_vehicle_wagon;
		}
		else if(bodyType.equals(mContext.getString(R.string.body_type_code_van))){
			return R.drawable.new_vehicle_van;
		}
		else if(bodyType.equals(mContext.getString(R.string.body_type_code_suv))){
			return R.drawable.new_vehicle_suv;
		}
		else if(bodyType.equals(mContext.getString(R.string.body_type_code_sedan))){
			return R.drawable.new_vehicle_sedan;
		}
		else if(bodyType.equals(mContext.getString(R.string.body_type_code_hatchback))){
			return R.drawable.new_vehicle_hatchback;
		}
		else if(bodyType.equals(mContext.getString(R.string.body_type_code_coupe))){
			return R.drawable.new_vehicle_coupe;
		}
		else if(bodyType.equals(mContext.getString(R.string.body_type_code_truck1)) ||
				bodyType.equals(mContext.getString(R.string.body_type_code_truck2)) ||
				bodyType.equals(mContext.getString(R.string.body_type_code_truck3)) ){
			return R.drawable.new_vehicle_truck;
		}
		else {
			return R.drawable.new_vehicle_coupe;
		}
	}

}
