/*
 * Tests the package patch command-line tool. It builds a package zip holding inner zips, runs
 * App.main on it, and checks that the package is rewritten in place. In the rewritten inner zips,
 * backslashes in entry names become forward slashes, while entry contents and an already
 * well-formed inner zip stay unchanged. It also checks the usage error for a wrong argument count.
 */
package com.galdalor.cxp.importpackagepatch;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zeroturnaround.zip.ZipUtil;

class AppTest {

    @TempDir
    File tmp;

    @Test
    void patchesInnerZipsInPlace() throws IOException {
        // broken.zip gets an entry named with a backslash, and fine.zip uses forward slashes only.
        File pkg = new File(tmp, "package.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pkg))) {
            out.putNextEntry(new ZipEntry("broken.zip"));
            out.write(zip("content\\a.xml", "meta.xml"));
            out.putNextEntry(new ZipEntry("fine.zip"));
            out.write(zip("content/b.xml"));
        }

        // The tool takes exactly one argument, the package path.
        App.main(new String[] {pkg.getPath()});

        assertThat(pkg).isFile();
        // Only the separator in a name changes, so meta.xml, which has none, keeps its name.
        assertThat(entries(ZipUtil.unpackEntry(pkg, "broken.zip"))).containsExactlyInAnyOrder("content/a.xml", "meta.xml");
        assertThat(entries(ZipUtil.unpackEntry(pkg, "fine.zip"))).containsExactly("content/b.xml");
        // Each entry's bytes are its original name, so content that still holds a backslash shows
        // that only the name was rewritten.
        assertThat(new String(ZipUtil.unpackEntry(new ByteArrayInputStream(ZipUtil.unpackEntry(pkg, "broken.zip")),
                "content/a.xml"), StandardCharsets.UTF_8)).isEqualTo("content\\a.xml");
    }

    @Test
    void refusesWrongUsage() {
        // Both zero and two arguments fail with a message naming the usage.
        assertThatThrownBy(() -> App.main(new String[0])).hasMessageContaining("Usage");
        assertThatThrownBy(() -> App.main(new String[] {"a.zip", "b.zip"})).hasMessageContaining("Usage");
    }

    /**
     * Builds an in-memory zip whose entries each hold their own name as UTF-8 text, so a test can
     * tell from the content which entry it came from.
     */
    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                write(out, name);
            }
        }
        return bytes.toByteArray();
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lists the names of file entries and skips directory entries, so the assertions compare files
     * only.
     */
    private static List<String> entries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (!e.isDirectory()) {
                    names.add(e.getName());
                }
            }
        }
        return names;
    }
}
