/*
 * Holds one integer identifier constant for the default image.
 */
package unnamed;

public final class ImageIds {
    public static final int defaultimage = 0x7f080084;
}
