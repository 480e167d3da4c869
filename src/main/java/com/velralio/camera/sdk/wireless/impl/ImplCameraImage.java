package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.ImageFormat;
import com.velralio.camera.sdk.wireless.api.ImageType;
import com.velralio.camera.sdk.wireless.api.response.ErrorCode;
import com.velralio.camera.sdk.wireless.api.response.Response;
import com.velralio.camera.sdk.wireless.api.response.Result;
import com.velralio.camera.sdk.wireless.api.response.StartCaptureResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image of a camera storage. Name, type, format, thumbnail flag and folder are fixed at
 * construction; date, adapter and storage are volatile because they are set after creation and
 * read from other threads.
 */
class ImplCameraImage implements CameraImage {

    private static final Logger LOG = LoggerFactory.getLogger(ImplCameraImage.class);
    
    /**
     * Group 1 is four word characters, group 2 the digits up to the dot, e.g. "IMGP0123.JPG" gives
     * 0123, parsed to 123.
     */
    private static final String FILENUMBER_REGEX = "(\\w{4})(\\d+)\\.\\w+";

    private final String name;
        
    private final ImageType type;
    private final ImageFormat format;
    private volatile Date dateTime;
    private final boolean hasThumbnail;
    
    private final String folder;
    
    private volatile CameraDeviceAdapter adapter;
    
    /**
     * Camera image can be created before correspond camera storage creation,
     * though all life cycle of camera image is same as that of camera storage. 
     */
    private volatile ImplCameraStorage storage;
    
    /**
     * As convenience data for retrieving a photo and its thumbnail.
     */
    private final String storedStorage;    

    /**
     * Extract extension from parameter.
     * @param filename Filename of camera image.
     * @return Extension of camera image.
     */
    static String extractExtension(String filename) {
        // The dot is escaped because split takes a regex. "a.b.jpg" gives three parts and "abc"
        // one, so both return null rather than guessing an extension.
        String splited[] = filename.split("\\.");

        if (splited.length != 2) {
            return null;
        }

        return splited[1];
    }

    /**
     * Convert image format from filename into object enumerated {@link ImageFormat}.
     * @param filename Filename of camera image.
     * @return Image format.
     */
    static ImageFormat toImageFormat(String filename) {
        String extension = extractExtension(filename);

        if (extension == null) {
            return ImageFormat.UNKNOWN;
        }

        // Extensions whose text differs from the enum constant name are matched here. Any other
        // extension only matches when it equals a constant name, ignoring case, e.g. "pef" gives
        // PEF.
        if ("jpg".equals(extension.toLowerCase())) {
            return ImageFormat.JPEG;
        }
        
        if ("tif".equals(extension.toLowerCase())) {
            return ImageFormat.TIFF;
        }
        for (ImageFormat format : ImageFormat.values()) {
            String lowerFormat = format.toString().toLowerCase();
            if (lowerFormat.equals(extension.toLowerCase())) {
                return  format;
            }
        }
        return ImageFormat.UNKNOWN;
    }
    
    /**
     * Convert image type from filename into object enumerated {@link ImageType}.
     * @param filename Filename of camera image.
     * @return Image type.
     */
    static ImageType toImageType(String filename) {
        ImageFormat format = toImageFormat(filename);

        // DPOF is a recognised format but not an image, so it maps to UNKNOWN like unknown
        // extensions.
        switch (format) {

        case UNKNOWN:
            return ImageType.UNKNOWN;

        case JPEG:
            return ImageType.STILL_IMAGE;

        case TIFF:
            return ImageType.STILL_IMAGE;

        case DPOF:
            return ImageType.UNKNOWN;

        case PEF:
            return ImageType.STILL_IMAGE;

        case DNG:
            return ImageType.STILL_IMAGE;

        case MP4:
            return ImageType.MOVIE;

        case MOV:
            return ImageType.MOVIE;

        case AVI:
            return ImageType.MOVIE;

        default:
            return ImageType.UNKNOWN;
        }
    }
    
    /**
     * Whether the image has thumbnail or not. 
     * @param filename Filename of camera image.
     * @return True if the image has thumbnail. Otherwise false.
     */
    static boolean toHasThumbnail(String filename) {
        ImageFormat format = toImageFormat(filename);

        // Only JPEG and PEF report a thumbnail; getThumbnail does not check this flag.
        switch (format) {

        case UNKNOWN:
            return false;

        case JPEG:
            return true;

        case TIFF:
            return false;

        case DPOF:
            return false;

        case PEF:
            return true;

        case DNG:
            return false;

        case MP4:
            return false;

        case MOV:
            return false;

        case AVI:
            return false;

        default:
            return false;
        }
    }

    /**
     * Add camera image into the list in descending order. 
     * @param list Target list.
     * @param addedImage Added image.
     */
    static void addWithSort(List<CameraImage> list, ImplCameraImage addedImage) {

        // The list is kept newest first: folders in descending string order, and within a folder
        // by date, then file number, descending. An image of a new folder goes before the first
        // folder that sorts lower.
        if (list.isEmpty()) {
            list.add(addedImage);
            return;
        }
        
        // Only ImplCameraImage elements are expected; any other CameraImage in the list throws
        // ClassCastException on the cast.
        List<Integer> indexSameFolder = getIndexSameFolder(0, list.size(), list, addedImage.folder);
        int addedIndex = -1;
        
        if (indexSameFolder.isEmpty()) {
            
            /* add index applicable to folder */
            
            for (int i = 0; i < list.size(); i++) {
                ImplCameraImage compInfo = (ImplCameraImage)list.get(i);
                int compRet = compInfo.folder.compareTo(addedImage.folder);
                
                if (compRet < 0) {
                    /* descending order */
                    addedIndex = i;
                    break;
                }
            }
            // Folder sorts lower than all present folders, so it goes at the end.
            if (addedIndex == -1) addedIndex = list.size();
            
            list.add(addedIndex, addedImage);
            
        } else {
            
            /* add index applicable to date and file number of image in the folder */
            
            int compIndex = -1;
            // Indexes are ascending, so this walks the folder's images from newest to oldest and
            // stops at the first one older than the added image.
            for (int i = 0; i < indexSameFolder.size(); i++) {
                compIndex = indexSameFolder.get(i).intValue();
                ImplCameraImage compImage = (ImplCameraImage)list.get(compIndex);
                
                // When either date is missing, compRet stays 0 so the file number decides.
                int compRet = 0;
                if (compImage.dateTime != null && addedImage.dateTime != null) {
                    compRet = compImage.dateTime.compareTo(addedImage.dateTime);
                }
                // An equal date falls back to the file number, e.g. 0120 vs 0123 gives -3 and the
                // image is inserted before it.
                if (compRet == 0) {
                    int compNumber = -1;
                    int targetNumber = -1;
                    
                    try {
                        compNumber = extractFileNumber(compImage.name);
                        targetNumber = extractFileNumber(addedImage.name);
                        compRet = compNumber - targetNumber;
                    } catch (Exception e) {
                        LOG.warn("Failed to extract number", e);
                        // A name without a number is skipped, and compIndex still moves on, so it
                        // can still set the fallback position.
                        continue;
                    }
                }

                if (compRet < 0) {
                    // descending order
                    addedIndex = compIndex;
                    break;
                }
            }
            // Older than nothing in its folder: placed right after the last image of that folder,
            // keeping the folder contiguous.
            if (addedIndex == -1) addedIndex = compIndex + 1;
            
            list.add(addedIndex, addedImage);
        }
    }

    /**
     * Search camera images in the same folder.
     * @param startIndex Search range start index.
     * @param endIndex Search range end index.
     * @param list Target list.
     * @param folder Folder for search.
     * @return Indexes of camera images searched.
     */
    private static List<Integer> getIndexSameFolder(int startIndex, int endIndex, 
            List<CameraImage> list, String folder) {

        List<Integer> sameIndex = new ArrayList<Integer>();
        int index = startIndex;
        // The list size is also checked, so an endIndex past the end is harmless.
        while (index < list.size() && index < endIndex) {
            ImplCameraImage compInfo = (ImplCameraImage)list.get(index);

            if (compInfo.folder.equals(folder)) {
                sameIndex.add(index);
            }
            index += 1;
        }

        return sameIndex;
    }

    /**
     * Extract the number part of a filename.
     * @param fileName Filename of camera image.
     * @return File number.
     * @throws Exception If the filename has no number part.
     */
    private static int extractFileNumber(String fileName) throws Exception {
        Pattern p = Pattern.compile(FILENUMBER_REGEX);
        Matcher m = p.matcher(fileName);
        // find's result is not checked; with no match, group throws IllegalStateException, which
        // the caller catches as Exception.
        m.find();
        return Integer.parseInt(m.group(2));
    }
    
    /**
     * Constructor.
     * @param name Filename 
     * @param folder Folder in the storage
     * @param storedStorage Storage stored
     */
    ImplCameraImage(String name, String folder, String storedStorage) {
        this.name = name;
        this.type = toImageType(name);
        this.format = toImageFormat(name);
        this.hasThumbnail = toHasThumbnail(name);
        this.folder = folder;
        this.storedStorage = storedStorage;
    }

    /**
     * Constructor.
     * @param name Filename
     * @param folder Folder in the storage
     * @param storedStorage Storage stored
     * @param dateTime Date and time of file creation.
     * @throws ParseException
     */
    ImplCameraImage(String name, String folder, String storedStorage, String dateTime) throws ParseException {
        this.name = name;
        this.type = toImageType(name);
        this.format = toImageFormat(name);
        this.hasThumbnail = toHasThumbnail(name);
        this.folder = folder;
        this.storedStorage = storedStorage;
        // Throws ParseException when the date does not match setDateTime's pattern, so no image is
        // built.
        setDateTime(dateTime);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ImplCameraStorage getStorage() {
        return storage;
    }
    
    @Override
    public ImageType getType() {
        return type;
    }

    @Override
    public ImageFormat getFormat() {
        return format;
    }

    @Override
    public Date getDateTime() {
        return dateTime;
    }

    @Override
    public boolean hasThumbnail() {
        return hasThumbnail;
    }
    
    @Override
    public Response getData(OutputStream outputStream) throws IOException {

        // Without a connected adapter, an error is returned and the camera is never contacted.
        if (adapter == null || adapter.isConnected() == false) {
            com.velralio.camera.sdk.wireless.api.response.Error error = 
                    new com.velralio.camera.sdk.wireless.api.response.Error(
                            ErrorCode.DEVICE_NOT_FOUND,
                            "");
            LOG.error("Code:" + error.getCode() + " " + "Message:" + error.getMessage());
            return new StartCaptureResponse(Result.ERROR, error, null);
        }
    
        // storage must be set by setStorage before this call, otherwise this line throws
        // NullPointerException.
        ItemImages itemImages = new ItemImages(storedStorage, storage.getImages());
        
        try {
            
            itemImages.writeImage(folder, name, outputStream, ItemImages.WriteOption.FULL);
            
        } catch (IOException e) {
            
            // Only an IOException with exactly this message becomes a NETWORK_ERROR response; any
            // other is logged and rethrown to the caller.
            if (ItemImages.COMMUNICATION_ERROR_MESSAGE.equals(e.getMessage())) {
                com.velralio.camera.sdk.wireless.api.response.Error error = 
                        new com.velralio.camera.sdk.wireless.api.response.Error(
                                ErrorCode.NETWORK_ERROR,
                                e.getMessage());
                LOG.error("Code:" + error.getCode() + " " + "Message:" + error.getMessage(), e);
                return new Response(Result.ERROR, error);
            } else {
                LOG.error("Failed to write stream", e);
                throw e;
            }

        } catch (RestCameraException e) {
            // Either a 404 error code or a 404 HTTP status means the image is gone; every other
            // REST failure is reported as FORBIDDEN.
            if (e.getErrorCode() == 404 || e.getHttpCode() == 404) {
                
                com.velralio.camera.sdk.wireless.api.response.Error error = 
                        new com.velralio.camera.sdk.wireless.api.response.Error(
                                ErrorCode.IMAGE_NOT_FOUND,
                                getFolder() + "/" + getName() + "(Image) is not found");
                LOG.error("Code:" + error.getCode() + " " + "Message:" + error.getMessage());
                return new Response(Result.ERROR, error); 
                
            } else {
                com.velralio.camera.sdk.wireless.api.response.Error error = 
                        new com.velralio.camera.sdk.wireless.api.response.Error(
                                ErrorCode.FORBIDDEN,
                                "Failed " + e.getUrl() + "(ErrorCode:" + e.getErrorCode() + ")");
                LOG.error("Code:" + error.getCode() + " " + "Message:" + error.getMessage(), e);
                return new Response(Result.ERROR, error);
            }
        }
        
        return new Response(Result.OK);
    }

    @Override
    public Response getThumbnail(OutputStream outputStream) throws IOException {

        if (adapter == null || adapter.isConnected() == false) {
            com.velralio.camera.sdk.wireless.api.response.Error error = 
                    new com.velralio.camera.sdk.wireless.api.response.Error(
                            ErrorCode.DEVICE_NOT_FOUND,
                            "");
            LOG.error("Code:" + error.getCode() + " " + "Message:" + error.getMessage());
            return new StartCaptureResponse(Result.ERROR, error, null);
        }
    
        // Same flow as getData, but writes the thumbnail instead of the full image.
        ItemImages itemImages = new ItemImages(storedStorage, storage.getImages());
        
        try {
            
            itemImages.writeImage(folder, name, outputStream, ItemImages.WriteOption.THUMB);
            
        } catch (IOException e) {
            
            if (ItemImages.COMMUNICATION_ERROR_MESSAGE.equals(e.getMessage())) {
                com.velralio.camera.sdk.wireless.api.response.Error error = 
                        new com.velralio.camera.sdk.wireless.api.response.Error(
                                ErrorCode.NETWORK_ERROR,
                                e.getMessage());
                LOG.error("Code:" + error.getCode() + " " + "Message:" + error.getMessage(), e);
                return new Response(Result.ERROR, error);
            } else {
                LOG.error("Failed to write stream", e);
                throw e;
            }
            
        } catch (RestCameraException e) {

            if (e.getErrorCode() == 404 || e.getHttpCode() == 404) {
                com.velralio.camera.sdk.wireless.api.response.Error error = 
                        new com.velralio.camera.sdk.wireless.api.response.Error(
                                ErrorCode.IMAGE_NOT_FOUND,
                                getFolder() + "/" + getName() + "(Thumbnail) is not found");
                LOG.error("Code:" + error.getCode() + " " + "Message:" + error.getMessage());
                return new Response(Result.ERROR, error);
            } else {
                com.velralio.camera.sdk.wireless.api.response.Error error = 
                        new com.velralio.camera.sdk.wireless.api.response.Error(
                                ErrorCode.FORBIDDEN,
                                "Failed " + e.getUrl() + "(ErrorCode:" + e.getErrorCode() + ")");
                LOG.error("Code:" + error.getCode() + " " + "Message:" + error.getMessage(), e);
                return new Response(Result.ERROR, error);
            }
        }

        return new Response(Result.OK);
    }
    
    /**
     * Get folder name in the storage.
     * @return Folder name
     */
    String getFolder() {
        return folder;
    }
    
    /**
     * Set storage dependent on new one.
     * @param storage New storage
     */
    void setStorage(ImplCameraStorage storage) {
        this.storage = storage;
    }

    /**
     * Set date and time.
     * @param dateTime
     */
    void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Set date and time.
     * 
     * @param dateTime Date and time in the form yyyy-MM-dd'T'HH:mm:ss
     * @throws ParseException
     */
    void setDateTime(String dateTime) throws ParseException {
        // A new SimpleDateFormat per call since the class is not thread-safe. The pattern has no
        // zone, so the default time zone applies, e.g. "2020-01-02T03:04:05".
        this.dateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateTime);
    }
    
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(getClass().getSimpleName() + "[");
        buffer.append("name=" + name);
        buffer.append(", type=" + type);
        buffer.append(", format=" + format);
        buffer.append(", dateTime=" + dateTime);
        buffer.append(", hasThumbnail=" + hasThumbnail);
        buffer.append("]");
        return buffer.toString();
    }
    
    void setAdapter(CameraDeviceAdapter adapter) {
        this.adapter = adapter;
    }
    
    /**
     * Whether a target camera image is equivalent to this one.<br>
     *  Folder and filename are key.
     * @param ci Target camera image
     * @return True if same
     */
    boolean isSameFolderAndName(ImplCameraImage ci) {
        
        if (folder.equals(ci.folder) && name.equals(ci.name)) {
            return true;
        }
        
        return false;
    }

    /**
     * Whether a target camera image is equivalent to this one.<br>
     *  Date and time are key.
     * @param ci Target camera image
     * @return True if same
     */
    boolean isSameDateTime(ImplCameraImage ci) {
        
        // Two missing dates count as equal, while a date is never equal to a missing one,
        // whichever side has it.
        if (dateTime == null && ci.dateTime == null) {
            return true;
        }

        if (dateTime == null) {
            return false;
        }
        
        return dateTime.equals(ci.dateTime);
    }
}
