/*
 * Caches loaded images by resource name in one static Hashtable shared by all callers, guarded by
 * the class lock.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images by resource name, each loaded once through ResourceLoader.
 */
public final class ImageCache {
    private static final Hashtable images = new Hashtable();

    private ImageCache() {
    }

    public static synchronized Image getImage(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
            image = ResourceLoader.loadImage(name);
            images.put(name, image);
        }
        return image;
    }

    /**
     * Replaces any entry under this name, so later getImage calls return this image without
     * loading it.
     */
    public static synchronized void putImage(String name, Image image) {
        images.put(name, image);
    }
}
