package com.pellazo.lobby;

import android.graphics.ImageDecoder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Robolectric's image decoder reads no file descriptors, so MediaStore.insertImage(path) could
 * not decode a file: here a file is read into a buffer, which it decodes.
 */
@Implements(ImageDecoder.class)
public class FileImageDecoderShadow extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder.Source createSource(File file) throws java.io.IOException {
        return ImageDecoder.createSource(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
    }
}
