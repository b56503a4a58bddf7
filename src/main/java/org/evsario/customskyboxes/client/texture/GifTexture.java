/*
 * Playback runs on a millisecond clock that tick advances by real elapsed time times a speed
 * factor. The frame shown is the one whose span in the cumulative delay list contains that clock
 * modulo the loop length. Frames are composited during decoding, so each stored frame is a full
 * image, and each may also be tiled into a moon phase atlas. The texture owns the frame images and
 * frees them on close.
 */
package org.evsario.customskyboxes.client.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.evsario.customskyboxes.Customskyboxes;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Animated {@link DynamicTexture} that decodes a GIF into NativeImage[] and copies the
 * current frame into {@link #getPixels()} when the frame changes. Decoding happens
 * off-thread via {@link #loadData}; the texture is created on the main thread in
 * {@link #fromData}.
 */
public class GifTexture extends DynamicTexture {
    /**
     * Owned full-canvas frames, all the same size; freed in close().
     */
    private final NativeImage[] frames;
    /**
     * Per-frame delay in milliseconds, parallel to frames; loadData replaces non-positive delays
     * with 100.
     */
    private final int[] delaysMs;
    /**
     * Speed-scaled playback time in milliseconds; it is never reset, only reduced modulo the loop
     * length when a frame is picked.
     */
    private double animMs;
    /**
     * -1 until the first tick, which only records the time without advancing the clock.
     */
    private long lastNanos = -1L;
    /**
     * Index last copied into the pixel buffer; starting at -1 makes the first tick copy and
     * upload, even for frame 0.
     */
    private int lastFrame = -1;

    private GifTexture(NativeImage[] frames, int[] delaysMs) {
        // The initial pixels are a copy so the texture buffer never shares memory with frames[0],
        // which tick later overwrites with other frames.
        super(() -> "customskyboxes_gif", copyOf(frames[0]));
        this.frames = frames;
        this.delaysMs = delaysMs;
    }

    /** Off-thread decode result, awaiting registration via {@link #fromData}. */
    public static final class GifData {
        public final NativeImage[] frames;
        public final int[] delaysMs;
        public final ResourceLocation id;

        public GifData(NativeImage[] frames, int[] delaysMs, ResourceLocation id) {
            this.frames = frames;
            this.delaysMs = delaysMs;
            this.id = id;
        }
    }

    /** Main-thread step: wraps decoded frames in a texture. */
    public static GifTexture fromData(GifData data) {
        return new GifTexture(data.frames, data.delaysMs);
    }

    private static NativeImage copyOf(NativeImage src) {
        NativeImage dst = new NativeImage(src.getWidth(), src.getHeight(), false);
        dst.copyFrom(src);
        return dst;
    }

    public void tick(float speed) {
        long now = System.nanoTime();
        if (lastNanos >= 0) {
            // A negative speed counts as 0 and pauses playback; for example, 50 ms elapsed at
            // speed 2 adds 100 ms.
            animMs += (now - lastNanos) / 1_000_000.0 * Math.max(0f, speed);
        }
        lastNanos = now;

        int idx = currentFrameIndex();
        // Only copy and re-upload when the frame changes.
        if (idx == lastFrame) return;
        lastFrame = idx;
        NativeImage target = this.getPixels();
        // Without a pixel buffer the frame change is skipped.
        if (target == null) return;
        target.copyFrom(frames[idx]);
        // The CPU-side copy happens immediately, while the GPU upload is posted to the client
        // executor.
        Minecraft.getInstance().execute(this::upload);
    }

    public int currentFrame() {
        // Reports 0 before the first tick, when lastFrame is still -1.
        return Math.max(lastFrame, 0);
    }

    private int currentFrameIndex() {
        if (frames.length <= 1) return 0;
        long total = 0;
        for (int d : delaysMs) total += d;
        if (total <= 0) return 0;
        // Example: delays [100, 200, 100] give a total of 400; animMs 1250 leaves elapsed 50 and
        // picks frame 0, 1350 leaves 150 and picks frame 1, and 1500 leaves 300 and picks frame 2.
        long elapsed = (long) animMs % total;
        long acc = 0;
        for (int i = 0; i < delaysMs.length; i++) {
            acc += delaysMs[i];
            if (elapsed < acc) return i;
        }
        return frames.length - 1;
    }

    @Override
    public void close() {
        // Because the frames are owned here, closing the texture also frees every decoded image.
        for (NativeImage img : frames) {
            if (img != null) img.close();
        }
        super.close();
    }

    @Deprecated
    public static GifTexture load(ResourceManager rm, ResourceLocation id) throws IOException {
        return load(rm, id, false);
    }

    @Deprecated
    public static GifTexture load(ResourceManager rm, ResourceLocation id, boolean tileMoonAtlas) throws IOException {
        return fromData(loadData(rm, id, tileMoonAtlas));
    }

    /** Off-thread decode: returns frames + delays without creating a texture. Callers must upload the image on the main thread. */
    public static GifData loadData(ResourceManager rm, ResourceLocation id, boolean tileMoonAtlas) throws IOException {
        Resource res = rm.getResourceOrThrow(id);
        try (InputStream in = res.open();
             ImageInputStream iis = ImageIO.createImageInputStream(in)) {
            Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("gif");
            if (!it.hasNext()) throw new IOException("No GIF ImageReader available");
            ImageReader reader = it.next();
            reader.setInput(iis, false);
            // Passing true makes the reader scan the whole stream to count frames.
            int count = reader.getNumImages(true);
            List<NativeImage> framesL = new ArrayList<>(count);
            List<Integer> delaysL = new ArrayList<>(count);
            int width = 0, height = 0;
            // Each frame is drawn at its offset over the previous ones on a TYPE_INT_ARGB
            // canvas so partial GIF frames composite onto what came before.
            BufferedImage canvas = null;
            for (int i = 0; i < count; i++) {
                BufferedImage frame = reader.read(i);
                // The first frame sets the canvas size; later frames are drawn at their offsets,
                // and any part outside the canvas is clipped.
                if (canvas == null) {
                    width = frame.getWidth();
                    height = frame.getHeight();
                    canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                }
                IIOMetadata meta = reader.getImageMetadata(i);
                Point offset = extractOffset(meta);
                // The canvas is never cleared, so each stored frame shows everything drawn so far,
                // with later pixels on top.
                canvas.createGraphics().drawImage(frame, offset.x, offset.y, null);
                int delay = extractDelayMs(meta);
                // A missing or zero delay becomes 100 ms.
                delaysL.add(delay <= 0 ? 100 : delay);

                NativeImage ni = new NativeImage(width, height, false);
                // getRGB fills the array row by row with a scan width equal to width, which gives
                // the index y * width + x.
                int[] argb = canvas.getRGB(0, 0, width, height, null, 0, width);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        ni.setPixel(x, y, argb[y * width + x]);
                    }
                }
                framesL.add(ni);
            }
            reader.dispose();
            // Rejecting an empty GIF guarantees that frames[0] exists when the constructor reads
            // it.
            if (framesL.isEmpty()) throw new IOException("Empty GIF: " + id);
            if (tileMoonAtlas) {
                List<NativeImage> atlased = new ArrayList<>(framesL.size());
                for (NativeImage frame : framesL) {
                    // Each frame becomes an image four times as wide and twice as tall, and the
                    // source frame is closed right away. After this, width and height are used
                    // only for the log line.
                    atlased.add(MoonAtlasBuilder.tile4x2(frame));
                    frame.close();
                }
                framesL = atlased;
                width *= 4;
                height *= 2;
            }
            NativeImage[] arr = framesL.toArray(new NativeImage[0]);
            int[] dArr = delaysL.stream().mapToInt(i -> i).toArray();
            Customskyboxes.LOGGER.info("Loaded GIF {} ({} frames, {}x{})", id, arr.length, width, height);
            return new GifData(arr, dArr, id);
        } catch (IOException e) {
            // IOExceptions pass through unchanged; any other failure, such as a number parse
            // error, is wrapped so callers only need to handle IOException.
            throw e;
        } catch (Exception e) {
            throw new IOException("Failed to load GIF " + id, e);
        }
    }

    private static Point extractOffset(IIOMetadata meta) {
        try {
            // Reads the frame's left and top position from the ImageDescriptor node of the native
            // GIF metadata tree; a missing node or any failure gives (0, 0).
            NodeList children = meta.getAsTree(meta.getNativeMetadataFormatName()).getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                if ("ImageDescriptor".equals(node.getNodeName())) {
                    NamedNodeMap attributes = node.getAttributes();
                    return new Point(Integer.parseInt(attributes.getNamedItem("imageLeftPosition").getNodeValue()),
                            Integer.parseInt(attributes.getNamedItem("imageTopPosition").getNodeValue()));
                }
            }
            return new Point();
        } catch (Exception e) {
            return new Point();
        }
    }

    private static int extractDelayMs(IIOMetadata meta) {
        try {
            String nativeFormat = meta.getNativeMetadataFormatName();
            Node root = meta.getAsTree(nativeFormat);
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                if ("GraphicControlExtension".equals(node.getNodeName())) {
                    Node delay = node.getAttributes().getNamedItem("delayTime");
                    if (delay != null) {
                        // For example, a delayTime of 5 becomes 50 ms.
                        int centi = Integer.parseInt(delay.getNodeValue());
                        return centi * 10; // hundredths of a second → ms
                    }
                }
            }
            // A missing GraphicControlExtension or delayTime, like any failure below, gives the
            // same 100 ms default.
            return 100;
        } catch (Exception e) {
            return 100;
        }
    }
}
