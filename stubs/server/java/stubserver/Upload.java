// Part of the stand-in for the app's backend (which can't be had): a file part of a multipart request.
package stubserver;

public final class Upload {
    public String filename;
    public byte[] bytes;
}
