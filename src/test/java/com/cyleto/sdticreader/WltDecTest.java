/*
 * Checks that WltDec.decodeToBitmap turns a zeroed 1024-byte photo into a BMP that ImageIO reads
 * back as 102 by 126 pixels.
 */
package com.cyleto.sdticreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class WltDecTest {

    @Test
    public void decodeToBitmapFillsTheBufferWithABmpOfThePhotoSize() throws Exception {
        // The WLT photo of an ID card is 1024 bytes.
        byte[] bmp = WltDec.decodeToBitmap(new byte[1024]);

        // Matches a 54-byte header plus 126 rows of 102 three-byte pixels, each row padded to 308
        // bytes: 54 + 126 × 308 = 38862.
        assertEquals(38862, bmp.length);
        assertEquals('B', bmp[0]);
        assertEquals('M', bmp[1]);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bmp));
        assertNotNull(image);
        assertEquals(102, image.getWidth());
        assertEquals(126, image.getHeight());
    }
}
