/*
 * Builds the photo-capture carousel setup from Android resource arrays and hands it out as keyed,
 * cached instances. The getInstance overloads create one instance per key in a static map,
 * configure it when asked, and record it as the most recent instance, which the one-argument
 * overload returns. reconfigure picks image arrays by a vehicle type that is held in a static
 * field shared by every instance and persisted in SharedPreferences. It then checks that every
 * per-item array has as many entries as the item-name array. It reorders the entries through the
 * item-order lookup and fills a map with every CarouselItem and the PhotoCaptureParameters list
 * with the items that are not omitted. Setting or clearing the vehicle type, and changing omit
 * flags, trigger a rebuild through reconfigure.
 */
package com.belremex.mobile.sdk.android.qephotocapture.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.OverlayParameters;
import com.belremex.sdk.android.common.legacy.PhotoCaptureParameters;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.qephotocapture.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Container/factory for reading and accessing
 * configurable settings from arrays.xml and strings.xml.
 */
public final class QEPhotoCaptureConfigurationFactory {

    public static final String EXTRA_OVERLAY_IMAGE_ID = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_IMAGE_ID";
    public static final String EXTRA_OVERLAY_HIGHLIGHT_DIMENSIONS = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_DIMENSIONS";
    public static final String EXTRA_OVERLAY_HEADER = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HEADER";
    public static final String EXTRA_OVERLAY_TITLE = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TITLE";
    public static final String EXTRA_OVERLAY_DESCRIPTION = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_DESCRIPTION";
    public static final String EXTRA_OVERLAY_PREVIEW_DIMENSIONS = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_PREVIEW_DIMENSIONS";
    public static final String EXTRA_OVERLAY_HIGHLIGHT_POS = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_POS";
    public static final String EXTRA_OVERLAY_MULTI_IMAGE_HELP = "com.belremex.mobile.sdk.android.qephotocatpure.EXTRA_OVERLAY_MULTI_IMAGE_HELP";
    public static final String EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE";

    /**
     * Vehicle kinds that select which carousel, overlay and camera-overlay arrays reconfigure
     * loads.
     */
    public enum VEHICLE_TYPE {
        CLASSIC("CLASSIC"), SEDAN("SEDAN"), SUV("SUV"), COUPE("COUPE"), HATCHBACK("HATCHBACK"), VAN("VAN"), WAGON("WAGON"),TRUCK("TRUCK");
        private final String name;

        VEHICLE_TYPE(String s) {
            name = s;
        }

        /**
         * Each constructor string equals its constant's name, and this text is what setVehicleType
         * stores and what the loaders compare against when reading the preference back.
         */
        public String toString() {
            return name;
        }
    };
    /** Map of created instances this type. */
    private static Map<String, QEPhotoCaptureConfigurationFactory> instances =
            new HashMap<String, QEPhotoCaptureConfigurationFactory>();

    /** Most recent instance. */
    private static QEPhotoCaptureConfigurationFactory lastInstance;

    /**
     * Static, so one vehicle type applies to every keyed instance; it is loaded lazily from
     * preferences while null and stays null if the stored text matches no constant.
     */
    private static VEHICLE_TYPE vehicleType;

    /** Shared preferences key for vehicle type */
    private static String VEHICLE_TYPE_STRING = "VEHICLE_TYPE_STRING";

    /** Shared preferences key for VIN scan display */
    private static String SHOW_VIN_SCAN_STRING = "SHOW_VIN_SCAN_STRING";

    /** Reference to all arrays in arrays.xml pertaining to configurable stuff. */
    private int multi_image_help = R.array.multi_image_help;
    private int carouselItemNames = R.array.CarouselItemNames;
    private int autoShowHelpOverlayFlags = R.array.AutoShowHelpOverlayFlags;
    private int retakeEnabledFlags = R.array.RetakeEnabledFlags;
    private int skippableFlags = R.array.SkippableFlags;
    /**
     * Per-vehicle landscape thumbnail arrays; reconfigure uses the sedan one for SEDAN, CLASSIC
     * and when no vehicle type is known.
     */
    private int carouselImagesCoupe = R.array.CarouselImagesCoupeLandscape;
    private int carouselImagesHatchback = R.array.CarouselImagesHatchbackLandscape;
    private int carouselImagesSedan = R.array.CarouselImagesSedanLandscape;
    private int carouselImagesSUV = R.array.CarouselImagesSUVLandscape;
    private int carouselImagesVan = R.array.CarouselImagesVanLandscape;
    private int carouselImagesWagon = R.array.CarouselImagesWagonLandscape;
    private int carouselImagesTruck = R.array.CarouselImagestruckLandscape;
    private int overlayHeaders = R.array.OverlayHeaders;
    private int overlayTitles = R.array.OverlayTitles;
    private int overlayDescriptions = R.array.OverlayDescriptions;
    /**
     * Help-overlay image arrays per vehicle; the generic array is read only for CLASSIC.
     */
    private int overlayImagesCoupe = R.array.OverlayImagesCoupeLandscape;
    private int overlayImagesHatchback = R.array.OverlayImagesHatchbackLandscape;
    private int overlayImagesSedan = R.array.OverlayImagesSedanLandscape;
    private int overlayImagesSUV = R.array.OverlayImagesSUVLandscape;
    private int overlayImagesVan = R.array.OverlayImagesVanLandscape;
    private int overlayImagesWagon = R.array.OverlayImagesWagonLandscape;
    private int overlayImagesTruck = R.array.OverlayImagesTruckLandscape;
    private int overlayImagesGeneric = R.array.OverlayImagesGeneric;
    /**
     * Camera-overlay image arrays per vehicle, each needing one entry per carousel item.
     */
    private int camOverlayImagesCoupe = R.array.CamOverlayImagesCoupeLandscape;
    private int camOverlayImagesHatchback = R.array.CamOverlayImagesHatchbackLandscape;
    private int camOverlayImagesSedan = R.array.CamOverlayImagesSedanLandscape;
    private int camOverlayImagesSUV = R.array.CamOverlayImagesSUVLandscape;
    private int camOverlayImagesVan = R.array.CamOverlayImagesVanLandscape;
    private int camOverlayImagesWagon = R.array.CamOverlayImagesWagonLandscape;
    private int camOverlayImagesTruck = R.array.CamOverlayImagesTruckLandscape;
    private int camOverlayImagesClassic = R.array.CamOverlayImagesClassicLandscape;
    /**
     * Metadata arrays for names, angles and image types; each must have exactly one entry per item
     * name, or reconfigure throws.
     */
    private int metaImageNames = R.array.meta_image_names;
    private int metaImageAngles = R.array.meta_angles;
    private int metaImageTypes = R.array.meta_image_types;
    /**
     * String resources whose text is compared to "true" ignoring case; any other text sets the
     * flag false.
     */
    private int wizardMode = R.string.PhotoCaptureConfiguration_WizardMode;
    private int helpOverlayToolbarTitleStyle = R.string.HelpOverlayToolbarTitleStyle;
    /**
     * Int array giving, for each resource entry, its position in the carousel;
     * runtimeProvidedItemOrder replaces it when set.
     */
    private int itemOrder = R.array.itemOrder;
    /**
     * String array parsed into omitItemValues only when no flags are held yet.
     */
    private int omitItem = R.array.OmitItem;
    /**
     * Int array with one upload-order value per item, copied into each CarouselItem.
     */
    private int imageUploadOrder = R.array.imageUploadOrder;

    /** Boolean flag to ensure that class is not configured twice. */
    private boolean configured;

    /** Parameters to be returned to activity intent. */
    private final PhotoCaptureParameters photoCaptureParameters = new PhotoCaptureParameters();

    /** Map of configured carousel items. */
    private final Map<Integer, CarouselItem> carouselItemMap = new HashMap<>();

    /** Context associated with this instance. */
    private final Context context;

    /** values provided at runtime, overriding the resource arrays **/
    private String[] runtimeProvidedSkippableFlags;
    /**
     * Runtime overrides: a non-null array is used instead of the matching resource array, but must
     * still have one entry per item.
     */
    private String[] runtimeProvidedAutoShowHelpOverlayFlags;
    private int[] runtimeProvidedItemOrder;
    /**
     * Resource id of a replacement multi-image help array; 0 means the multi_image_help resource
     * is used.
     */
    private int runtimeMultiImageHelp;

    /** omit flag per item */
    private boolean[] omitItemValues;

    /**
     * Private, so instances come only from the getInstance overloads; the context given here is
     * kept for all later resource and preference reads.
     */
    private QEPhotoCaptureConfigurationFactory(final Context context) {
        this.context = context;
    }

    /**
     * Get the most recent instance of the configuration manager. The stored
     * vehicle type is loaded if none is set yet. If there is no prior
     * instance, the default instance is created and configured.
     *
     * @return An instance of this class.
     */
    public static QEPhotoCaptureConfigurationFactory getInstance(final Context context) {
        // Loads the stored vehicle type into the static field only when none is held; a missing or
        // unrecognised stored value leaves it null, and reconfigure then falls back to sedan.
        if(vehicleType == null) {
            String type = context.getSharedPreferences(VEHICLE_TYPE_STRING, 0).getString(VEHICLE_TYPE_STRING, "");
            for (VEHICLE_TYPE vType : VEHICLE_TYPE.values()) {
                if(type.equals(vType.toString())) {
                    vehicleType = vType;
                }
            }
        }

        // Returns whichever instance any getInstance call produced last, or otherwise the
        // configured DEFAULT instance.
        return null != lastInstance ? lastInstance : getInstance(context, true);
    }

    /**
     * Get the default instance of the configuration manager.
     *
     * @param context Context to be associated with a newly created instance.
     * @param forceConfigured Make sure that the instance is fully configured upon returning.
     *
     * @return An instance of this class.
     */
    public static QEPhotoCaptureConfigurationFactory getInstance(final Context context,
                                                                 final boolean forceConfigured) {
        // Every caller of this overload shares the single instance stored under the DEFAULT key.
        return getInstance(context, forceConfigured, "DEFAULT");
    }

    /**
     * Get an instance of the configuration manager.  Normally the default
     * instance is returned, but keys allow separate instances.
     *
     * @param context Context to be associated with a newly created instance.
     * @param forceConfigured Make sure that the instance is fully configured upon returning.
     * @param key   Key to be used for accessing an instance.
     *
     * @return An instance of this class.
     */
    public synchronized static QEPhotoCaptureConfigurationFactory getInstance(
            final Context context,
            final boolean forceConfigured,
            final String key) {
        //if there is no currently initialized instance. create a new one.
        QEPhotoCaptureConfigurationFactory instance = instances.get(key);
        // The class-level lock keeps two threads from creating two instances for one key; a later
        // call with a different context still gets the instance built with the first one.
        if (null == instance) {
            instance = new QEPhotoCaptureConfigurationFactory(context);
            instances.put(key, instance);
       }

        //ensure that the instance is configured.
        if (forceConfigured && !instance.isConfigured()) {
            // configure reads all the resource arrays and throws IllegalStateException if their
            // lengths disagree, so a forced first call can fail here.
            instance.configure();
       }

        // Updated on every call, even for an existing instance, so the one-argument overload
        // follows the most recently requested key.
        lastInstance = instance;

        return instance;
   }

    public Context getContext() {
        return context;
    }

    public int getOverlayHeaders() {
        return overlayHeaders;
    }

    /**
     * Resource-id setters change only what the next reconfigure reads; configure returns early
     * once configured, so call reconfigure, or setConfigured(false) then configure, before a
     * change shows up in the items.
     */
    public QEPhotoCaptureConfigurationFactory setOverlayHeaders(final int overlayHeaders) {
        this.overlayHeaders = overlayHeaders;
        return this;
    }

    public int getOverlayTitles() {
        return overlayTitles;
    }

    public QEPhotoCaptureConfigurationFactory setOverlayTitles(final int overlayTitles) {
        this.overlayTitles = overlayTitles;
        return this;
    }

    public int getOverlayDescriptions() {
        return overlayDescriptions;
    }

    public QEPhotoCaptureConfigurationFactory setOverlayDescriptions(final int overlayDescriptions) {
        this.overlayDescriptions = overlayDescriptions;
        return this;
    }

    public int getOverlayImagesCoupe() {
        return overlayImagesCoupe;
    }

    public int getWizardMode() {
        return wizardMode;
    }

    public QEPhotoCaptureConfigurationFactory setWizardMode(int wizardMode) {
        this.wizardMode = wizardMode;
        return this;
    }

    public int getHelpOverlayToolbarTitleStyle() {
        return helpOverlayToolbarTitleStyle;
    }

    public void setHelpOverlayToolbarTitleStyle(int helpOverlayToolbarTitleStyle) {
        this.helpOverlayToolbarTitleStyle = helpOverlayToolbarTitleStyle;
    }

    public int getItemOrder() {
        return itemOrder;
    }

    public void setItemOrder(int itemOrder) {
        this.itemOrder = itemOrder;
    }

    public int getOmitItem() {
        return omitItem;
    }

    public void setOmitItem(int omitItem) {
        this.omitItem = omitItem;
        // Dropping the parsed flags makes the next reconfigure parse the new resource; this also
        // discards flags from setRuntimeOmitFlags and any made by omitItem.
        this.omitItemValues = null;
    }

    public QEPhotoCaptureConfigurationFactory setImageUploadOrder(int imageUploadOrder) {
        this.imageUploadOrder = imageUploadOrder;
        return this;
    }

    public QEPhotoCaptureConfigurationFactory setMultiImageHelpArray(int multiImageHelpArray) {
        // Kept apart from the default help array id, so the default remains available; passing 0
        // returns to it.
        this.runtimeMultiImageHelp = multiImageHelpArray;
        return this;
    }

    public QEPhotoCaptureConfigurationFactory setAutoShowHelpOverlayFlags(int autoShowHelpOverlayFlags) {
        this.autoShowHelpOverlayFlags = autoShowHelpOverlayFlags;
        return this;
    }

    public QEPhotoCaptureConfigurationFactory setCarouselImages(int carouselImages) {
        // Writes the sedan carousel array, which reconfigure also uses for CLASSIC and when no
        // vehicle type is known.
        this.carouselImagesSedan = carouselImages;
        return this;
    }

    public QEPhotoCaptureConfigurationFactory setCarouselItemNames(int carouselItemNames) {
        this.carouselItemNames = carouselItemNames;
        return this;
    }

    public int getMetaImageNames() {
        return metaImageNames;
    }

    public void setMetaImageNames(int metaImageNames) {
        this.metaImageNames = metaImageNames;
    }

    public int getMetaImageAngles() {
        return metaImageAngles;
    }

    public void setMetaImageAngles(int metaImageAngles) {
        this.metaImageAngles = metaImageAngles;
    }

    public int getMetaImageTypes() {
        return metaImageTypes;
    }

    public void setMetaImageTypes(int metaImageTypes) {
        this.metaImageTypes = metaImageTypes;
    }

    public int getCamOverlayImagesSedan() {
        return camOverlayImagesSedan;
    }

    public void setCamOverlayImagesSedan(int camOverlayImagesSedan) {
        this.camOverlayImagesSedan = camOverlayImagesSedan;
    }

    public int getOverlayImagesSedan() {
        return overlayImagesSedan;
    }

    public void setOverlayImagesSedan(int overlayImagesSedan) {
        this.overlayImagesSedan = overlayImagesSedan;
    }

    public int getCarouselImagesSedan() {
        return carouselImagesSedan;
    }

    public void setCarouselImagesSedan(int carouselImagesSedan) {
        this.carouselImagesSedan = carouselImagesSedan;
    }

    public int getRetakeEnabledFlags() {
        return retakeEnabledFlags;
    }

    public void setRetakeEnabledFlags(int retakeEnabledFlags) {
        this.retakeEnabledFlags = retakeEnabledFlags;
    }

    public int getSkippableFlags() {
        return skippableFlags;
    }

    public void setSkippableFlags(int skippableFlags) {
        this.skippableFlags = skippableFlags;
    }

    public boolean isConfigured() {
        return configured;
    }

    /**
     * Setting false lets the next configure call rebuild; setting true makes configure skip
     * building altogether.
     */
    public void setConfigured(final boolean configured) {
        this.configured = configured;
    }

    public PhotoCaptureParameters getPhotoCaptureParameters() {
        return photoCaptureParameters;
    }

    public QEPhotoCaptureConfigurationFactory setOverlayImagesCoupe(final int overlayImagesCoupe) {
        this.overlayImagesCoupe = overlayImagesCoupe;
        return this;
    }

    public CarouselItem getCarouselItemById(int id) {
        // The map holds every item, including omitted ones, keyed by carousel position rather than
        // by resource entry.
        return carouselItemMap.get(id);
    }

    public Collection<CarouselItem> getAllConfiguredCarouselItems() {
        // A view of the map's values in no set order; it is emptied at the start of each
        // reconfigure and refilled as the items are rebuilt.
        return carouselItemMap.values();
    }

    public void setRuntimeProvidedSkippableFlags(String[] runtimeProvidedSkippableFlags) {
        // Must have one entry per item name or reconfigure throws; each entry is passed through as
        // the item's skippable flag.
        this.runtimeProvidedSkippableFlags = runtimeProvidedSkippableFlags;
    }

    public void setRuntimeProvidedAutoShowHelpOverlayFlags(String[] runtimeProvidedAutoShowHelpOverlayFlags) {
        this.runtimeProvidedAutoShowHelpOverlayFlags = runtimeProvidedAutoShowHelpOverlayFlags;
    }

    public void setRuntimeProvidedItemOrder(int[] runtimeProvidedItemOrder) {
        // Also used by omitItem, undoOmitItem and isOmitted to map carousel ids to resource
        // entries, so changing it between builds changes which entry those calls touch.
        this.runtimeProvidedItemOrder = runtimeProvidedItemOrder;
    }

    public void setRuntimeOmitFlags(boolean[] runtimeOmitFlags) {
        // The array is stored as given and indexed by resource entry, so omitItem and undoOmitItem
        // write into the caller's array.
        this.omitItemValues = runtimeOmitFlags;
    }

    /**
     * Pull all arrays from xml resources.
     * This method will only have an effect when configured value is set to false.
     */
    public void configure() {
        // Once configured, later calls keep the existing items even if setters have changed the
        // resource ids.
        if (configured) {
            return;
        }

        reconfigure();
    }

    /**
     * Pull all arrays from xml resources.
     * This method will rebuild the carousel item list.
     */
    public void reconfigure() {
        //config arrays.
        final TypedArray multiImageHelpArray;
        final TypedArray carouselImages;
        final TypedArray overlayImages;
        final TypedArray camOverlayImages;

        // A non-zero runtime id replaces the default help array; either one must hold one entry
        // per item.
        if(this.runtimeMultiImageHelp != 0) {
            multiImageHelpArray = context.getResources().obtainTypedArray(runtimeMultiImageHelp);
        } else {
            multiImageHelpArray = context.getResources().obtainTypedArray(multi_image_help);
        }

        // getVehicleType may read preferences here when the static field is still null.
        if (getVehicleType() != null) {
            switch (getVehicleType()) {
                case CLASSIC:
                    // CLASSIC reuses the sedan thumbnails, takes the generic help overlays and
                    // uses its own camera-overlay array.
                    carouselImages = context.getResources().obtainTypedArray(carouselImagesSedan);
                    overlayImages = context.getResources().obtainTypedArray(overlayImagesGeneric);
                    camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesClassic);
                    break;
                case COUPE:
                    carouselImages = context.getResources().obtainTypedArray(carouselImagesCoupe);
                    overlayImages = context.getResources().obtainTypedArray(overlayImagesCoupe);
                    camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesCoupe);
                    break;
                case HATCHBACK:
                    carouselImages = context.getResources().obtainTypedArray(carouselImagesHatchback);
                    overlayImages = context.getResources().obtainTypedArray(overlayImagesHatchback);
                    camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesHatchback);
                    break;
                case SEDAN:
                    carouselImages = context.getResources().obtainTypedArray(carouselImagesSedan);
                    overlayImages = context.getResources().obtainTypedArray(overlayImagesSedan);
                    camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesSedan);
                    break;
                case SUV:
                    carouselImages = context.getResources().obtainTypedArray(carouselImagesSUV);
                    overlayImages = context.getResources().obtainTypedArray(overlayImagesSUV);
                    camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesSUV);
                    break;
                case VAN:
                    carouselImages = context.getResources().obtainTypedArray(carouselImagesVan);
                    overlayImages = context.getResources().obtainTypedArray(overlayImagesVan);
                    camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesVan);
                    break;
                case WAGON:
                    carouselImages = context.getResources().obtainTypedArray(carouselImagesWagon);
                    overlayImages = context.getResources().obtainTypedArray(overlayImagesWagon);
                    camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesWagon);
                    break;
                case TRUCK:
                    carouselImages = context.getResources().obtainTypedArray(carouselImagesTruck);
                    overlayImages = context.getResources().obtainTypedArray(overlayImagesTruck);
                    camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesTruck);
                    break;
                default:
                    carouselImages = context.getResources().obtainTypedArray(carouselImagesSedan);
                    overlayImages = context.getResources().obtainTypedArray(overlayImagesSedan);
                    camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesSedan);
                    break;
            }
        } else {
            // No stored type: sedan arrays are used and SEDAN is persisted; setVehicleType itself
            // runs reconfigure, so this path builds the items once in that nested call and then
            // again here with the same sedan arrays.
            carouselImages = context.getResources().obtainTypedArray(carouselImagesSedan);
            overlayImages = context.getResources().obtainTypedArray(overlayImagesSedan);
            camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesSedan);
            setVehicleType(VEHICLE_TYPE.SEDAN);
        }

        //config strings. ex: names and overlay text.
        String[] carouselItemNamesArray;
        String[] autoShowHelpOverlayFlagsArray;
        String[] retakeEnabledFlagsArray;
        String[] skippableFlagsArray;
        String[] overlayDescriptionArray;
        String[] overlayHeaderArray;
        String[] overlayTitleArray;
        String[] metaImageNameArray;
        String[] metaImageAnglesArray;
        String[] metaImageNameTypeArray;
        int[] resolvedItemOrder;
        int[] imageUploadOrder;

        // The finally block recycles the four obtained TypedArrays whether the build completes or
        // a length check throws.
        try {
            //initialize list of items to be configured.
            final List<CarouselItem> carouselItems = new ArrayList<CarouselItem>();
            // The new list is handed to photoCaptureParameters before it is filled; if a check
            // throws, the parameters hold an empty or partial list, the map stays cleared and the
            // configured flag keeps its earlier value.
            carouselItemMap.clear();

            // wizard mode
            photoCaptureParameters.setWizardMode("true".equalsIgnoreCase(context.getString(wizardMode)));

            // header style for toolbar in help overlay
            photoCaptureParameters.setHelpOverlayToolbarTitleStyle("true".equalsIgnoreCase(context.getString(helpOverlayToolbarTitleStyle)));

            //add all items to photoCaptureParameters
            photoCaptureParameters.setCarouselItems(carouselItems);

            // item order
            resolvedItemOrder = resolveItemOrder();

            // image upload order
            imageUploadOrder = context.getResources().getIntArray(this.imageUploadOrder);

            // omit items
            if(omitItemValues == null) {
                // Runs only when no flags are held, so runtime flags and changes made by omitItem
                // survive rebuilds; Boolean.valueOf gives true only for "true" ignoring case, and
                // any other text gives false.
                String[] omitItemStringUnparsedValue = context.getResources().getStringArray(omitItem);
                omitItemValues = new boolean[omitItemStringUnparsedValue.length];
                for(int i = 0; i < omitItemStringUnparsedValue.length; i++) {
                    omitItemValues[i] = Boolean.valueOf(omitItemStringUnparsedValue[i]);
                }
            }

            // carousel items
            carouselItemNamesArray = context.getResources().getStringArray(carouselItemNames);

            // help overlay auto show flags
            autoShowHelpOverlayFlagsArray = (this.runtimeProvidedAutoShowHelpOverlayFlags != null) ? this.runtimeProvidedAutoShowHelpOverlayFlags :
                    context.getResources().getStringArray(autoShowHelpOverlayFlags);

            // retake enabled flags
            retakeEnabledFlagsArray = context.getResources().getStringArray(retakeEnabledFlags);

            // skippable enabled flags
            skippableFlagsArray = (this.runtimeProvidedSkippableFlags != null) ? this.runtimeProvidedSkippableFlags : context.getResources().getStringArray(skippableFlags);

            // resolve text strings.
            overlayDescriptionArray = context.getResources().getStringArray(overlayDescriptions);
            // Retake flags and overlay texts come only from resources, while the auto-show and
            // skippable arrays can be runtime overrides.
            overlayHeaderArray = context.getResources().getStringArray(overlayHeaders);
            overlayTitleArray = context.getResources().getStringArray(overlayTitles);
            metaImageNameArray = context.getResources().getStringArray(metaImageNames);
            metaImageAnglesArray = context.getResources().getStringArray(metaImageAngles);
            metaImageNameTypeArray = context.getResources().getStringArray(metaImageTypes);

            //ensure that data is okay.
            if (carouselItemNamesArray == null || carouselItemNamesArray.length == 0) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->CarouselItemNames not specified!");

            }

            // Every other per-item array is checked against this count below, and the first
            // mismatch throws, so correcting one array can expose the next.
            final int size = carouselItemNamesArray.length;

           if (metaImageNameArray == null || metaImageNameArray.length != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->meta_image_names mis-configuration!");
           }

            if (metaImageAnglesArray == null || metaImageAnglesArray.length != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->meta_angles mis-configuration!");
            }

            if (metaImageNameTypeArray == null || metaImageNameTypeArray.length != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->meta_image_types mis-configuration!");
            }

            if (imageUploadOrder == null || imageUploadOrder.length != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->ImageUploadOrder mis-configuration!");
            }

            if (omitItemValues == null || omitItemValues.length != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->OmitItem mis-configuration!");
            }

            if (autoShowHelpOverlayFlagsArray == null || autoShowHelpOverlayFlagsArray.length != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->AutoShowHelpOverlayFlags mis-configuration!");
            }

            if (retakeEnabledFlagsArray == null || retakeEnabledFlagsArray.length != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->RetakeEnabledFlags mis-configuration!");
            }

            if (skippableFlagsArray == null || skippableFlagsArray.length != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->SkippableFlags mis-configuration!");
            }

            if (overlayHeaderArray == null || overlayHeaderArray.length != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->OverlayHeaders mis-configuration!");
            }

            if (overlayTitleArray == null || overlayTitleArray.length != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->OverlayTitles mis-configuration!");
            }

            if (overlayDescriptionArray == null || overlayDescriptionArray.length != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->OverlayDescriptions mis-configuration!");
            }

            // TypedArray lengths count the resource entries; a mismatch throws before any item is
            // built, and finally still recycles them.
            if (carouselImages == null || carouselImages.length() != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->CarouselImages mis-configuration!");
            }

            if (overlayImages == null || overlayImages.length() != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->OverlayImages mis-configuration!");
            }

            if (camOverlayImages == null || camOverlayImages.length() != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->CamOverlayImages mis-configuration!");
            }

            if (multiImageHelpArray == null || multiImageHelpArray.length() != size) {
                //meh. you messed up somewhere.
                throw new IllegalStateException(
                        "QEPhotoCaptureConfigurationFactory->multi_image_help mis-configuration!");
            }

            // create a map of the item order values to use when looking up multiple arrays
            int[] itemOrderLookup = this.createLookup(resolvedItemOrder);

            //iterate over each item and configure each item.
            for (int i = 0; i < size; i++) {

                // Position i becomes the item id, and itemOrderLookup[i] is the resource entry
                // read from every array; with item order {2,0,1} the lookup is {1,2,0}, so item 0
                // takes entry 1. The item order needs at least size entries, or indexing the
                // lookup throws.
                final CarouselItem carouselItem = new CarouselItem();

                final OverlayParameters overlayParameters = new OverlayParameters();

                // Same object as carouselItem; it is filled here and then stored in both the map
                // and the list.
                final CarouselItem detailArray = carouselItem;

                int itemId = i;
                // Ids are positions 0 to size-1, so the map and getCarouselItemById use carousel
                // order, not resource order.
                carouselItem.setId(itemId);

                // each array must be configured with the same order, so use the lookup with all of the arrays
                carouselItem.setMetaName(metaImageNameArray[(itemOrderLookup[i])]);
                carouselItem.setMetaAngle(metaImageAnglesArray[itemOrderLookup[i]]);
                // Type text that is not an exact IMAGE_TYPE constant name becomes ADDITIONAL.
                carouselItem.setMetaType(getImageType(metaImageNameTypeArray[itemOrderLookup[i]]));

                carouselItem.setImageName(carouselItemNamesArray[itemOrderLookup[i]]);

                // When the entry is not a resource reference, the ab_help drawable is used as the
                // thumbnail.
                carouselItem.setThumbNailId(carouselImages.getResourceId(itemOrderLookup[i], R.drawable.ab_help));

                // Auto-show becomes a boolean by a case-insensitive "true" match, while the retake
                // and skippable strings are stored unparsed.
                carouselItem.setAutoShowHelpOverlay("true".equalsIgnoreCase(autoShowHelpOverlayFlagsArray[itemOrderLookup[i]]));

                carouselItem.setUploadOrder(imageUploadOrder[itemOrderLookup[i]]);

                carouselItem.setRetakeEnabledFlag(retakeEnabledFlagsArray[itemOrderLookup[i]]);

                carouselItem.setSkippableFlag(skippableFlagsArray[itemOrderLookup[i]]);

                overlayParameters.setImageId(overlayImages.getResourceId(itemOrderLookup[i], R.drawable.ab_help));

                // get drawables for multi image help
                int multiImageHelpArrayId = multiImageHelpArray.getResourceId(itemOrderLookup[i], 0);
                // A help entry of 0 means no nested array, and the item's multi-image drawables
                // are left unset.
                if (multiImageHelpArrayId != 0) {
                    TypedArray multiImageRef = context.getResources().obtainTypedArray(multiImageHelpArrayId);
                    // The nested drawable ids are copied into an int array first, so recycling the
                    // nested TypedArray right after loses nothing.
                    overlayParameters.setMultiImageHelpDrawables(this.getIntArr(multiImageRef));

                    // recycle the nested drawable array
                    if (multiImageRef != null) {
                        multiImageRef.recycle();
                    }
                }

                // Header, title and description come from the same resource entry as the images,
                // so the text matches the picture.
                overlayParameters.setHeader(overlayHeaderArray[itemOrderLookup[i]]);
                overlayParameters.setTitle(overlayTitleArray[itemOrderLookup[i]]);
                overlayParameters.setDescription(overlayDescriptionArray[itemOrderLookup[i]]);
                overlayParameters.setCamOverlayImageId(camOverlayImages.getResourceId(itemOrderLookup[i], R.drawable.ab_help));

                // The overlay is attached before the item goes into the map and list, so both see
                // the same fully built object.
                detailArray.setOverlayParameters(overlayParameters);

                //add to map
                carouselItemMap.put(carouselItem.getId(), detailArray);

                // add to list if not marked with omit
                if(!omitItemValues[itemOrderLookup[i]]) {
                    // Only non-omitted items go into the list, in carousel order; once any item is
                    // omitted, list index and item id no longer line up.
                    carouselItems.add(detailArray);
                }
            }

            //mark as configured.
            configured = true;
        } finally {
            // recycle all of the type array
            if (carouselImages != null) {
                // Recycling here is safe for the items because every value was copied out during
                // the loop; the recycled arrays are not read again.
                carouselImages.recycle();
            }
            if (overlayImages != null) {
                overlayImages.recycle();
            }
            if (camOverlayImages != null) {
                camOverlayImages.recycle();
            }
            if (multiImageHelpArray != null) {
                multiImageHelpArray.recycle();
            }
        }
    }

    private int[] getIntArr(TypedArray typedArr) {
        // Returns null for a null array; otherwise it copies each entry's resource id, using 0 for
        // entries that are not resources.
        int[] imageViewDrawables = null;
        if(typedArr != null) {
            imageViewDrawables = new int[typedArr.length()];
            for (int i=0; i < typedArr.length(); i++){
                int resId = typedArr.getResourceId(i, 0);
                imageViewDrawables[i] = resId;
            }
        }
        return imageViewDrawables;
    }

    /**
     * Resolve an alias and retrieve the resulting Drawable.
     */
    public static Drawable resolveDrawableAlias(final Context context, final int aliasId)
    {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, getValue follows alias references, so value.resourceId is
        // the final drawable and not the alias.
        context.getResources().getValue(aliasId, value, true);

        Drawable result = null;

        // The single-argument Resources.getDrawable loads the drawable with no theme applied.
        result = context.getResources().getDrawable(value.resourceId);

        return result;
    }

    public VEHICLE_TYPE getVehicleType() {
        // Returns the shared static value when set; otherwise it re-reads preferences on every
        // call until a stored value matches a constant.
        if(vehicleType != null) {
            return vehicleType;
        }
        String type = context.getSharedPreferences(VEHICLE_TYPE_STRING, 0).getString(VEHICLE_TYPE_STRING, "");
        VEHICLE_TYPE vehicleType = null;
        for (VEHICLE_TYPE vType : VEHICLE_TYPE.values()) {
            if(type.equals(vType.toString())) {
                vehicleType = vType;
            }
        }
        // Caches the result for every instance; a null result changes nothing, so the next call
        // reads preferences again.
        QEPhotoCaptureConfigurationFactory.vehicleType = vehicleType;
        return vehicleType;
    }

    public void setVehicleType(VEHICLE_TYPE vehicleType) {
        // The static field changes for all instances, but only this instance is rebuilt; a null
        // argument throws at toString after the field is already set to null.
        QEPhotoCaptureConfigurationFactory.vehicleType = vehicleType;

        SharedPreferences sp = context.getSharedPreferences(VEHICLE_TYPE_STRING, 0);
        SharedPreferences.Editor prefsEditor = sp.edit();

        prefsEditor.putString(VEHICLE_TYPE_STRING, vehicleType.toString());
        // commit writes synchronously, so the stored type is on disk before the rebuild starts.
        prefsEditor.commit();
        this.reconfigure();
    }

    public void clearVehicleType() {
        // putString with null removes the key, but the reconfigure that follows finds no type,
        // picks sedan and persists SEDAN, so clearing ends with SEDAN stored.
        vehicleType = null;

        SharedPreferences sp = context.getSharedPreferences(VEHICLE_TYPE_STRING, 0);
        SharedPreferences.Editor prefsEditor = sp.edit();

        prefsEditor.putString(VEHICLE_TYPE_STRING, null);
        prefsEditor.commit();
        this.reconfigure();
    }

    public void clearInstance() {
        // Only the most-recent pointer is reset; the keyed map still holds every instance, so the
        // next one-argument getInstance returns the existing, already configured DEFAULT instance.
        lastInstance = null;
    }

    public void omitItem(int intentItemId) {
        // Requires flags to be present, from configure or setRuntimeOmitFlags, and an id below
        // their length. Otherwise this throws. The flags follow the resource entries, so the id
        // is turned into its entry first.
        int entry = entryOf(intentItemId);
        // The old flag decides the work: an item that was already omitted needs nothing more.
        boolean currValue = omitItemValues[entry];
        omitItemValues[entry] = true;
        // A newly omitted item is removed from the list in place when found; for example, omitting
        // id 3 removes the list entry whose getId() is 3 without rereading any resources.
        if(!currValue) {
            boolean removed = false;
            if(photoCaptureParameters.getCarouselItems() != null) {
                ListIterator<CarouselItem> carouselItemListIterator = photoCaptureParameters.getCarouselItems().listIterator();
                while(carouselItemListIterator.hasNext()) {
                    CarouselItem carouselItem = carouselItemListIterator.next();
                    if(carouselItem.getId() == intentItemId) {
                        carouselItemListIterator.remove();
                        removed = true;
                        break;
                    }
                }
            }
            if(!removed) {
                //rebuild the item list so the omit flag is applied
                reconfigure();
            }
        }
    }

    public void undoOmitItem(int intentItemId) {
        // Needs the same flags and range as omitItem; the rebuild runs only when the flag was set,
        // because the item must go back at its position in carousel order.
        int entry = entryOf(intentItemId);
        boolean currValue = omitItemValues[entry];
        omitItemValues[entry] = false;
        if(currValue) {
            //rebuild the item list so the item is added back
            reconfigure();
        }
    }

    public boolean isOmitted(int intentItemId) {
        // Indexes by resource entry, so it reads the flag that reconfigure checks for this
        // carousel id.
        return omitItemValues[entryOf(intentItemId)];
    }

    /** The resource entry that the item order gives the carousel id. */
    private int entryOf(int intentItemId) {
        // Rebuilds the lookup from the current item order on every call, so it follows a runtime
        // order set after the last build.
        return createLookup(resolveItemOrder())[intentItemId];
    }

    private int[] resolveItemOrder() {
        // A non-null runtime order takes precedence; otherwise the itemOrder resource is read
        // fresh each time.
        return this.runtimeProvidedItemOrder != null ? this.runtimeProvidedItemOrder : context.getResources().getIntArray(itemOrder);
    }

    /**
     * Inverts the order: itemOrder[e] is the carousel position of resource entry e, and the lookup
     * maps that position back to e. For {2,0,1}, position 2 maps to 0, position 0 maps to 1 and
     * position 1 maps to 2, giving {1,2,0}. Values must be distinct and each below the array
     * length; a larger value throws, and duplicates leave some positions at the default 0.
     */
    private int[] createLookup(int[] resolvedItemOrder) {
        int[] itemOrderLookup = new int[resolvedItemOrder.length];
        for (int i = 0; i < resolvedItemOrder.length; i++) {
            itemOrderLookup[resolvedItemOrder[i]] = i;
        }
        return itemOrderLookup;
    }

    private static IMAGE_TYPE getImageType(String typeStr) {
        IMAGE_TYPE imageType;
        try {
            // valueOf needs the exact, case-sensitive constant name; any other text or a null
            // string throws, and the catch turns that into ADDITIONAL.
            imageType = IMAGE_TYPE.valueOf(typeStr);
        } catch (Throwable t) {
            // default to additional
            imageType = IMAGE_TYPE.ADDITIONAL;
        }
        return imageType;
    }
}
