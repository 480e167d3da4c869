/*
 * STAND-IN FOR THE CAMERA. The Wi-Fi camera is a device and is not rebuilt here: this plain
 * stand-in serves its REST API and change WebSocket on 127.0.0.1 so that the SDK's own code runs
 * end to end. It holds the camera's state in a props JSON and its images in a folder, one
 * sub-folder per camera folder. Not part of the SDK's jar.
 *
 * Usage: StandInCamera <port> <images folder> <props json>
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketListener;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInCamera {

    private static final Pattern FILE_NUMBER = Pattern.compile("(\\D*)(\\d+)\\.\\w+");
    private static final int LIVE_VIEW_FRAMES = 50;

    /** The camera's state as /v1/props answers it. */
    public final JSONObject props;
    private final File images;
    private final MockWebServer server = new MockWebServer();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService notifier = Executors.newSingleThreadScheduledExecutor();

    public StandInCamera(File images, JSONObject props) {
        this.images = images;
        this.props = props;
    }

    public static void main(String[] args) throws Exception {
        JSONObject props = new JSONObject(new String(Files.readAllBytes(new File(args[2]).toPath()),
                StandardCharsets.UTF_8));
        int port = new StandInCamera(new File(args[1]), props).start(Integer.parseInt(args[0]));
        System.out.println("Stand-in camera " + props.getString("model") + " on 127.0.0.1:" + port
                + ", images in " + args[1]);
    }

    /** Starts serving; 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (IOException e) {
                    return error(500, e.toString());
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return server.getPort();
    }

    public void shutdown() throws IOException {
        notifier.shutdownNow();
        server.shutdown();
    }

    private synchronized MockResponse handle(RecordedRequest request) throws IOException {
        String[] pathAndQuery = request.getPath().split("\\?", 2);
        String path = pathAndQuery[0];
        String query = pathAndQuery.length > 1 ? pathAndQuery[1] : "";
        String method = request.getMethod();
        if (path.equals("/v1/changes")) {
            return new MockResponse().withWebSocketUpgrade(new ChangeListener());
        } else if (method.equals("GET") && path.equals("/v1/props")) {
            return json(props);
        } else if (method.equals("PUT") && path.startsWith("/v1/params/")) {
            return changeParams(request.getBody().readUtf8());
        } else if (method.equals("GET") && path.equals("/v1/photos")) {
            return listPhotos();
        } else if (method.equals("GET") && path.startsWith("/v1/photos/")) {
            return photo(path.substring("/v1/photos/".length()).split("/"), query);
        } else if (method.equals("POST") && path.equals("/v1/camera/shoot")) {
            return shoot();
        } else if (method.equals("POST") && path.equals("/v1/camera/shoot/start")) {
            props.put("stateMovie", "busy");
            return json(new JSONObject().put("errCode", 200));
        } else if (method.equals("POST") && path.equals("/v1/camera/shoot/finish")) {
            return finishMovie();
        } else if (method.equals("POST") && path.equals("/v1/lens/focus")) {
            return json(new JSONObject().put("errCode", 200).put("focused", !isRecording()));
        } else if (method.equals("GET") && path.equals("/v1/liveview")) {
            return liveView();
        }
        return error(404, "no such API: " + method + " " + path);
    }

    /** A value outside the key's list, where props hold one, changes nothing. */
    private MockResponse changeParams(String body) {
        JSONObject changed = new JSONObject();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            JSONArray choices = props.optJSONArray(keyValue[0] + "List");
            if (keyValue.length < 2 || (choices != null && !choices.toList().contains(keyValue[1]))) {
                return error(400, "invalid value: " + pair);
            }
            changed.put(keyValue[0], keyValue[1]);
        }
        for (String key : changed.keySet()) {
            props.put(key, changed.get(key));
        }
        notifyChange("camera");
        return json(props);
    }

    private MockResponse listPhotos() {
        JSONArray dirs = new JSONArray();
        for (File dir : sorted(images.listFiles(File::isDirectory))) {
            JSONArray files = new JSONArray();
            for (File file : sorted(dir.listFiles(File::isFile))) {
                files.put(file.getName());
            }
            dirs.put(new JSONObject().put("name", dir.getName()).put("files", files));
        }
        return json(new JSONObject().put("errCode", 200).put("dirs", dirs));
    }

    private MockResponse photo(String[] dirFileInfo, String query) throws IOException {
        File file = dirFileInfo.length < 2 ? null : new File(new File(images, dirFileInfo[0]), dirFileInfo[1]);
        if (file == null || !file.isFile()) {
            return error(404, "not found: " + String.join("/", dirFileInfo));
        }
        if (dirFileInfo.length > 2) {
            String datetime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(file.lastModified()));
            return json(new JSONObject().put("errCode", 200).put("file", file.getName()).put("datetime", datetime));
        }
        if (query.contains("size=thumb")) {
            BufferedImage image = ImageIO.read(file);
            if (image == null) {
                return error(404, "no thumbnail: " + file.getName());
            }
            return new MockResponse().setHeader("Content-Type", "image/jpeg")
                    .setBody(new Buffer().write(jpeg(scale(image, 160))));
        }
        return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
    }

    /** Writes a new JPEG under the next file number of the newest folder. */
    private MockResponse shoot() throws IOException {
        JSONObject storage = props.getJSONArray("storages").getJSONObject(0);
        int remain = Integer.parseInt(storage.getString("remain"));
        if (remain == 0) {
            return error(412, "storage is full");
        }
        File file = nextFile("JPG");
        Files.write(file.toPath(), jpeg(render(640, 480, "still " + file.getName())));
        storage.put("remain", String.valueOf(remain - 1));
        notifyChange("storage");
        return json(new JSONObject().put("errCode", 200));
    }

    /** The movie file holds the frames of the recording. */
    private MockResponse finishMovie() throws IOException {
        if (!isRecording()) {
            return error(400, "not recording");
        }
        File file = nextFile("MOV");
        ByteArrayOutputStream movie = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            movie.write(jpeg(render(320, 240, "movie " + file.getName() + " #" + i)));
        }
        Files.write(file.toPath(), movie.toByteArray());
        props.put("stateMovie", "idle");
        notifyChange("storage");
        return json(new JSONObject().put("errCode", 200));
    }

    private boolean isRecording() {
        return "busy".equals(props.optString("stateMovie"));
    }

    private File nextFile(String extension) {
        File[] dirs = sorted(images.listFiles(File::isDirectory));
        File dir = dirs.length == 0 ? new File(images, "100_STAND") : dirs[dirs.length - 1];
        dir.mkdirs();
        String prefix = "IMGP";
        int number = 0;
        int width = 4;
        for (File file : sorted(dir.listFiles(File::isFile))) {
            Matcher m = FILE_NUMBER.matcher(file.getName());
            if (m.matches() && Integer.parseInt(m.group(2)) >= number) {
                prefix = m.group(1);
                number = Integer.parseInt(m.group(2));
                width = m.group(2).length();
            }
        }
        return new File(dir, prefix + String.format("%0" + width + "d", number + 1) + "." + extension);
    }

    /** A multipart stream of JPEG frames, sent at about ten frames a second. */
    private MockResponse liveView() throws IOException {
        Buffer body = new Buffer();
        for (int i = 0; i < LIVE_VIEW_FRAMES; i++) {
            byte[] frame = jpeg(render(320, 240, "live view #" + i));
            body.writeUtf8("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n");
            body.write(frame).writeUtf8("\r\n");
        }
        return new MockResponse().setHeader("Content-Type", "multipart/x-mixed-replace; boundary=frame")
                .setBody(body).throttleBody(body.size() / LIVE_VIEW_FRAMES, 100, TimeUnit.MILLISECONDS);
    }

    /** Sends the change a little later, as the camera does once it has written the file. */
    private void notifyChange(String changed) {
        final String message = new JSONObject().put("changed", changed).toString();
        notifier.schedule(() -> {
            for (WebSocket socket : sockets) {
                try {
                    synchronized (socket) {
                        socket.sendMessage(RequestBody.create(WebSocket.TEXT, message));
                    }
                } catch (IOException | IllegalStateException e) {
                    sockets.remove(socket);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    private static File[] sorted(File[] files) {
        File[] result = files == null ? new File[0] : files;
        Arrays.sort(result);
        return result;
    }

    private static BufferedImage render(int width, int height, String text) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Math.abs(text.hashCode()) % 0xFFFFFF));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.drawString(text + " " + new Date(), 10, height / 2);
        g.dispose();
        return image;
    }

    private static BufferedImage scale(BufferedImage image, int width) {
        int height = Math.max(1, image.getHeight() * width / image.getWidth());
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return scaled;
    }

    private static byte[] jpeg(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse error(int code, String message) {
        return json(new JSONObject().put("errCode", code).put("errMsg", message)).setResponseCode(code);
    }

    private final class ChangeListener implements WebSocketListener {
        private WebSocket socket;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            sockets.add(webSocket);
        }

        @Override
        public void onFailure(IOException e, Response response) {
            sockets.remove(socket);
        }

        @Override
        public void onMessage(ResponseBody message) throws IOException {
            message.close();
        }

        @Override
        public void onPong(Buffer payload) {
        }

        @Override
        public void onClose(int code, String reason) {
            sockets.remove(socket);
        }
    }
}
