/*
 * Checks start-up in two ways. First, the splash phases are awaited one colour at a time at fixed
 * points before the ready screen leads to the menu. Second, ResourceCache must read bundle entries
 * whole from a jar. For that check, the game's classes are loaded again in a URLClassLoader with
 * no parent, so their static state is apart from the running game's.
 */
package game;

import static game.Play.*;
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashPhasesThenReadyThenMenu() {
        start();
        // Each wait starts only after the previous one has matched, and the first two watch the
        // same point. This proves the phases come in order.
        waitForPixel("the logo", 88, 102, 0x1E1EC8);
        waitForPixel("the banner", 88, 102, 0x0096A0);
        waitForPixel("the icon", 10, 10, 0x1EA01E);
        waitForPixel("the title", 88, 100, 0xC81E1E);
        waitForPixel("the corner", 170, 5, 0xC8A000);
        waitForPixel("the progress bar", 33, 195, 0xC00000);
        readyToMenu();
    }

    /** A packaged game reads its bundles from the jar, where one read may give part of an entry. */
    @Test
    public void largeEntriesLoadWholeFromAJar() throws Exception {
        // Two seeded random blobs of 40000 bytes each, large enough that one read from the jar may
        // give only part of an entry.
        byte[] first = new byte[40000];
        byte[] second = new byte[40000];
        new Random(1).nextBytes(first);
        new Random(2).nextBytes(second);
        File jar = File.createTempFile("bundle", ".jar");
        jar.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
        zip.putNextEntry(new ZipEntry("big.c"));
        writeBlob(zip, 1, first);
        writeBlob(zip, 2, second);
        zip.close();
        // The game's classes, in a loader that finds the bundle in the jar.
        URL[] urls = {jar.toURI().toURL(), ResourceCache.class.getProtectionDomain().getCodeSource().getLocation(),
                Image.class.getProtectionDomain().getCodeSource().getLocation()};
        // With a null parent, classes come only from the jar, the game's classes, and the location
        // holding the lcdui Image class.
        ClassLoader loader = new URLClassLoader(urls, null);
        Class cache = loader.loadClass("game.ResourceCache");
        Object resources = cache.newInstance();
        // 80010 is the whole entry: two blobs of 40000 data bytes, each with a 5-byte header.
        cache.getField("totalBytes").setInt(resources, 80010);
        cache.getMethod("loadBundleDeferred", loader.loadClass("game.GameEventListener"), String.class)
                .invoke(resources, null, "big.c");
        // getBytes is static, so the returned arrays must match the written blobs byte for byte,
        // by id.
        assertArrayEquals(first, (byte[]) cache.getMethod("getBytes", int.class).invoke(null, 1));
        assertArrayEquals(second, (byte[]) cache.getMethod("getBytes", int.class).invoke(null, 2));
    }

    private static void writeBlob(ZipOutputStream zip, int id, byte[] data) throws Exception {
        // Header of five bytes: a leading 2, then the length and then the id, each as low byte
        // then high byte, so both must fit in 16 bits.
        zip.write(new byte[] {2, (byte) data.length, (byte) (data.length >> 8), (byte) id, (byte) (id >> 8)});
        zip.write(data);
    }
}
