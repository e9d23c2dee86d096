package com.belremex.sdk.android.upload;

import android.util.Log;

import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.salvor.VideoUploadParams;
import com.belremex.sdk.android.domain.salvor.VideoUploadParamsBuilder;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.callback.ServiceProgressCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.ext.ImageUploadOrderComparator;
import com.belremex.sdk.android.services.rest.request.FileUpload;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/** Service for uploading images from the image collection local cache. */
public class ImageUploadManagerService {

	private static final String DRP_IMG_SOURCE = "QVDRP";
	private static final String SALVOR_IMG_SOURCE = "QVSLV";
	private static final String STAFF_IMG_SOURCE = "QVSTF";
	private static final String STAFF_QE_IMG_SOURCE = "QESTF";
	/**
	 * The literal 'Z' is correct only because the constructor sets the UTC time zone.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private final ObjectMapper mapper = new ObjectMapper();
	private final DataService dataService;
	private final MCEPClientService mcepClientService;
	/**
	 * Static, so the lock is shared by all instances for a given key. Entries are never removed.
	 */
	private static final ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<>();
	
	public ImageUploadManagerService(DataService dataService, MCEPClientService mcepClientService) {
		this.dataService = dataService;
		this.mcepClientService = mcepClientService;
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Upload all images which are marked as pending upload from the collection
	 * specified by @{code imageCollectionKey}.
	 * 
	 * @param imageCollectionKey  the collection to be uploaded from
	 * @param vin the VIN to be delivered to MCEP with the images being uploaded
	 */
	public void uploadPendingImages(String imageCollectionKey, String vin){
		uploadPendingImages(imageCollectionKey, vin, null);
	}
	
	/**
	 * Upload all images which are marked as pending upload from the collection
	 * specified by @{code imageCollectionKey}.
	 * 
	 * @param imageCollectionKey  the collection to be uploaded from
	 */
	public void uploadPendingImages(String imageCollectionKey, OnUploadPendingImagesCallback callback){
		uploadPendingImages(imageCollectionKey, null, callback);
	}
	
	/**
	 * Upload all images which are marked as pending upload from the collection
	 * specified by @{code imageCollectionKey}.
	 * 
	 * @param imageCollectionKey  the collection to be uploaded from
	 * @param vin the VIN to be delivered to MCEP with the images being uploaded
	 */
	public void uploadPendingImages(String imageCollectionKey, String vin, OnUploadPendingImagesCallback callback) {
		uploadPendingImages(null, imageCollectionKey, vin, callback);
	}
	
	/**
	 * Uses a balanced lock to prevent colliding modifications of the collection 
	 * key's collection. Only one thread should be able to manipulate the same 
	 * collection object. This represents an additional layer of safety.
	 * 
	 * @param collKey collection key for which to retrieve a lock
	 * @return lock for passed in collection key
	 */
	private static Object getLock(String collKey) {
		Object lockobj = locks.get(collKey);
		
		// The second lookup inside synchronized(locks) makes two threads that race on a new key
		// end up with the same lock object.
		if (lockobj == null) {
			synchronized (locks) {
				lockobj = locks.get(collKey);
				if (lockobj == null) {
					lockobj = new Object();
					locks.put(collKey, lockobj);
				}
			}
		}
		
		return lockobj;
	}
	/**
	 * Upload all images which are marked as pending upload from the collection
	 * specified by @{code imageCollectionKey}.
	 * 
	 * @param imageCollectionKey  the collection to be uploaded from
	 * @param vin the VIN to be delivered to MCEP with the images being uploaded
	 * @param companyCode 
	 * @param claimRefId
	 */
	public void uploadPendingImagesSalvor(String imageCollectionKey, String vin, String companyCode, String claimRefId, OnUploadPendingImagesCallback callback) {
		if (companyCode==null||claimRefId==null) {
			throw new RuntimeException("companyCode and claimRefId must be set.");
		}
		
		// Stored on the instance and taken by the populator made for this call, so a later call on
		// the same instance does not change the values sent by this pass.
		this.companyCode = companyCode;
		this.claimRefId = claimRefId;
		uploadPendingImages(SALVOR_IMG_SOURCE, imageCollectionKey, vin, new SalvorParamPopulator(), callback);
	}
	/**
	 * Upload all images which are marked as pending upload from the collection
	 * specified by @{code imageCollectionKey}.
	 * 
	 * @param imageCollectionKey  the collection to be uploaded from
	 * @param vin the VIN to be delivered to MCEP with the images being uploaded
	 * @param companyCode 
	 * @param claimRefId
	 */
	public void uploadPendingImagesDrp(String imageCollectionKey, String vin, String companyCode, String claimRefId, OnUploadPendingImagesCallback callback) {
		if (companyCode==null||claimRefId==null) {
			throw new RuntimeException("companyCode and claimRefId must be set.");
		}
		
		this.companyCode = companyCode;
		this.claimRefId = claimRefId;
		// Also uses SalvorParamPopulator, so DRP uploads send companyCode and claimRefId too.
		uploadPendingImages(DRP_IMG_SOURCE, imageCollectionKey, vin, new SalvorParamPopulator(), callback);
	}
	
	/**
	 * Upload all images which are marked as pending upload from the collection
	 * specified by @{code imageCollectionKey}.
	 * 
	 * @param imageCollectionKey  the collection to be uploaded from
	 * @param vin the VIN to be delivered to MCEP with the images being uploaded
	 * @param companyCode 
	 * @param claimRefId
	 */
	public void uploadPendingImagesStaff(String imageCollectionKey, String vin, String companyCode, String claimRefId, OnUploadPendingImagesCallback callback) {
		if (companyCode==null||claimRefId==null) {
			throw new RuntimeException("companyCode and claimRefId must be set.");
		}
		
		this.companyCode = companyCode;
		this.claimRefId = claimRefId;
		// Staff uploads also send companyCode and claimRefId through SalvorParamPopulator.
		uploadPendingImages(STAFF_IMG_SOURCE, imageCollectionKey, vin, new SalvorParamPopulator(), callback);
	}
	
	/**
	 * Upload all images which are marked as pending upload from the collection
	 * specified by @{code imageCollectionKey}.
	 * 
	 * @param imageCollectionKey  the collection to be uploaded from
	 * @param vin the VIN to be delivered to MCEP with the images being uploaded
	 * @param companyCode 
	 * @param claimRefId
	 */
	public void uploadPendingQEImagesStaff(String imageCollectionKey, String vin, String companyCode, String claimRefId, OnUploadPendingImagesCallback callback) {
		if (companyCode==null||claimRefId==null) {
			throw new RuntimeException("companyCode and claimRefId must be set.");
		}
		
		this.companyCode = companyCode;
		this.claimRefId = claimRefId;
		// Staff QE uploads also send companyCode and claimRefId through SalvorParamPopulator.
		uploadPendingImages(STAFF_QE_IMG_SOURCE, imageCollectionKey, vin, new SalvorParamPopulator(), callback);
	}
	
	/**
	 * Upload all images which are marked as pending upload from the collection
	 * specified by @{code imageCollectionKey}.
	 * 
	 * 
	 * @param imgSrc the image source value to be passed to MCEP
	 */
	public void uploadPendingImages(String imgSrc, String imageCollectionKey, String vin, OnUploadPendingImagesCallback callback){
		uploadPendingImages(imgSrc, imageCollectionKey, vin, new DefaultParamPopulator(), callback);
	}
	
	/**
	 * Upload all images which are marked as pending upload from the collection
	 * specified by @{code imageCollectionKey}.
	 * 
	 * @param imgSrc the image source value to be passed to MCEP
	 * @param imageCollectionKey  the collection to be uploaded from
	 * @param vin the VIN to be delivered to MCEP with the images being uploaded
	 * @param uploadParamPopulator allows adding of extra parameters
	 */
	public void uploadPendingImages(final String imgSrc, final String imageCollectionKey, final String vin, final UploadParamPopulator uploadParamPopulator, final OnUploadPendingImagesCallback callback) {
		// Taken once per pass, so every file name in this pass shares the same prefix in
		// Date.toString() format.
		final String uploadDate = new Date().toString();
		// Serializes passes over the same collection key while this method runs. Callbacks that
		// run after it returns run outside the lock.
		synchronized(getLock(imageCollectionKey)){
			// Every image uploaded in this pass records this same timestamp.
			final long timeStamp = System.currentTimeMillis();
			Log.i("COLLKEY", "uploadPendingImages: uploading from collection: " +imageCollectionKey);
			final ImageCollection collection = dataService.getImageCollection(imageCollectionKey);
			
			if (collection != null && collection.getImages() != null) {
				List<ImageMetadata> images = new ArrayList<ImageMetadata>();
				
				// Add to the list any pending images
				for (ImageMetadata img : collection.getImages()) {
					if (!img.isUploaded()) {
						images.add(img);
					}
				}
				
				if (images.size() > 0) {
				// Order the images by order number
					Collections.sort(images, new ImageUploadOrderComparator());
					
					new OnCCCAPIActionCallback() {
						int pending = images.size();
						boolean hasPendingStateChanges = false;
						@Override
						public void onSuccess() {
							
							Iterator<ImageMetadata> it = images.listIterator();
							
							// Sequence execution
							new OnComplete() {
								// Keeps a handle on this step so the REST callback can continue
								// the chain.
								OnComplete ref = this;

								@Override
								public void complete() {
									
									try {
										
										if (!it.hasNext()) {
											finish();
											return;
										}
										
										final ImageMetadata image = it.next();
										
										if (image == null) {
											finish();
											return;
										}
										// Decremented before the upload, so pending counts the
										// images still to go after this one. With 3 pending
										// images, the uploads carry 2, 1 and 0, and only the last
										// one gets lastimg=y.
										pending--;
										
										ImageData imageData = dataService.getImageData(image.getId());
										
										// Missing image data stops the whole pass, not just this
										// image. The collection is saved before the failure is
										// reported.
										if (imageData == null) {
											finish();
											
											if (callback != null) {
												callback.onFailure(image, asMessage("Image data not found for " + image.getName(), image), pending);
											}
											
											return;
										}
										
										HashMap<String, String> urlParams = new HashMap<String, String>();
										
										FileUpload[] files = uploadParamPopulator.addParams(urlParams, imgSrc, uploadDate, vin, pending, imageData, image);
										
										mcepClientService.upload(urlParams, files, new BaseCCCAPIRequestCallback<Void>() {
											
											@Override
											public TypeReference<Void> getSuccessTypeReference() {
												return new TypeReference<Void>() {};
											}
	
											@Override
											public void onSuccess(Void result) {
												// Update the image state reflecting the successful upload
												image.setLastUploaded(timeStamp);
												// Both calls change the cached collection object,
												// which finish() writes back.
												image.addUploadTimeStamp(timeStamp);
												hasPendingStateChanges = true;
												
												if (callback != null) {
													callback.onSuccess(image, pending);
												}
												
												ref.complete();
	
											}
	
											@Override
											public void onFailure(RESTErrorResponse errorData, int httpStatusCode, Throwable exception) {
												
												// finish() runs before onFailure, so uploads that
												// succeeded so far are saved and onFinish is
												// reported before the failure.
												finish();
												
												if (callback != null) {
													callback.onFailure(image, asMessage(errorData, httpStatusCode, exception, image), pending);
												}
											}
										});
	
									} catch (Throwable e) {
										finish();
										
										if (callback != null) {
											callback.onFailure(null, asMessage(e), pending);
										}
									}
								}
								
							}.complete();
						}
						
						// Saves only when at least one upload succeeded since the last save.
						// allUploaded covers the whole collection, and is true for a collection
						// with no images.
						private void finish() {
							if (hasPendingStateChanges) {
								hasPendingStateChanges = false;
								Log.i("UPLOADMNGR", "finish: SAVING COLLECTION POST UPLOAD" +imageCollectionKey);
								dataService.saveImageCollection(imageCollectionKey, collection);
							}
							boolean allUploaded = true;
							
							for (ImageMetadata i : collection.getImages()) {
								if (allUploaded && !i.isUploaded()) {
									allUploaded = false;
								}
								
								if (!allUploaded) {
									break;
								}
							}
							
							if (callback != null) {
								callback.onFinish(allUploaded);
							}
						}
						
						@Override
						public void onFailure(RESTErrorResponse errorData, int httpStatusCode, Throwable exception) {
							finish();
							
							if (callback != null) {
								callback.onFailure(null, asMessage(errorData, httpStatusCode, exception, null), pending);
							}
						}
						
					}.onSuccess();
					
				}
				else {
					if (callback != null) {
						callback.onSuccess(null, 0);
					}
				}
				
			}
		}
	}
	
	/**
	 * A null map is ignored.
	 */
	private void addSalvorParams(Map<String, String> urlParams, String companyCode, String claimRefId) {
		if (urlParams != null) {
			urlParams.put("companyCode", companyCode);
			urlParams.put("claimRefId", claimRefId);
		}
	}
	
	/**
	 * Class which allows manipulation of the url params and files prior to 
	 * making the call to MCEP. Typically we would use this to manipulate
	 * the param list, but files could be overridden as well.
	 */
	public interface UploadParamPopulator {
		/**
		 * Once we have determined the params necessary for the upload we will
		 * provide access to sub class for manipulation of params and file list 
		 * prior to actual call.
		 * 
		 */
		public FileUpload[] addParams(Map<String, String> urlParams, String imgSrc, String uploadDate, String vin, int pending, ImageData imageData, ImageMetadata image);
	}
	
	/**
	 * Builds the MCEP form params and the single "file" part holding the full image bytes.
	 */
	private class DefaultParamPopulator implements UploadParamPopulator {

		@Override
		public FileUpload[] addParams(Map<String, String> urlParams, String imgSrc, String uploadDate, String vin, int pending, ImageData imageData, ImageMetadata image) {
			FileUpload[] files;
			// With order 3 and name "Front", the result is "<uploadDate>_03_Front.jpg".
			String fileName = uploadDate + "_" + getAsTwoDigits(image.getOrder()) + "_" + image.getName() + ".jpg";
			
			// When description and angle differ, they are joined with a space, "Pass." is expanded
			// and "Damage" becomes "Damage -". For example, "Pass. Side" with "Front" gives
			// "Passenger Side Front".
			String position = image.getDescription().equals(image.getAngle()) ? image.getDescription() : (image.getDescription() + " " + image.getAngle()).replace("Pass.", "Passenger").replace("Damage", "Damage -");
			
			// Passes over other collections share this formatter from their callback threads.
			synchronized (sdf) {
				urlParams.put("imgcreateddate", sdf.format(new Date(image.getLastModified())));
			}
			
			// An empty angle overrides the computed position. ADDITIONAL images send their name
			// and all others send "N/A".
			if ("".equals(image.getAngle())) {
				if (image.getType().equals(IMAGE_TYPE.ADDITIONAL)) {
					urlParams.put("imgposition", image.getName());
				} else {
					urlParams.put("imgposition", "N/A");
				}
			}
			else {
				urlParams.put("imgposition", position);
			}
			
			urlParams.put("imglatitude", image.getLatitude());
			urlParams.put("imglongitude", image.getLongitude());
			// A comment with visible text is sent as is. A null or blank comment becomes a single
			// space.
			urlParams.put("additionaldescription", (image.getComment() != null && image.getComment().trim().length() > 0) ? image.getComment() : fixNitroBug(image.getComment()));
			
			// The display order is only sent when it is positive.
			if (image.getImageUploadOrder() > 0) {
				urlParams.put("cfDisplayOrder", "" + image.getImageUploadOrder());
			}
			
			urlParams.put("img", fileName);
			
			// The VIN goes only with the last image of the pass, and only when it is non-empty.
			if (pending == 0) {
				urlParams.put("lastimg", "y");
				
				if (vin != null && !"".equals(vin)) {
					urlParams.put("vin", vin);
				}
			}
			else {
				urlParams.put("lastimg", "n");
			}
			
			urlParams.put("allowRetake", image.getRetakeEnabledFlag());
			// The plain overloads pass a null source, in which case imgSource is left out.
			if (imgSrc!=null&&!"".equals(imgSrc)) {
				urlParams.put("imgSource", imgSrc);
			}
			
			if (image.isHighRes()) {
				urlParams.put("isHighResolution", "Y");
			}

			files = new FileUpload[]{new FileUpload("file", fileName, new ByteArrayInputStream(imageData.getFullImage()))};
			return files;
		}
		
		
	}
	
	/**
	 * Extension of the base param populator which adds the company code and
	 * claim reference id params.
	 */
	private class SalvorParamPopulator extends DefaultParamPopulator {
		private final String companyCode = ImageUploadManagerService.this.companyCode;
		private final String claimRefId = ImageUploadManagerService.this.claimRefId;

		@Override
		public FileUpload[] addParams(Map<String, String> urlParams, String imgSrc, String uploadDate, String vin, int pending, ImageData imageData, ImageMetadata image) {
			// Add the extra Salvor params
			addSalvorParams(urlParams, companyCode, claimRefId);
			
			return super.addParams(urlParams, imgSrc, uploadDate, vin, pending, imageData, image);
		}
	}
	
	/** 
	 * Upload all videos which are marked as pending upload from the collection
	 * specified by the run time variables video collection key.
	 */
	public void uploadPendingVideos(final OnUploadPendingVideosCallback callback) {
		uploadPendingVideos(RunTimeVariableProvider.getVideoCollectionKey(), callback);
	}
	
	/** 
	 * Upload all videos which are marked as pending upload from the collection
	 * specified by @{code collectionKey}.
	 * 
	 * @param collectionKey  the collection to be uploaded from
	 */
	public void uploadPendingVideos(String collectionKey, final OnUploadPendingVideosCallback callback) {
		uploadPendingVideos(collectionKey, null, callback);
	}
	
	/** 
	 * Upload all videos which are marked as pending upload from the collection
	 * specified by @{code collectionKey}.
	 * 
	 * @param collectionKey  the collection to be uploaded from
	 */
	public void uploadPendingVideos(String collectionKey, Long timeStamp, final OnUploadPendingVideosCallback callback) {
		synchronized(getLock(collectionKey)){
			// A caller-supplied timestamp lets every video in the pass share a chosen value. Null
			// means now.
			final Long finalTimeStamp = (timeStamp == null ? System.currentTimeMillis() : timeStamp);
			Log.i("COLLKEY", "uploadPendingImages: uploading from collection: " +collectionKey);
			// A missing video collection reports onSuccess(null, 0).
			if (dataService.videoCollectionExists(collectionKey)) {
				final VideoCollection collection = dataService.getVideoCollection(collectionKey);
				
				if (collection != null && collection.getVideos() != null) {
					List<VideoItem> videos = new ArrayList<VideoItem>();
					
					// Add to the list any pending videos
					for (VideoItem v : collection.getVideos()) {
						if (!v.isUploaded()) {
							videos.add(v);
						}
					}
					
					if (videos.size() > 0) {
						
						new OnCCCAPIActionCallback() {
							int pending = videos.size();
							boolean hasPendingStateChanges = false;
							
							// Unlike the image flow, this saves only and never reports onFinish.
							private void finish() {
								if (hasPendingStateChanges) {
									hasPendingStateChanges = false;
									Log.i("UPLOADMNGR", "finish: SAVING COLLECTION POST UPLOAD" +collectionKey);
									dataService.saveVideoCollection(collectionKey, collection);
								}
							}
							
							@Override
							public void onSuccess() {
								
								Iterator<VideoItem> it = videos.listIterator();
								
								// Sequence execution
								new OnComplete() {
									OnComplete ref = this;

									@Override
									public void complete() {
										
										try {
											if (!it.hasNext()) {
												finish();
												return;
											}
											
											final VideoItem video = it.next();
											
											if (video == null) {
												finish();
												return;
											}
											// Counts the videos still to go after this one. The
											// last upload reports 0.
											pending--;
											
											VideoUploadParams vParams = new VideoUploadParamsBuilder()
												.setName(video.getTitle())
												.setLabel(video.getTitle())
												.setCreatedDate(sdf.format(new Date(video.getLastModified())))
												.setVideocapturedtimestamp(sdf.format(new Date(video.getLastModified())))
												.setBitrateUnit(video.getVideoBitRateUnit())
												.setBitrate(video.getVideoBitRate())
												.setLatitiude(video.getLatitude())
												.setLongitude(video.getLongitude())
												.setType("damagevideo")
												.setSize((int) video.getVideoSize())
												.setDuration((int) video.getVideoDuration())
												.setAdditionaldescription("")
												.setResolution(video.getVideoResolution())
												.createVideoUploadParams();
											
											final File file = new File(video.getVideoPath());					
											
											mcepClientService.uploadVideo(file, vParams, new BaseCCCAPIRequestCallback<Void>() {
												
												@Override
												public TypeReference<Void> getSuccessTypeReference() {
													return new TypeReference<Void>() {};
												}
		
												@Override
												public void onSuccess(Void result) {
													video.setLastUploaded(finalTimeStamp);
													video.addUploadTimeStamp(finalTimeStamp);
													hasPendingStateChanges = true;
													
													if (callback != null) {
														callback.onSuccess(video, pending);
													}
													ref.complete();
												}
		
												@Override
												public void onFailure(RESTErrorResponse errorData, int httpStatusCode, Throwable exception) {
													finish();
													
													if (callback != null) {
														callback.onFailure(video, videoFailureAsMessage(errorData, httpStatusCode, exception, video), pending);
													}
												}
											}, new ServiceProgressCallback() {
												@Override
												public void onProgress(long soFar, long total) {
													if (callback != null) {
														callback.onProgress(video, soFar, total);
													}
												}
											});
											
										} catch (Throwable e) {
											finish();
											if (callback != null) {
												callback.onFailure(null, asMessage(e), pending);
											}
										}
									}
									
								}.complete();
							}
							
							@Override
							public void onFailure(RESTErrorResponse errorData, int httpStatusCode, Throwable exception) {
								finish();
								
								if (callback != null) {
									callback.onFailure(null, asMessage(errorData, httpStatusCode, exception, null), pending);
								}
							}
							
						}.onSuccess();
						
					}
					else {
						if (callback != null) {
							callback.onSuccess(null, 0);
						}
					}					
				}
			}
			else {
				if (callback != null) {
					callback.onSuccess(null, 0);
				}
			}
		}
	}
	
	/**
	 * Values below 10 get a leading zero, so 7 gives "07". 12 and 100 are unchanged.
	 */
	protected String getAsTwoDigits(int length) {
		if (length < 10) {
			return "0" + length;
		}
		else {
			return "" + length;
		}
	}
	
	/**
	 * Null or blank input becomes a single space. Anything else is returned unchanged.
	 */
	protected String fixNitroBug(String comment) {
		return ((comment == null) || (comment.trim().length() == 0)) ? " " : comment;
	}
	
	private String asMessage(Throwable exception) {
		return asMessage(null, null, 0, exception, null);
	}
	
	private String asMessage(String message, ImageMetadata image) {
		return asMessage(message, null, 0, null, image);
	}
	
	/**
	 * A status code of 0 means no HTTP response was involved.
	 */
	private String asMessage(RESTErrorResponse errorData, int httpStatusCode, Throwable exception, ImageMetadata image) {
		return asMessage(null, errorData, httpStatusCode, exception, image);
	}
	
	private String videoFailureAsMessage(RESTErrorResponse errorData, int httpStatusCode, Throwable exception, VideoItem video) {
		return videoFailureAsMessage(null, errorData, httpStatusCode, exception, video);
	}

	/**
	 * Same shape as the image message, but uses the video title.
	 */
	private String videoFailureAsMessage(String message, RESTErrorResponse errorData, int httpStatusCode, Throwable exception, VideoItem video) {
		OnUploadPendingImagesCallback.MessageFormat format = new OnUploadPendingImagesCallback.MessageFormat();
		
		format.setMessage((message != null) ? message : (video != null) ? ("Error uploading " + video.getTitle()) : ("Upload error"));
		// Produces "SimpleName: message", for example "IOException: timeout".
		format.setException((exception != null) ? (exception.getClass().getSimpleName() + ": " + exception.getMessage()) : (null)); 
		format.setStatusCode(httpStatusCode);
		format.setSource(errorData);
		
		// Returns JSON of MessageFormat. If serialization fails, it falls back to a plain " /
		// "-separated text with the same fields.
		try {
			return mapper.writeValueAsString(format);
			
		} catch (JsonProcessingException e) {
			
			return new StringBuilder()
					.append((message != null) ? message : (video != null) ? ("Error uploading " + video.getTitle()) : ("Upload error"))
					.append(" / Status Code=").append(httpStatusCode)
					.append(" / Response= ").append(errorData)
					.append(" / Exception= ").append((exception != null) ? (exception.getClass().getSimpleName() + ": " + exception.getMessage()) : ("")).toString();
		}
	}

	private String asMessage(String message, RESTErrorResponse errorData, int httpStatusCode, Throwable exception, ImageMetadata image) {
		OnUploadPendingImagesCallback.MessageFormat format = new OnUploadPendingImagesCallback.MessageFormat();
		
		// An explicit message wins. Otherwise the image name is used, and when there is no image,
		// "Upload error".
		format.setMessage((message != null) ? message : (image != null) ? ("Error uploading " + image.getName()) : ("Upload error"));
		format.setException((exception != null) ? (exception.getClass().getSimpleName() + ": " + exception.getMessage()) : (null)); 
		format.setStatusCode(httpStatusCode);
		format.setSource(errorData);
		
		try {
			return mapper.writeValueAsString(format);
			
		} catch (JsonProcessingException e) {
			
			return new StringBuilder()
					.append((message != null) ? message : (image != null) ? ("Error uploading " + image.getName()) : ("Upload error"))
					.append(" / Status Code=").append(httpStatusCode)
					.append(" / Response= ").append(errorData)
					.append(" / Exception= ").append((exception != null) ? (exception.getClass().getSimpleName() + ": " + exception.getMessage()) : ("")).toString();
		}
	}
	
	private String companyCode;
	private String claimRefId;
}
