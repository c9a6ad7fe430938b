/*
 * Tests loader.kopirujZBundle, which copies the bundled getting-started PDF into the home
 * directory and writes a .ver file beside it. The user.home property points to a temporary folder
 * during each test and is restored afterwards. The call returns true when it made a complete copy,
 * and false when no copy was needed or the copy failed.
 */
package org.renvimex.startpage;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class loaderTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    /**
     * Read when the test instance is created, before any test changes the property.
     */
    private final String userHome = System.getProperty("user.home");

    @After
    public void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void copiesThePdfWhenMissingOrOfAnotherVersionOrSize() throws Exception {
        System.setProperty("user.home", home.getRoot().getPath());
        File pdf = new File(home.getRoot(), "PD_getting_started.pdf");
        File ver = new File(home.getRoot(), "PD_getting_started.pdf.ver");
        // The size of the bundled PDF, which a complete copy must match.
        long size = new File(loaderTest.class.getResource("file/PD_getting_started.pdf").toURI()).length();

        assertTrue(loader.kopirujZBundle());
        assertEquals(size, pdf.length());
        // The .ver file holds the bundle's UNKNOWN string as the copied version.
        assertEquals(ResourceBundle.getBundle("org/renvimex/startpage/Bundle").getString("UNKNOWN"),
                new String(Files.readAllBytes(ver.toPath()), StandardCharsets.UTF_8));
        // Same version and same size, so no copy is made.
        assertFalse(loader.kopirujZBundle());

        // Another version, an empty version or a different size each force a new copy.
        write(ver, "0.9");
        assertTrue(loader.kopirujZBundle());
        write(ver, "");
        assertTrue(loader.kopirujZBundle());
        write(pdf, "%PDF");
        assertTrue(loader.kopirujZBundle());
        assertEquals(size, pdf.length());
    }

    @Test
    public void aFailedCopyIsDeletedAndNotMarkedAsCopied() throws Exception {
        System.setProperty("user.home", home.getRoot().getPath());
        File ver = new File(home.getRoot(), "PD_getting_started.pdf.ver");
        // /dev/full fails every write, as a full disk does.
        Files.createSymbolicLink(new File(home.getRoot(), "PD_getting_started.pdf").toPath(), new File("/dev/full").toPath());
        // The write fails, so the call returns false and leaves no .ver file behind.
        assertFalse(loader.kopirujZBundle());
        assertFalse(ver.exists());
        // The failed target was removed, so the next call copies afresh and succeeds.
        assertTrue(loader.kopirujZBundle());
    }
}
