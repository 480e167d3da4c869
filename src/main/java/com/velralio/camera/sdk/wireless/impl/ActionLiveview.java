/*
 * Reads the camera's live view stream on its own thread, cuts it into JPEG frames and passes each
 * finished frame to the callback. start launches a new reader thread and records it in the
 * volatile reader field; stop clears that field, and the reading loop exits once it sees it is no
 * longer the recorded reader. Each thread checks the field against itself, so a thread left over
 * from before a restart quits on its own and can't clear the newer reader.
 */
package com.velralio.camera.sdk.wireless.impl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ライブビューのストリームを読み込み、JPEGのフレームごとにコールバックする
 */
class ActionLiveview {

    private static final Logger LOG = LoggerFactory.getLogger(ActionLiveview.class);

    /** ライブビューを取得するAPIのURL */
    private static final String API_URL = "http://192.168.0.1/v1/liveview";

    private final ProcessCallBack callBack;

    /** The thread reading the stream; null while stopped. */
    private volatile Thread reader;

    interface ProcessCallBack {
        void process(byte[] img);
    }

    ActionLiveview(ProcessCallBack callBack) {
        this.callBack = callBack;
    }

    void start() {
        // A thread from an earlier start that is still blocked in read sees that the field no
        // longer holds it and exits after its next byte.
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "LiveView");
        reader.start();
    }

    /**
     * The reading thread ends at the next byte of the stream and closes it.
     */
    void stop() {
        reader = null;
    }

    boolean isRunning() {
        return reader != null;
    }

    /**
     * Hands every frame from SOI (FF D8) to EOI (FF D9) to the callback until stopped or until the
     * stream ends.
     */
    private void read() {
        // The thread keeps its own identity so that every check below compares the shared field
        // with this thread.
        Thread self = Thread.currentThread();
        InputStream in = null;
        try {
            in = new BufferedInputStream(RestCameraClient.getInstance().doGetStream(API_URL, 0));
            ByteArrayOutputStream frame = null;
            int previous = -1;
            int current;
            while (reader == self && (current = in.read()) != -1) {
                // A frame opens when FF is followed by D8 and no frame is open; the FF already
                // read is written first. Bytes before the first such pair are dropped, and an FF
                // D8 inside an open frame is copied as ordinary data.
                if (frame == null && previous == 0xFF && current == 0xD8) {
                    frame = new ByteArrayOutputStream();
                    frame.write(previous);
                }
                if (frame != null) {
                    frame.write(current);
                    // Trace of 00 FF D8 11 FF D9: the frame opens at D8 holding FF D8, gets 11 and
                    // FF, and at D9 the five bytes FF D8 11 FF D9 go to the callback. A frame
                    // still open when the stream ends or the reader stops is dropped.
                    if (previous == 0xFF && current == 0xD9) {
                        callBack.process(frame.toByteArray());
                        frame = null;
                    }
                }
                previous = current;
            }
        } catch (IOException | RestCameraException e) {
            // A failure after stop or restart is expected, since that thread no longer owns
            // reading, so only the current reader logs it.
            if (reader == self) {
                LOG.warn("Failed to read liveview", e);
            }
        } finally {
            // Cleared only if this thread is still the reader, so a failing old thread doesn't
            // mark a newer reader as stopped.
            if (reader == self) {
                reader = null;
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.debug("Failed to close liveview", e);
                }
            }
        }
    }
}
