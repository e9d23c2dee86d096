package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.ext.ImageUploadOrderComparator;
import com.belremex.sdk.android.services.rest.request.FileUpload;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class that concurrently uploads the not yet uploaded images stored in a collection (by way of DataService).
 * The images are sorted by their upload order; all but the last one are uploaded in parallel, and the last
 * image is uploaded (flagged as the last one) once the others have been uploaded successfully. Only one
 * uploadAll call per collection key runs its setup at a time. After each successful upload a timestamp is
 * written into the image metadata indicating the time at which the upload was started.
 */
public class ConcurrentImageUploader {
	
	private static final String TAG = "ParallelImageUploader";
	private static final String STAFF_QE_IMG_SOURCE = "QESTF";
	private static final SDKLogger log = SDKLoggerFactory.getLogger();
	/**
	 * One lock object per collection key. Entries are never removed, so a key keeps the same lock
	 * for the life of the process.
	 */
	private static final ConcurrentHashMap<String,Object> locks = new ConcurrentHashMap<String,Object>();
	/**
	 * The pattern writes a literal 'Z', so the UTC zone set in the constructor is what makes that
	 * suffix true.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");  //ISO 8601
	private final ObjectMapper mapper = new ObjectMapper();
	
	private final DataService dataService;
	private final MCEPClientService mcepClientService;
	
	public ConcurrentImageUploader(DataService dataService, MCEPClientService mcepClientService) {
		this.dataService = dataService;
		this.mcepClientService = mcepClientService;
		this.sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}	
	
	private static Object getLock(String key) {
		Object o = ConcurrentImageUploader.locks.get(key);
		if (o == null) {
			synchronized (ConcurrentImageUploader.locks) {
				o = ConcurrentImageUploader.locks.get(key);
				if (o == null) {
					o = new Object();
					ConcurrentImageUploader.locks.put(key, o);
				}
			}
		}
		
		return o;
	}

    /**
     * uploadAll uses concurrent service calls when uploading to the MCEP image upload service.
     * 
     * @param imageCollectionKey - The image collection key to use to retreive the image metadata and image data
     * @param vin - The vin number associated with the claim (optional)
     * @param callback - A callback that will be invoked after each file is uploaded with the last callback having the 
     * 					 "isFinished" flag set to true.
     */
    public void uploadAll(final String imageCollectionKey, final String vin, final OnUploadPendingImagesCallback callback) {
    	uploadAll(null, imageCollectionKey, vin, null, null, callback);
    }	
	
    /**
     * uploadAll uses concurrent service calls when uploading to the MCEP image upload service.
     * @param imgSource - String 'imgSource' sent to MCEP.
     * @param imageCollectionKey - The image collection key to use to retrieve the image metadata and image data
     * @param vin - The vin number associated with the claim (optional)
     * @param claimRefId - The claim reference id associated with the claim (optional)
     * @param companyCode - The company code (optional)
     * @param callback - A callback that will be invoked after each file is uploaded with the last callback having the
     * 					 "isFinished" flag set to true.
     */
    public void uploadAll(final String imgSource, final String imageCollectionKey, final String vin, final String claimRefId, 
    		final String companyCode, final OnUploadPendingImagesCallback callback) {

        // One date string for the whole call. It prefixes every filename so files from the same
        // run share a prefix.
        final String uploadDate = new Date().toString();
        final Object uploadSuccessLock = new Object();
        
        // Serialises setup and dispatch for the same key. Upload callbacks that run after this
        // block returns are not covered; they use uploadSuccessLock.
        synchronized (getLock(imageCollectionKey)) {
	        // All images in this call get the same timestamp, taken when the upload started rather
	        // than when each one finished.
	        final long timeStamp = System.currentTimeMillis();
	        
	        final ImageCollection imageCollection = dataService.getImageCollection(imageCollectionKey);
	        // A missing collection or image list returns without invoking the callback at all.
	        if (null == imageCollection || null == imageCollection.getImages()) {
	        	return;
	        }
	        
	        final List<ImageMetadata> images = new ArrayList<ImageMetadata>();
	        for (ImageMetadata metadata : imageCollection.getImages()) {
	            // only add images in this collection that have not been uploaded
	        	if (!metadata.isUploaded()) {
	        		images.add(metadata);
	        	}
	        }
	        
	        if (images.size() > 0) { // There are images to be uploaded
	            // Sorting decides which image is last; that one is held back and sent with
	            // lastimg=y.
	            Collections.sort(images, new ImageUploadOrderComparator());
	            
	            // pending must be an int array because it is modified from the anonymous upload callbacks,
	            // which require all variables in their scope to be final.  Since the integer itself
	            // cannot be final, by putting the integer in an array, the array can be final and
	            // the value inside contents can be updated.
	            final int pending[] = new int[] { images.size() };
	            // Set by any successful upload so that finish() saves the collection once with all
	            // new timestamps.
	            final boolean hasPendingStateChanges[] = new boolean[] { false };
	            // Non-last images that failed. Once every non-last image has succeeded or failed,
	            // the last image is sent, or, after a failure, the run ends with onFinish(false).
	            final int failed[] = new int[] { 0 };
	    
	            final OnComplete lastImageOnComplete = new OnComplete() {
	
					@Override
					public void complete() {
						if (failed[0] > 0) {
							finish();
							if (callback != null) {
								callback.onFinish(false);
							}
							return;
						}
						final ImageMetadata lastImageMetadata = images.get(images.size() - 1);
	
						ImageData lastImageData = dataService.getImageData(lastImageMetadata.getId());
						if (null == lastImageData) {
							if (null != callback) {
								callback.onFailure(
									lastImageMetadata,
									asMessage("Image data not found for " + lastImageMetadata.getName(), lastImageMetadata),
									pending[0]);
							}
							
							// Still saves timestamps recorded by earlier successful uploads even
							// though the last image could not be read.
							finish();
							return;
						}
	
						HashMap<String, String> parameters = new HashMap<String, String>();
						
						FileUpload[] uploadFiles = populateUploadParameters(
								parameters, imgSource, claimRefId, companyCode, uploadDate, vin, true, lastImageData, lastImageMetadata);
	
						try {
							mcepClientService.upload(parameters, uploadFiles, new BaseCCCAPIRequestCallback<Void>() {
								@Override
								public void onSuccess(Void data) {
	
									lastImageMetadata.setLastUploaded(timeStamp);
									lastImageMetadata.addUploadTimeStamp(timeStamp);
									hasPendingStateChanges[0] = true;
								
									finish();
									
									if (callback != null) {
										callback.onSuccess(lastImageMetadata, 0);
										callback.onFinish(true);
									}
								}
	
								@Override
								public void onFailure(RESTErrorResponse errorResponse, int statusCode, Throwable throwable) {
	
									finish();
									
									if (callback != null) {
										// The failure message is empty here, and onFinish(false)
										// reports that the run did not complete.
										callback.onFailure(lastImageMetadata, "", pending[0]);
										callback.onFinish(false);
									}
								}
								
							    @Override
							    public TypeReference<Void> getSuccessTypeReference() {
							        return new TypeReference<Void>() { };
							    }
							});
						} catch (Exception e) {
							log.e(TAG, "onSuccess: ", e);
							// Timestamps of the earlier uploads are still saved, and the run ends
							// with onFinish(false).
							finish();
							if (null != callback) {
								callback.onFailure(null, asMessage(e), pending[0]);
								callback.onFinish(false);
							}
						}
					}
					
					public void finish() {
						log.d(TAG, "finish() called");
						if (hasPendingStateChanges[0]) {
							// Cleared before saving so a second finish() call does not save again.
							hasPendingStateChanges[0] = false;
							dataService.saveImageCollection(imageCollectionKey, imageCollection);
						}
					}
	            };
	            
	            final Runnable nonLastFailed = new Runnable() {
	            	@Override
	            	public void run() {
	            		synchronized (uploadSuccessLock) {
	            			failed[0]++;
	            			if (pending[0] - failed[0] == 1) {
	            				lastImageOnComplete.complete();
	            			}
	            		}
	            	}
	            };

	            // A single image skips the parallel phase and goes straight out as the last image.
	            if (1 == images.size()) {
	            	lastImageOnComplete.complete();
	            	return;
	            }
	
		        // Stops one short of the end; the last image is sent only from
		        // lastImageOnComplete.
		        for (int i = 0; i < images.size() - 1; i++) {
		        	
		        	final ImageMetadata image = images.get(i);
		        	
		            final ImageData imageData = dataService.getImageData(image.getId());
		            if (null == imageData) {
		            	if (null != callback) {
		            		callback.onFailure(image, asMessage("Image data not found for " + image.getName(), image), pending[0]);
		            	}
		                // A skipped image counts as failed, so the last image is not sent in this
		                // call.
		                nonLastFailed.run();
		                continue;
		            }
		            
		            try {
		
		                HashMap<String,String> parameters = new HashMap<String, String>();
		
		                FileUpload[] uploadFiles = populateUploadParameters(
		                            parameters,  imgSource, claimRefId, companyCode, uploadDate,
		            				vin, false,imageData, image);
		                
            			BaseCCCAPIRequestCallback<Void> successCallback = new BaseCCCAPIRequestCallback<Void>() {
            			    @Override
            				public void onSuccess(Void data) {
            					
                                image.setLastUploaded(timeStamp);
                                image.addUploadTimeStamp(timeStamp);
                                hasPendingStateChanges[0] = true;
                                
                                // Success callbacks may run concurrently. Decrement, report and
                                // trigger happen under one lock so exactly one callback sees
                                // the last non-last image settle.
                                synchronized (uploadSuccessLock) {
                                    pending[0]--;
	                                if (null != callback) {
	                                    callback.onSuccess(image, pending[0]);
	                                }
	                                if (pending[0] - failed[0] == 1) {
	                                    lastImageOnComplete.complete();
	                                }
								}
            					
            				}
            			
            			    @Override
            				public void onFailure(RESTErrorResponse errorResponse, int statusCode, Throwable throwable) {
            					// Failures leave pending unchanged, so the last image is not sent
            					// in this call.
            					if (null != callback) {
            						callback.onFailure(image, asMessage(errorResponse, statusCode, throwable, image), pending[0]);
            					}
            					nonLastFailed.run();
            				}

                            @Override
                            public TypeReference<Void> getSuccessTypeReference() {
                                return new TypeReference<Void>() { };
                            }
            			};
            			
		                // upload each image one by one
		                mcepClientService.upload(parameters, uploadFiles, successCallback);
		                
		            } catch(Throwable t) {
		                if (null != callback) {
		                	callback.onFailure(null, asMessage(t), pending[0]);
		                }
		                nonLastFailed.run();
		            }
		        }
	        }
	        else if (callback != null) {
	        	// With nothing left to upload, success is reported with a null image and onFinish
	        	// is not called.
	        	callback.onSuccess(null, 0);
	        }
        }
    }

	/**
	 * staffUploadAll uses concurrent service calls when uploading to the MCEP image upload service.
	 * @param imageCollectionKey - The image collection key to use to retrieve the image metadata and image data
	 * @param claimRefId - The claim reference id associated with the claim (optional)
	 * @param companyCode - The company code (optional)
	 * @param callback - A callback that will be invoked after each file is uploaded with the last callback having the
	 * 					 "isFinished" flag set to true.
	 */
	public void staffUploadAll(final String imageCollectionKey, final String vin, final String claimRefId,
			final String companyCode, final OnUploadPendingImagesCallback callback)
	{
		uploadAll(STAFF_QE_IMG_SOURCE, imageCollectionKey, vin, claimRefId, companyCode, callback);
	}

    /**
     * populateUploadParameters populates the HashMap with the parameters required by the MCEP upload service.
     * @param parameters - The parameters that will be populated for the MCEP Upload service.
     * @param imgSource - String 'imgSource' sent to MCEP.
     * @param claimRefId - String 'claimRefId' sent to MCEP.
     * @param companyCode - String 'companyCode' sent to MCEP.
     * @param uploadDate
     * @param vin
     * @param lastImg - If this image should be flagged as the last one in folder
     * @param imageData
     * @param imageMetadata
     */
    protected FileUpload[] populateUploadParameters(Map<String,String> parameters, String imgSource, String claimRefId, String companyCode,
    		String uploadDate, String vin, boolean lastImg, ImageData imageData,
            ImageMetadata imageMetadata) {

        // Order is zero-padded to two digits, e.g. order 3 gives "<uploadDate>_03_<name>.jpg".
        String filename = uploadDate + "_" + getAsTwoDigits(imageMetadata.getOrder()) + "_" + imageMetadata.getName() + ".jpg";
        String mcepImgPosition = imageMetadata.getDescription();
        // Only when description and angle differ is the angle appended. The replacements then
        // apply to the combined string.
        if (!(mcepImgPosition.equals(imageMetadata.getAngle()))) {
        	mcepImgPosition = mcepImgPosition + " " + imageMetadata.getAngle(); 
        	mcepImgPosition = mcepImgPosition.replace("Pass.", "Passenger");
        	mcepImgPosition = mcepImgPosition.replace("Damage", "Damage -");
        }
        
    	// Uploads of several collections share this formatter from their callback threads.
    	synchronized (sdf) {
    		parameters.put("imgcreateddate", sdf.format(new Date(imageMetadata.getLastModified())));
    	}
    	// An empty angle ignores the computed position: ADDITIONAL images send their name, all
    	// others "N/A".
    	if("".equals(imageMetadata.getAngle())) {
    		if (imageMetadata.getType().equals(IMAGE_TYPE.ADDITIONAL)){
                 parameters.put("imgposition", imageMetadata.getName());
    		} else parameters.put("imgposition", "N/A");
    	} else {
            parameters.put("imgposition", mcepImgPosition);
    	}


        parameters.put("imglatitude", imageMetadata.getLatitude());
        parameters.put("imglongitude", imageMetadata.getLongitude());
        parameters.put("additionaldescription", imageMetadata.getComment());
        
        // Display order is sent only when positive; 0 or less omits the key.
        if (imageMetadata.getImageUploadOrder() > 0) {
        	parameters.put("cfDisplayOrder", "" + imageMetadata.getImageUploadOrder());
        }
        parameters.put("img",filename);

        if(lastImg){
    		parameters.put("lastimg", "y");
    		
			// VIN is attached only to the last image, and only when non-empty.
			if (vin != null && !"".equals(vin)) {
				parameters.put("vin", vin);
			}
		} else {
    		parameters.put("lastimg", "n");
    	}
        
        parameters.put("allowRetake", imageMetadata.getRetakeEnabledFlag());
        
        if (imgSource != null && !"".equals(imgSource)) {
        	parameters.put("imgSource", imgSource);
        }
        
        if (imageMetadata.isHighRes()) {
        	parameters.put("isHighResolution", "Y");
        }

        // Null is the only check here, so empty claim and company values are still sent, unlike
        // imgSource and vin.
        if (claimRefId != null) {
    		parameters.put("claimRefId", claimRefId);
    	}
        
        if (companyCode != null) {
    		parameters.put("companyCode", companyCode);
        }

        return new FileUpload[]{ new FileUpload("file", filename, new ByteArrayInputStream(imageData.getFullImage())) };        
    }
    
    /**
     * Pads single digits: 7 gives "07", 12 gives "12".
     */
    protected String getAsTwoDigits(int n) {
        if (n < 10) {
            return "0" + n;
        } else return "" + n;
    }
    
    private String asMessage(Throwable t) {
    	return asMessage(null, null, 0, t, null);
    }
    
    private String asMessage(String message, ImageMetadata imageMetadata) {
    	return asMessage(message, null, 0, null, imageMetadata);
    }
    
    private String asMessage(RESTErrorResponse errorResponse, int statusCode, Throwable t, ImageMetadata imageMetadata) {
    	return asMessage((String)null, errorResponse, statusCode, t, imageMetadata);
    }
    
    /**
     * Message precedence: explicit text, then "Error uploading <name>", then "Upload error". The
     * result is JSON; if serialisation fails, the same fields are joined as plain text.
     */
    private String asMessage(String message, RESTErrorResponse errorResponse, int statusCode, Throwable t, ImageMetadata imageMetadata) {
    	OnUploadPendingImagesCallback.MessageFormat messageFormat = new OnUploadPendingImagesCallback.MessageFormat();
    	
    	messageFormat.setMessage((null != message) ? message : (null != imageMetadata) ? "Error uploading " + imageMetadata.getName() : "Upload error");
    	messageFormat.setException((null != t) ? t.getClass().getSimpleName() + ": " + t.getMessage() : null);
    	messageFormat.setStatusCode(statusCode);
    	messageFormat.setSource(errorResponse);
    	
    	try {
    		return mapper.writeValueAsString(messageFormat);
    	} catch (JsonProcessingException json) {
    		return ((null != message) ? message : (null != imageMetadata) ? "Error uploading " + imageMetadata.getName() : "Upload error")
    				+ " / Status Code=" + statusCode
    				+ " / Response= " + errorResponse
    				+ " / Exception= " + ((null != t) ? t.getClass().getSimpleName() + ": " + t.getMessage() : "");
    	}
    }
}
