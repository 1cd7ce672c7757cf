/*
 * Keeps a single static int that is 0 until something sets it.
 */
package network;

/** The image-loading mode of the web views. */
public final class NetworkSettings {

    public static int imageMode;
}
