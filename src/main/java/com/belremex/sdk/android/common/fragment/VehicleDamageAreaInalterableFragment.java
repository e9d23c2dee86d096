/*
 * Shows one of twelve numbered impact markers in a view the user cannot change. The number comes
 * from newInstance arguments, from setImpactOnCreate before the view exists, or from saved state.
 * A one-shot layout listener applies a pending number after inflation. setSelected turns the
 * number into a drawable through numberToD and saves it under POSITION when the fragment is
 * recreated.
 */
package com.belremex.sdk.android.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.common.R;

public class VehicleDamageAreaInalterableFragment extends Fragment {

    /**
     * Key for the creation arguments; saved state uses POSITION, a separate key.
     */
    private static final String KEY_SELECTED_POSITION = "SELECTED_POSITION";

    static final String POSITION = "POSITION";

    private ImageView impactView;
    private ViewGroup view;

    private int selected;
    private boolean setImpactOnCreate;
    private int IMPACT1D;
    private int IMPACT2D;
    private int IMPACT3D;
    private int IMPACT4D;
    private int IMPACT5D;
    private int IMPACT6D;
    private int IMPACT7D;
    private int IMPACT8D;
    private int IMPACT9D;
    private int IMPACT10D;
    private int IMPACT11D;
    private int IMPACT12D;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = (ViewGroup) inflater.inflate(
                R.layout.fragment_vehicle_damage_area_inalterable, container, false);

        impactView = view.findViewById(R.id.impact_selected);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the block run once, so later layout passes do
                // not reset the image.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setupDrawable();
                if (setImpactOnCreate) {
                    // Deferred until layout because setSelected needs impactView, which exists
                    // only after inflation; the flag skips it when no number was given.
                    setSelected(selected);
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is absent, and 0 shows no marker.
            selected = args.getInt(KEY_SELECTED_POSITION);
            setImpactOnCreate = true;
        }
    }

    public static VehicleDamageAreaInalterableFragment newInstance(int selected) {
        Bundle args = new Bundle();
        args.putInt(KEY_SELECTED_POSITION, selected);

        VehicleDamageAreaInalterableFragment frag = new VehicleDamageAreaInalterableFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Can be called before the view exists; the number is then applied on the first layout pass.
     */
    public void setImpactOnCreate(int selected) {
        this.selected = selected;
        setImpactOnCreate = true;
    }

    private void setupDrawable() {
        IMPACT1D = R.drawable.poi_1;
        IMPACT2D = R.drawable.poi_2;
        IMPACT3D = R.drawable.poi_3;
        IMPACT4D = R.drawable.poi_4;
        IMPACT5D = R.drawable.poi_5;
        IMPACT6D = R.drawable.poi_6;
        IMPACT7D = R.drawable.poi_7;
        IMPACT8D = R.drawable.poi_8;
        IMPACT9D = R.drawable.poi_9;
        IMPACT10D = R.drawable.poi_10;
        IMPACT11D = R.drawable.poi_11;
        IMPACT12D = R.drawable.poi_12;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, getSelected());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onCreateView, so impactView is already set when the saved number is
            // reapplied.
            setSelected(savedInstanceState.getInt(POSITION));
        }
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // The drawable fields stay 0 until setupDrawable runs, and numberToD would then return 0
        // for every number.
        setupDrawable();
        int resourceId = numberToD(this.selected);
        // Numbers outside 1 to 12 map to 0, so the image stays as it was; for example, 13 or 0
        // changes nothing.
        if (resourceId != 0) {
            impactView.setImageDrawable(getResources().getDrawable(resourceId));
        }
    }

    /**
     * Maps 1 to 12 onto the matching drawable field, so 3 gives IMPACT3D; any other value gives 0.
     */
    private int numberToD(int number) {
        switch (number) {
            case 1:
                return IMPACT1D;
            case 2:
                return IMPACT2D;
            case 3:
                return IMPACT3D;
            case 4:
                return IMPACT4D;
            case 5:
                return IMPACT5D;
            case 6:
                return IMPACT6D;
            case 7:
                return IMPACT7D;
            case 8:
                return IMPACT8D;
            case 9:
                return IMPACT9D;
            case 10:
                return IMPACT10D;
            case 11:
                return IMPACT11D;
            case 12:
                return IMPACT12D;
            default:
                return 0;
        }
    }
}
