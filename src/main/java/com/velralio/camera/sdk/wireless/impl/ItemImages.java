/*
 * Lists the images stored on the camera over its HTTP API, fetches each image's date and time, and
 * streams image bytes into a caller's stream. pull and pull(limit) first rebuild the list from the
 * photo listing, through one request or through pages joined by findNextFile, and then call
 * pullDateTime for each entry. writeImage and the info lookup both build their URLs from the
 * templates below. The template placeholders are filled in and storedStorage, when set, is added
 * as a storage query. The list is shared state that every pull replaces as a whole.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.ImageFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Items for images of the camera.
 */
class ItemImages {

    private static final Logger LOG = LoggerFactory.getLogger(ItemImages.class);
    static final String COMMUNICATION_ERROR_MESSAGE = "Communication Error";
    /**
     * The $folder$, $file$ and $query$ placeholders are filled with String.replaceFirst, so each
     * template is expanded one placeholder at a time.
     */
    private static final String GET_LIST_API_URL = "http://192.168.0.1/v1/photos";
    private static final String GET_INFO_API_URL = "http://192.168.0.1/v1/photos/$folder$/$file$/info";
    private static final String GET_IMG_API_URL = "http://192.168.0.1/v1/photos/$folder$/$file$$query$";
    /**
     * Volatile and always replaced with a new list rather than changed in place, so a reader of
     * getData sees either the old list or the new one.
     */
    private volatile List<ImplCameraImage> data = new ArrayList<>();
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * When non-null, this value is added to every URL as a storage query parameter; when null, the
     * parameter is left out.
     */
    private final String storedStorage;
    /**
     * When true, pullDateTime does not fetch a date time for MOV entries.
     */
    private final boolean ignoreDateTimeOfMovie;

    /**
     * Picks the image size to download; each constant holds the query string that takes the place
     * of $query$ in the image URL.
     */
    enum WriteOption {

        
        FULL(""), 
        VIEW("?size=view"), 
        THUMB("?size=thumb");
        

        private WriteOption(String query) {
            this.query = query;
        }

        private final String query;

        private String getQuery() {
            return query;
        }

    }

    /**
     * Seeds the list with previously cached images; each element must really be an
     * ImplCameraImage, or the cast throws ClassCastException.
     */
    ItemImages(String storedStorage, List<CameraImage> cachedData) {
        this.storedStorage = storedStorage;

        for (CameraImage ci : cachedData) {
            data.add((ImplCameraImage) ci);
        }

        ignoreDateTimeOfMovie = false;
    }

    ItemImages(String storedStorage, List<CameraImage> cachedData, boolean ignoreDateTimeOfMovie) {
        this.storedStorage = storedStorage;

        for (CameraImage ci : cachedData) {
            data.add((ImplCameraImage) ci);
        }

        this.ignoreDateTimeOfMovie = ignoreDateTimeOfMovie;
    }

    void writeImage(String folder, String name, OutputStream outputStream, WriteOption option) throws IOException, RestCameraException {
        // With VIEW, folder "A" and file "b.jpg", this gives ".../photos/A/b.jpg?size=view"; with
        // FULL the query is empty.
        String url = GET_IMG_API_URL.replaceFirst("\\$folder\\$", folder).replaceFirst("\\$file\\$", name).replaceFirst("\\$query\\$", option.getQuery());

        // FULL leaves no query string, so storage must start one with '?'; VIEW and THUMB already
        // have "?size=...", so it is joined with '&'.
        if (storedStorage != null) {
            if (option == WriteOption.FULL) {
                url = url + "?storage=" + storedStorage;
            } else {
                url = url + "&storage=" + storedStorage;
            }
        }

        // Any IOException from opening the stream is wrapped with the shared communication error
        // message and the cause kept.
        InputStream in = null;
        try {
            in = RestCameraClient.getInstance().doGetStream(url, 0);
        } catch (IOException e) {
            throw new IOException(COMMUNICATION_ERROR_MESSAGE, e);
        } catch (RestCameraException e) {
            if (in != null) {
                in.close();
            }

            throw e;
        }

        // The body is copied in 4096-byte chunks until read returns -1; the stream is closed in
        // finally even if a write fails.
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int size = -1;

        boolean firstRead = true;

        try {
            while (-1 != (size = in.read(buffer))) {
                if (firstRead) {
                    // Only the first chunk is checked, since a JSON error body starts with '{'
                    // while image data does not.
                    checkNotImageResponse(url, buffer, size);
                    firstRead = false;
                }

                outputStream.write(buffer, 0, size);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Treats a first chunk that starts with '{' as a JSON error body and turns it into a
     * RestCameraException; an empty chunk or any other first byte lets the copy go on.
     */
    private static void checkNotImageResponse(String url, byte[] buffer, int size) throws IOException, RestCameraException {
        // it may not image, if the first char is '{'.
        if (1 <= size) {
            if (buffer[0] == '{') {
                String result = new String(buffer, 0, size, "UTF-8"); // maybe with ascii or utf-8.

                BeanProps props = null;
                try {
                    props = RestCameraClient.toBean(result, BeanProps.class);
                } catch (JSONException e) {
                    // A body that is not valid JSON is reported with error code -1.
                    throw new RestCameraException(url, -1);
                }

                throw new RestCameraException(url, props.errCode);
            }
        }
    }


    /**
     * Fetches the whole photo listing in one request and rebuilds the list, with no date times
     * filled in.
     */
    void pullWithoutDateTime() throws IOException, RestCameraException {
        String url = GET_LIST_API_URL;

        if (storedStorage != null) {
            url = GET_LIST_API_URL + "?storage=" + storedStorage;
        }

        BeanPhotos photos = null;
        try {
            photos = RestCameraClient.getInstance().doGet(url, BeanPhotos.class, false, 7, 300);
        } catch (JSONException e) {
            throw new RestCameraException(url, -1);
        }

        // Any errCode other than 200 is raised as an exception, and the current list is then kept.
        if (photos.errCode != 200) {
            throw new RestCameraException(GET_LIST_API_URL, photos.errCode);
        }

        data = toInfoList(photos.dirs);
    }

    /**
     * Date times can only be filled in after the listing has replaced the list, so
     * pullWithoutDateTime must run first; entries that already have one are skipped.
     */
    void pull() throws IOException, RestCameraException {
        pullWithoutDateTime();

        for (ImplCameraImage image : data) {
            pullDateTime(image, true);
        }
    }

    /**
     * Fetches the listing in pages of limit files and joins all directories before building the
     * list; with limit -1 one unpaged request is made.
     */
    void pullWithoutDateTime(int limit) throws IOException, RestCameraException {
        List<BeanDir> dirs = new ArrayList<>();

        String url = GET_LIST_API_URL;
        if (limit != -1) {
            url = GET_LIST_API_URL + "?limit=" + limit;
        }

        BeanPhotos photos = null;
        String startFile = null;

        // For each page after the first, "&after=dir/file" names the last file seen; this only
        // happens when limit is not -1, so url already holds "?limit=".
        do {
            String partUrl = url;
            if (startFile != null) {
                partUrl = url + "&after=" + startFile;
            }
            try {
                photos = RestCameraClient.getInstance().doGet(partUrl, BeanPhotos.class, false, 7, 300);
            } catch (JSONException e) {
                throw new RestCameraException(url, -1);
            }

            if (photos.errCode != 200) {
                throw new RestCameraException(GET_LIST_API_URL, photos.errCode);
            }

            dirs.addAll(photos.dirs);
        } while ((startFile = findNextFile(photos, limit)) != null);

        // The list is only replaced after every page succeeded; a failing page throws and leaves
        // the old list in place.
        data = toInfoList(dirs);
    }

    /**
     * The same as pull(), but the listing is paged by limit.
     */
    void pull(int limit) throws IOException, RestCameraException {
        pullWithoutDateTime(limit);

        for (ImplCameraImage image : data) {
            pullDateTime(image, true);
        }
    }

    /**
     * Returns "dir/file" for the last file of the last dir in the page, or null when the page
     * holds fewer than limit files or limit is -1. Every dir here must have a non-null, non-empty files list, or
     * get(size - 1) or size() throws.
     */
    private String findNextFile(BeanPhotos photos, int limit) {
        String lastPath = null;
        int fileNum = 0;
        for (BeanDir dir : photos.dirs) {
            fileNum = fileNum + dir.files.size();
            lastPath = dir.name + "/" + dir.files.get(dir.files.size() - 1);
        }
        // A page with fewer files than limit is the last one: with limit 100, dirs of 60 and 40
        // files give 100 and another page is fetched, while 60 and 39 give 99 and paging stops.
        if (limit == -1 || fileNum < limit) {
            lastPath = null;
        }

        return lastPath;
    }

    /**
     * Makes one ImplCameraImage per file name, in listing order, tagged with its directory and
     * storedStorage.
     */
    private List<ImplCameraImage> toInfoList(List<BeanDir> restData) throws IOException, RestCameraException {
        List<ImplCameraImage> list = new ArrayList<>();

        for (BeanDir dir : restData) {
            // Directories with no files list are skipped instead of failing.
            if (dir.files == null) {
                continue;
            }

            for (String name : dir.files) {
                ImplCameraImage ci = new ImplCameraImage(name, dir.name, storedStorage);

                // date time may be got by pullDateTime

                list.add(ci);
            }
        }

        return list;
    }

    /**
     * Asks the camera for one image's info and sets its date time. Parse failures, non-200 codes
     * and a missing datetime are logged or ignored rather than thrown, so one bad entry does not
     * stop pull.
     */
    void pullDateTime(ImplCameraImage ci, boolean skippedIfPossible) throws IOException, RestCameraException {
        // Movie entries are passed over only when the instance was built with
        // ignoreDateTimeOfMovie set.
        if (ImageFormat.MOV == ci.getFormat() && ignoreDateTimeOfMovie) {
            return;
        }

        // With skippedIfPossible, no request is made when a date time is already known for this
        // entry or for a matching entry in the list.
        if (skippedIfPossible) {
            // if exists, skipped.
            if (hasDateTimeInCache(ci)) {
                return;
            }
        }

        String url = GET_INFO_API_URL.replaceFirst("\\$folder\\$", ci.getFolder()).replaceFirst("\\$file\\$", ci.getName());
        if (storedStorage != null) {
            url = url + "?storage=" + storedStorage;
        }

        BeanPhotoInfo photoInfo = null;
        try {
            photoInfo = RestCameraClient.getInstance().doGet(url, BeanPhotoInfo.class, false, 7, 10);
        } catch (JSONException | JsonParseException e) {
            // may be not supported to get PhotoInfo.
            LOG.warn(ci.getName() + " may be not supported to get info");
            return;
        }

        // A non-200 code or a missing datetime leaves the entry's date time unchanged.
        if (photoInfo.errCode != 200 || photoInfo.datetime == null) {
            return;
        }

        try {
            // A datetime string the image cannot parse is logged with the file name and skipped.
            ci.setDateTime(photoInfo.datetime);
        } catch (ParseException e) {
            LOG.warn("Cannot set " + photoInfo.datetime + " (" + photoInfo.file + ")", e);
        }
    }

    /**
     * True when target already has a date time, or when an entry in data with the same folder and
     * name has one. In the latter case that entry's date time is copied onto target.
     */
    private boolean hasDateTimeInCache(ImplCameraImage target) {
        if (target.getDateTime() != null) {
            return true;
        }

        // Matches on folder and name, so a date time known for one object can be reused for
        // another object that stands for the same file.
        for (ImplCameraImage ci : data) {
            if (ci.isSameFolderAndName(target) && ci.getDateTime() != null) {
                target.setDateTime(ci.getDateTime());
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the current list itself, not a copy.
     */
    List<ImplCameraImage> getData() {
        return data;
    }

}
