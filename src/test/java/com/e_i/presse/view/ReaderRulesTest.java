package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.e_i.presse.AppTestBase;
import com.e_i.presse.AppTestSupport;
import com.evdarix.foundation.CompleteArchive;
import com.evdarix.foundation.Foundation;
import com.evdarix.foundation.Product;
import com.evdarix.foundation.Release;
import com.evdarix.lib.pdfreader.articles.ArticleIndex;
import com.evdarix.lib.pdfreader.core.render.RenderManager;
import com.evdarix.lib.pdfreader.core.render.callback.RenderCallback;
import com.evdarix.lib.pdfreader.material.Material;
import com.evdarix.lib.pdfreader.material.Page2;
import com.evdarix.lib.pdfreader.pagebox.PageBox;
import com.evdarix.lib.pdfreader.util.plist.AssetLoader;
import com.evdarix.lib.pdfreader.xml.PlistException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

/** The rules of the Evdarix reader on an edition folder as the kiosk extracts it: manifest, material, page boxes, summary, PDF pages. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest extends AppTestBase {

    private File root;
    private Context context;

    @Before
    public void edition() throws Exception {
        context = RuntimeEnvironment.getApplication();
        root = Files.createTempDirectory("edition").toFile();
        write("manifest.xml", "<manifest><product href=\"ED\" readername=\"pdfreader\" readerversion=\"1\" type=\"pdf\" encrypted=\"0\" title=\"Le mag\" subtitle=\"11/12/2026\"/></manifest>");
        write("ED/material.xml", "<material><document><navigation direction=\"reverse\"/></document><data>"
                + "<page id=\"1\" label=\"1\" title=\"Une\" width=\"600\" height=\"800\" boxes=\"boxes1.plist\"><ldpage format=\"png\" src=\"p1.png\" encrypted=\"0\"/>"
                + "<hdpage format=\"pdf\" src=\"r.pdf#1\" encrypted=\"0\"/></page>"
                + "<page id=\"2\" label=\"2\" title=\"Sport\" width=\"600\" height=\"800\" boxes=\"\"><hdpage format=\"pdf\" src=\"doc.pdf#2\" encrypted=\"1\"/></page>"
                + "</data></material>");
        write("ED/boxes1.plist", "<plist><dict><key>MLPageWidth</key><real>600</real><key>MLPageHeight</key><integer>800</integer><key>MLPageBoxes</key><array>"
                + "<dict><key>MLBoxType</key><string>video-brightcove</string><key>MLBoxContentURL</key><string>6312</string><key>MLBoxAPIKey</key><string>cle</string>"
                + "<key>MLBoxRect</key><dict><key>MLBoxLeft</key><integer>150</integer><key>MLBoxTop</key><integer>200</integer>"
                + "<key>MLBoxWidth</key><integer>300</integer><key>MLBoxHeight</key><integer>400</integer></dict></dict>"
                + "<dict><key>MLBoxContentURL</key><string>sans type</string></dict></array></dict></plist>");
        write("ED/summary/summary.plist", "<plist><dict><key>sections</key><dict><key>toc</key><dict><key>items</key><array>"
                + "<dict><key>collection</key><string>articles</string><key>name</key><string>a1</string></dict>"
                + "<dict><key>collection</key><string>ads</string><key>name</key><string>pub</string></dict></array></dict></dict>"
                + "<key>articles</key><dict><key>a1</key><dict><key>href</key><string>a1.html</string><key>pages</key><array><integer>2</integer></array>"
                + "<key>rubric</key><string>Football</string><key>title</key><string>Victoire à Picot</string></dict></dict></dict></plist>");
    }

    private void write(String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private Product product() {
        return new Release(Foundation.createContext(context), root.getPath()).getManifest().getProducts()[0];
    }

    @Test
    public void editionFolderIsReadIntoProductPagesBoxesAndArticles() throws Exception {
        Product product = product();
        assertEquals("Le mag", product.getTitle());
        assertFalse(product.isEncrypted());
        assertEquals(new File(root, "ED").getPath(), product.getUri().getPath());

        // a reversed navigation lists the pages from the last, renumbered
        Material material = new Material(product);
        assertTrue(material.isReversed());
        Page2[] pages = material.getPages();
        assertEquals(2, pages.length);
        assertEquals("2", pages[0].getTitle());
        assertEquals(0, pages[0].getIndex());
        assertEquals(1, pages[1].getIndex());
        // the high-definition page names a PDF and its page; the encrypted flag follows
        assertEquals("doc.pdf", pages[0].getReference());
        assertEquals(2, pages[0].getPage());
        assertTrue(pages[0].getFlag());
        assertEquals("r.pdf", pages[1].getReference());
        assertEquals(1, pages[1].getPage());
        assertFalse(pages[1].getFlag());

        // boxes: those without a type are left out; the rectangle is kept relative to the page's size
        PageBox[] boxes = pages[1].getController().getBoxArray();
        assertEquals(1, boxes.length);
        assertEquals(new RectF(0.25f, 0.25f, 0.75f, 0.75f), boxes[0].getBoxRect());
        assertEquals("cle", boxes[0].getApiKey());
        List<String> video = List.of("video-brightcove");
        assertEquals(1, pages[1].getController().findBoxesOfTypes(0.5f, 0.5f, video).size());
        assertTrue(pages[1].getController().findBoxesOfTypes(0.1f, 0.5f, video).isEmpty());
        assertTrue(pages[1].getController().findBoxesOfTypes(0.5f, 0.5f, List.of("link")).isEmpty());
        assertEquals(0, pages[0].getController().getBoxArray().length);

        // the summary keeps the articles of its table of contents, by their first page
        assertTrue(ArticleIndex.hasSummary(product));
        ArticleIndex summary = new ArticleIndex(product);
        assertEquals(1, summary.getArticles().length);
        assertEquals(1, summary.getArticlesForPage(2).length);
        assertEquals("Victoire à Picot", summary.getArticlesForPage(2)[0].getTitle());
        assertEquals(0, summary.getArticlesForPage(1).length);
        assertEquals(new File(root, "ED/summary/a1.html").getPath(), summary.getArticles()[0].getUri().getPath());

        // a table of contents that opens on an article without pages is read, that article in no page
        write("ED/summary/summary.plist", "<plist><dict><key>sections</key><dict><key>toc</key><dict><key>items</key><array>"
                + "<dict><key>collection</key><string>articles</string><key>name</key><string>a0</string></dict>"
                + "<dict><key>collection</key><string>articles</string><key>name</key><string>a1</string></dict></array></dict></dict>"
                + "<key>articles</key><dict><key>a0</key><dict><key>href</key><string>a0.html</string><key>pages</key><array/><key>title</key><string>Éditorial</string></dict>"
                + "<key>a1</key><dict><key>href</key><string>a1.html</string><key>pages</key><array><integer>2</integer></array>"
                + "<key>rubric</key><string>Football</string><key>title</key><string>Victoire à Picot</string></dict></dict></dict></plist>");
        summary = new ArticleIndex(product);
        assertEquals(2, summary.getArticles().length);
        assertEquals(1, summary.getArticlesForPage(2).length);
    }

    /** The kiosk's download unpacks an edition archive whole, an empty file in it included. */
    @Test
    public void editionArchiveWithAnEmptyFileUnpacksWhole() throws Exception {
        write("ED/summary/a1.html", "");
        File archive = new File(root.getParentFile(), root.getName() + ".tar.gz");
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(archive)));
             java.util.stream.Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
            // folders before their files, as the kiosk's archives hold them
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.skip(1)::iterator) {
                tar.putArchiveEntry(new TarArchiveEntry(file.toFile(), root.toPath().relativize(file).toString()));
                if (Files.isRegularFile(file)) Files.copy(file, tar);
                tar.closeArchiveEntry();
            }
        }
        File folder = Files.createTempDirectory("unpacked").toFile();
        Future<Release> unpacking = Executors.newSingleThreadExecutor().submit(() -> new CompleteArchive(Foundation.createContext(context), archive).unpackTo(folder));
        assertEquals("Le mag", unpacking.get(10, TimeUnit.SECONDS).getManifest().getProducts()[0].getTitle());
        assertEquals(0, new File(folder, "ED/summary/a1.html").length());
        assertTrue(new File(folder, "ED/material.xml").length() > 0);
    }

    @Test
    public void propertyListsGiveTypedValuesAndRefuseOtherRoots() throws Exception {
        write("types.plist", "<plist><dict><key>n</key><integer>7</integer><key>big</key><integer>5000000000</integer><key>r</key><real>1.5</real>"
                + "<key>t</key><true/><key>d</key><date>2026-12-11T08:00:00Z</date><key>a</key><array><string>x</string></array></dict></plist>");
        Map<String, Object> values = AssetLoader.read(new File(root, "types.plist").getPath());
        assertEquals(7, values.get("n"));
        assertEquals(5000000000L, values.get("big"));
        assertEquals(1.5, values.get("r"));
        assertEquals(Boolean.TRUE, values.get("t"));
        assertEquals(1796976000000L, ((java.util.Date) values.get("d")).getTime());
        assertEquals(List.of("x"), values.get("a"));

        for (String wrong : new String[]{"<dict></dict>", "<plist><array/></plist>", "<plist><dict><key>k</key></dict></plist>", "<plist><dict><key>n</key><integer>x</integer></dict></plist>"}) {
            write("wrong.plist", wrong);
            try {
                AssetLoader.read(new File(root, "wrong.plist").getPath());
                fail(wrong);
            } catch (PlistException expected) {
                // refused
            }
        }
    }

    @Test
    public void pagePatchIsRenderedFromThePdfIntoTheBitmap() throws Exception {
        // a 200 x 300 pt page, black on its top left quarter
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 300));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.addRect(0, 150, 100, 150);
                content.fill();
            }
            document.save(new File(root, "ED/r.pdf"));
        }
        Page2 page = new Material(product()).getPages()[1];
        Bitmap bitmap = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
        AtomicReference<Bitmap> rendered = new AtomicReference<>();
        RenderManager.get(context).render(page, 100, 150, 0, 0, bitmap, new RenderCallback() {
            @Override
            public void onStart(Bitmap b) {
            }

            @Override
            public void onRendered(Bitmap b) {
                rendered.set(b);
            }
        });
        assertTrue(AppTestSupport.idleUntil(() -> rendered.get() != null, 10000));
        assertEquals(Color.BLACK, bitmap.getPixel(20, 20) | 0xff000000);
        assertEquals(Color.WHITE, bitmap.getPixel(80, 120) | 0xff000000);
    }
}
