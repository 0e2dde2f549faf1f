package com.soltenix.wenji.partner.ui.group;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Fills a gap of the test host: Robolectric 4.18.1 decodes no picture file by descriptor on SDK 35,
 * which MediaStore's insertImage does. This reads the file as a stream, which Robolectric decodes.
 */
@Implements(ImageDecoder.class)
public class ShadowImageDecoderFd extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
    }
}
