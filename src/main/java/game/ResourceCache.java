/*
 * Reads packed resource bundles from the application jar into static tables shared by the whole
 * program: images, sound players, raw byte blobs and parsed headers, each keyed by a 16-bit id.
 * Both load methods run readBundle, which reports each entry to the listener with event 0, then
 * decode the image bytes it parked in pendingData. loadBundle stores them where clearCaches leaves
 * them and ends with event 5, while loadBundleDeferred stores them where clearCaches empties them.
 * Headers give an int[9] whose field 8 names the image or sound id that releaseImage and getSound
 * follow.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class ResourceCache {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_SOUND = 1;
    public static final int TYPE_BLOB = 2;
    public static final int TYPE_HEADER = 3;
    /**
     * pendingData holds raw image bytes only between readBundle and the decoding loop of the load
     * method that called it.
     */
    private static Hashtable pendingData = new Hashtable();
    private static Hashtable sounds = new Hashtable();
    private static Hashtable byteBlobs = new Hashtable();
    private static Hashtable headers = new Hashtable();
    private static Hashtable loadedImages = new Hashtable();
    private static Hashtable images = new Hashtable();
    /**
     * Callers must set totalBytes before a load; a totalBytes of 0 makes the progress division
     * throw on the first entry, which readBundle's catch handles like the end of the bundle.
     */
    public int progress;
    public int totalBytes;
    public int bytesLoaded;

    /* Bundle format:
       Repeated entries (until the type byte is not 0-3):
         [1 byte: type]
         [2 bytes LE: data size]
         [2 bytes LE: resource ID]
         [size bytes: resource data]
    */

    public void loadBundle(GameEventListener listener, String resourceName) {
        // Resets the counters itself, unlike loadBundleDeferred, so the progress bar restarts for
        // this bundle.
        this.progress = 0;
        this.bytesLoaded = 0;
        readBundle(listener, resourceName);
        // Convert pending raw bytes into Image objects.
        Enumeration e = pendingData.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            byte[] data = (byte[]) pendingData.remove(key);
            // These images go to loadedImages, which clearCaches never empties, so they last for
            // the rest of the run; getImage checks this table first.
            loadedImages.put(key, Image.createImage(data, 0, data.length));
        }
        clearTable(pendingData);
        // Event 5 is sent only after the images are decoded, so the listener can use them at once.
        listener.onEvent((short) 5, this);
    }

    public void loadBundleDeferred(GameEventListener listener, String resourceName) {
        readBundle(listener, resourceName);
        Enumeration e = pendingData.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            byte[] data = (byte[]) pendingData.remove(key);
            // Deferred images go to images, which clearCaches and releaseImage can drop; no
            // completion event is sent and the counters are left running.
            images.put(key, Image.createImage(data, 0, data.length));
        }
        clearTable(pendingData);
    }

    public void releaseImage(int headerIndex) {
        // Follows the header's field 8 to the image id and removes it from the deferred table
        // only, so an image loaded through loadBundle is unaffected; the header must already be
        // loaded.
        Integer imageId = new Integer(((int[]) headers.get(new Integer(headerIndex)))[8]);
        if (images.containsKey(imageId)) {
            images.remove(imageId);
        }
    }

    public void clearCaches() {
        // Each sound player is closed before being dropped so its media resources are freed;
        // loadedImages, headers and byte blobs are kept.
        clearTable(images);
        Enumeration e = sounds.elements();
        while (e.hasMoreElements()) {
            ((Player) e.nextElement()).close();
        }
        clearTable(sounds);
    }

    public void clearTable(Hashtable table) {
        Enumeration e = table.keys();
        while (e.hasMoreElements()) {
            table.remove(e.nextElement());
        }
        table.clear();
    }

    private void readBundle(GameEventListener listener, String resourceName) {
        Hashtable targetTable = null;
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("/" + resourceName);
            // The loop ends on any type byte outside 0 to 3, including the -1 that read returns at
            // end of stream.
            while (true) {
                int type = is.read();
                switch (type) {
                    case TYPE_IMAGE:
                        targetTable = pendingData;
                        break;
                    case TYPE_SOUND:
                        targetTable = sounds;
                        break;
                    case TYPE_BLOB:
                        targetTable = byteBlobs;
                        break;
                    case TYPE_HEADER:
                        targetTable = headers;
                        break;
                    default:
                        is.close();
                        return;
                }
                // Each entry starts with 5 bytes: the type, then a little-endian size and id; size
                // bytes 0x10 0x02 give 0x0210, or 528.
                int dataSize = readUnsignedShort(is);
                Integer resourceId = new Integer(readUnsignedShort(is));
                byte[] data = new byte[dataSize];
                // One read may return only part of an entry, as from a jar, so read until full.
                new DataInputStream(is).readFully(data);
                if (type == TYPE_HEADER) {
                    targetTable.put(resourceId, parseHeader(data));
                } else if (type == TYPE_SOUND) {
                    // Sounds become media players at once; with soundDisabled set they are still
                    // read and counted for progress but not stored.
                    if (!MainCanvas.soundDisabled) {
                        // The first four bytes are compared with the standard MIDI file header,
                        // and any other data is opened as AMR; a player that fails to be created
                        // is left out of the table.
                        boolean isMidi = data[0] == 0x4D && data[1] == 0x54
                                && data[2] == 0x68 && data[3] == 0x64;
                        try {
                            targetTable.put(resourceId,
                                    Manager.createPlayer(new ByteArrayInputStream(data),
                                            isMidi ? "audio/midi" : "audio/x-amr"));
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    targetTable.put(resourceId, data);
                }
                // The 5 entry-header bytes count too. With totalBytes 8727 and 4363 bytes read so
                // far, progress is 436300 / 8727, or 49.
                bytesLoaded += dataSize + 5;
                progress = (bytesLoaded * 100) / totalBytes;
                if (listener != null) {
                    listener.onEvent((short) 0, this);
                }
            }
        } catch (Exception ex) {
            // Any exception ends the read and closes the stream. Entries stored before it stay in
            // their tables.
            try {
                is.close();
            } catch (Exception closeEx) {
            }
        }
    }

    public static final int readInt(InputStream is) throws IOException {
        // Little-endian: the first byte read is the lowest.
        return is.read()
                | (is.read() << 8)
                | (is.read() << 16)
                | (is.read() << 24);
    }

    public static final int readUnsignedShort(InputStream is) throws IOException {
        return is.read() | (is.read() << 8);
    }

    private int readShortAt(byte[] data, int offset) {
        // Both bytes are masked, so the result is unsigned, 0 to 65535; the offset increments
        // change only the local copy, so callers advance pos by 2 themselves.
        return (data[offset++] & 0xFF) | ((data[offset++] << 8) & 0xFF00);
    }

    public static final Image getImage(int resourceId) {
        // An id of -1 means no image and gives null, as does an id found in neither table.
        if (resourceId != -1) {
            Integer key = new Integer(resourceId);
            if (loadedImages.containsKey(key)) {
                return (Image) loadedImages.get(key);
            }
            if (images.containsKey(key)) {
                return (Image) images.get(key);
            }
        }
        return null;
    }

    /**
     * Header parsing: returns int[9]
     *   [8] resource id of the associated image or sound
     */
    private int[] parseHeader(byte[] data) {
        // Reads 13 bytes: 16-bit fields into slots 0, 1, 4 and 8 and single unsigned bytes into 2,
        // 3, 5, 6 and 7. A shorter entry throws, which ends the whole bundle read.
        int[] header = new int[9];
        int pos = 0;
        header[0] = readShortAt(data, pos);
        pos += 2;
        header[1] = readShortAt(data, pos);
        pos += 2;
        header[2] = data[pos++] & 0xFF;
        header[3] = data[pos++] & 0xFF;
        header[4] = readShortAt(data, pos);
        pos += 2;
        header[5] = data[pos++] & 0xFF;
        header[6] = data[pos++] & 0xFF;
        header[7] = data[pos++] & 0xFF;
        header[8] = readShortAt(data, pos);
        return header;
    }

    public static final int[] getHeader(int headerIndex) {
        return (int[]) headers.get(new Integer(headerIndex));
    }

    public static final byte[] getBytes(int resourceIndex) {
        return (byte[]) byteBlobs.get(new Integer(resourceIndex));
    }

    public static final Object getSound(int headerIndex) {
        // Takes a header index, not a sound id, and follows its field 8; the result is null when
        // no player was stored, as when soundDisabled was set during loading.
        return sounds.get(new Integer(getHeader(headerIndex)[8]));
    }
}
