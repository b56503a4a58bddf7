package org.evsario.customskyboxes.client.sky;

/**
 * Pure-geometry builder for the {@code sky} replacement dome. Kept free of any Minecraft
 * vertex/buffer types.
 *
 * <p>The mesh is a full sphere of {@link #RINGS} rings by {@link #SEGMENTS} segments with an
 * equirectangular UV mapping. To soften the U=0|1 seam, the first and last
 * {@link #SEAM_BLEND_SEGMENTS} columns are emitted a second time as an overlay with mirrored
 * U and an alpha that tapers away from the seam.
 */
public final class SkyDomeMesh {
    private SkyDomeMesh() { }

    public static final int RINGS = 48;
    public static final int SEGMENTS = 64;
    /** Columns on each side of the seam that are re-emitted as the blend overlay. */
    public static final int SEAM_BLEND_SEGMENTS = 3;

    /** Body quads plus the seam-blend overlay on both sides of the seam. */
    public static int quadCount() {
        // 48 × 64 + 2 × 48 × 3 = 3072 + 288 = 3360 quads. This must equal the number of quads
        // build() emits.
        return RINGS * SEGMENTS + 2 * RINGS * SEAM_BLEND_SEGMENTS;
    }

    /**
     * Receives one vertex of a dome quad: world position plus its texture coord. {@code alpha}
     * is below {@code 1} only for the seam-blend overlay; body segments are {@code 1}.
     */
    @FunctionalInterface
    public interface VertexSink {
        void vertex(float x, float y, float z, float u, float v, float alpha);
    }

    /** Emit the body quads, then the seam-blend overlay, into {@code sink}. */
    public static void build(float radius, float rotationDegrees, VertexSink sink) {
        double rotation = Math.toRadians(rotationDegrees);
        for (int ring = 0; ring < RINGS; ring++) {
            for (int seg = 0; seg < SEGMENTS; seg++) {
                // Body quads come first, so the seam overlay follows them in emit order.
                quad(sink, radius, rotation, ring, seg, false);
            }
        }
        // Seam-blend overlay on the last and first columns.
        for (int ring = 0; ring < RINGS; ring++) {
            for (int s = 0; s < SEAM_BLEND_SEGMENTS; s++) {
                // Each ring emits the last three and first three columns, interleaved in pairs.
                quad(sink, radius, rotation, ring, SEGMENTS - 1 - s, true);
                quad(sink, radius, rotation, ring, s, true);
            }
        }
    }

    private static void quad(VertexSink sink, float radius, double rotation, int ring, int seg, boolean seamOverlay) {
        corner(sink, radius, rotation, ring, seg, seamOverlay);
        // Corners go (ring, seg) → (ring+1, seg) → (ring+1, seg+1) → (ring, seg+1), the same
        // winding for every quad.
        corner(sink, radius, rotation, ring + 1, seg, seamOverlay);
        corner(sink, radius, rotation, ring + 1, seg + 1, seamOverlay);
        corner(sink, radius, rotation, ring, seg + 1, seamOverlay);
    }

    private static void corner(VertexSink sink, float radius, double rotation, int ring, int seg, boolean seamOverlay) {
        // theta runs from 0 at the top (y = radius) to π at ring = RINGS, the bottom pole.
        double theta = Math.PI * ring / RINGS;
        // seg + 1 can reach SEGMENTS, which lands at the same position as seg 0 but with u = 1.
        // That pair of columns is the seam.
        double phi = 2 * Math.PI * seg / SEGMENTS + rotation;
        float sinTheta = (float) Math.sin(theta);
        float x = radius * sinTheta * (float) Math.cos(phi);
        float y = radius * (float) Math.cos(theta);
        float z = radius * sinTheta * (float) Math.sin(phi);
        float u = seg / (float) SEGMENTS;
        float v = ring / (float) RINGS;
        if (!seamOverlay) {
            sink.vertex(x, y, z, u, v, 1f);
            return;
        }
        // Overlay: mirrored U, alpha fading from 0.5 at the seam to 0 SEAM_BLEND_SEGMENTS columns away.
        int fromSeam = Math.min(seg, SEGMENTS - seg);
        float alpha = 0.5f * Math.max(0f, 1f - fromSeam / (float) SEAM_BLEND_SEGMENTS);
        // Mirroring U makes the overlay sample the texture from the far side of the seam, e.g. u =
        // 0.0156 samples at 0.984.
        sink.vertex(x, y, z, 1f - u, v, alpha);
    }
}
