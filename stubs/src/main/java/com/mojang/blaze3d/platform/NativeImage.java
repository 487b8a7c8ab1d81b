/*
 * Stand-in for the client's native image: decodes a PNG with javax.imageio and keeps its size.
 */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream input) throws IOException {
        byte[] data = input.readAllBytes();
        if (data.length < PNG_SIGNATURE.length || !Arrays.equals(Arrays.copyOf(data, PNG_SIGNATURE.length), PNG_SIGNATURE)) {
            throw new IOException("Bad PNG Signature");
        }
        // Decoding goes through ImageIO into a heap image here, while the client's NativeImage
        // keeps its pixels in native memory that close frees.
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(data));
        if (image == null) {
            throw new IOException("Could not load image");
        }
        return new NativeImage(image);
    }

    public int getWidth() {
        checkOpen();
        return image.getWidth();
    }

    public int getHeight() {
        checkOpen();
        return image.getHeight();
    }

    public boolean isClosed() {
        return image == null;
    }

    @Override
    public void close() {
        image = null;
    }

    private void checkOpen() {
        if (image == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
    }
}
