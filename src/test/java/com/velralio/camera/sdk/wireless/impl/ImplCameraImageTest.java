/*
 * Tests ImplCameraImage on its own, without a camera: the order addWithSort keeps in a list, and
 * the format, type and thumbnail flag it derives from a file name. Images are built from a folder,
 * a name and, when given, a date-time string. paths joins folder and name, so the order can be
 * compared as text.
 */
package com.velralio.camera.sdk.wireless.impl;

import static org.junit.Assert.assertEquals;

import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.ImageFormat;
import com.velralio.camera.sdk.wireless.api.ImageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ImplCameraImageTest {

    @Test
    public void addWithSortKeepsNewestFirstAcrossFoldersDatesAndFileNumbers() throws Exception {
        List<CameraImage> list = new ArrayList<CameraImage>();
        // Added out of order and without dates: the higher folder goes first, then the higher file
        // number within a folder.
        ImplCameraImage.addWithSort(list, image("100_0101", "IMGP0001.JPG", null));
        ImplCameraImage.addWithSort(list, image("102_0103", "IMGP0009.JPG", null));
        ImplCameraImage.addWithSort(list, image("101_0102", "IMGP0005.JPG", null));
        ImplCameraImage.addWithSort(list, image("100_0101", "IMGP0003.JPG", null));
        ImplCameraImage.addWithSort(list, image("100_0101", "IMGP0002.JPG", null));
        assertEquals(Arrays.asList("102_0103/IMGP0009.JPG", "101_0102/IMGP0005.JPG", "100_0101/IMGP0003.JPG",
                "100_0101/IMGP0002.JPG", "100_0101/IMGP0001.JPG"), paths(list));

        // In a folder an image dated before the others goes after them, whatever its number.
        list.clear();
        // IMGP0003 has the earliest time, so it goes last even though its number lies between the
        // others; the two with equal times fall back to number, 0004 before 0002.
        ImplCameraImage.addWithSort(list, image("100_0101", "IMGP0002.JPG", "2026-12-18T12:00:00"));
        ImplCameraImage.addWithSort(list, image("100_0101", "IMGP0003.JPG", "2026-12-18T11:00:00"));
        ImplCameraImage.addWithSort(list, image("100_0101", "IMGP0004.JPG", "2026-12-18T12:00:00"));
        assertEquals(Arrays.asList("100_0101/IMGP0004.JPG", "100_0101/IMGP0002.JPG", "100_0101/IMGP0003.JPG"),
                paths(list));
    }

    @Test
    public void formatTypeAndThumbnailFollowTheExtension() {
        // The extension decides the kind whatever its case, as the lower-case tif and mp4 show;
        // only JPG and PEF names report a thumbnail.
        assertKind("IMGP0001.JPG", ImageFormat.JPEG, ImageType.STILL_IMAGE, true);
        assertKind("IMGP0001.tif", ImageFormat.TIFF, ImageType.STILL_IMAGE, false);
        assertKind("IMGP0001.PEF", ImageFormat.PEF, ImageType.STILL_IMAGE, true);
        assertKind("IMGP0001.DNG", ImageFormat.DNG, ImageType.STILL_IMAGE, false);
        assertKind("IMGP0001.MOV", ImageFormat.MOV, ImageType.MOVIE, false);
        assertKind("IMGP0001.mp4", ImageFormat.MP4, ImageType.MOVIE, false);
        assertKind("IMGP0001.AVI", ImageFormat.AVI, ImageType.MOVIE, false);
        // This extension gets its own format but no image type.
        assertKind("AUTPRINT.DPOF", ImageFormat.DPOF, ImageType.UNKNOWN, false);
        assertKind("IMGP0001.WAV", ImageFormat.UNKNOWN, ImageType.UNKNOWN, false);
        // Only the last extension counts, so .bak after JPG gives UNKNOWN, as does a name with no
        // dot.
        assertKind("IMGP0001.JPG.bak", ImageFormat.UNKNOWN, ImageType.UNKNOWN, false);
        assertKind("README", ImageFormat.UNKNOWN, ImageType.UNKNOWN, false);
    }

    private static void assertKind(String name, ImageFormat format, ImageType type, boolean hasThumbnail) {
        // The folder is the same for every case, because only the name is under test.
        ImplCameraImage image = new ImplCameraImage(name, "100_0101", null);
        assertEquals(name, format, image.getFormat());
        assertEquals(name, type, image.getType());
        assertEquals(name, hasThumbnail, image.hasThumbnail());
    }

    /**
     * With no date-time the three-argument constructor is used; otherwise the string goes to the
     * four-argument one, whose exception this helper passes on.
     */
    private static ImplCameraImage image(String folder, String name, String dateTime) throws Exception {
        return dateTime == null ? new ImplCameraImage(name, folder, null)
                : new ImplCameraImage(name, folder, null, dateTime);
    }

    private static List<String> paths(List<CameraImage> list) {
        List<String> paths = new ArrayList<String>();
        for (CameraImage image : list) {
            paths.add(((ImplCameraImage) image).getFolder() + "/" + image.getName());
        }
        return paths;
    }
}
