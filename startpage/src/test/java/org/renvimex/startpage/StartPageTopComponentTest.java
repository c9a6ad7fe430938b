/*
 * Tests the start page top component by reading its private fields through reflection and calling
 * it as the window system does. A local HTTP server, reached through the JVM proxy properties,
 * answers the page's request for the what's-new text with the static answer and releases a permit
 * after each answer, so tests can wait for it. Each test opens a fresh page with startup on in a
 * 400×300 window, and that page is closed after the test. The slide tests expect a show of three
 * slides.
 */
package org.renvimex.startpage;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.NbBundle;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.data;

/*
 * Drives the start page as the window system does: open(), its buttons, key and mouse
 * listeners and requestActive(). Needs a display (xvfb-run where there is none).
 */
public class StartPageTopComponentTest {

    /** The answer of the download server: the text, or null for a failing answer. */
    private static volatile String answer = "";
    /**
     * Counts answers of the download server: each request releases one permit, so a test can wait
     * until the page has fetched its text.
     */
    private static final Semaphore served = new Semaphore(0);
    /**
     * The page under test: open() sets it, and close() closes it after each test.
     */
    private StartPageTopComponent tc;

    /**
     * A top component of its own class, so the activation test can tell a project editor, which
     * the page must close, from a plain top component, which it must leave open.
     */
    public static class svgpropTopComponent extends TopComponent {
    }

    @BeforeClass
    public static void startDownloadServer() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/downloads/WhatsNew7.txt", exchange -> {
            // A null answer gives an empty body with status 500, and an empty answer gives status
            // 200 with no body.
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the server that no body follows; 0 would instead mean a chunked
            // body of unknown length.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Released only after the exchange is closed, so a waiting test knows the page has the
            // whole answer.
            served.release();
        });
        server.start();
        // Plain HTTP requests of the JVM go to this proxy address, so the page's download reaches
        // this server whatever host its URL names, and the path of the proxy-form request still
        // matches the context.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void close() {
        // Null when a test never opened a page, as in the settings test.
        if (tc != null) {
            tc.close();
        }
    }

    /** Opens a new start page with "show on startup" on, in a window too small to scale slides. */
    private void open() throws Exception {
        // Saved before the page is built and opened, so the page finds startup on and keeps itself
        // open.
        data.saveStartup(true);
        tc = new StartPageTopComponent();
        SwingUtilities.invokeAndWait(tc::open);
        resize(400, 300);
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        // getDeclaredField finds only fields declared in StartPageTopComponent itself, and
        // setAccessible lifts the private check.
        Field f = StartPageTopComponent.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(tc);
    }

    private void assertPage(int page) throws Exception {
        // The label reads current/total, so the second of three slides shows 2/3.
        assertEquals(page + "/3", ((JLabel) field("jLabelPage")).getText());
        String slide = ((ImageIcon) ((JLabel) field("jLabelShow")).getIcon()).getDescription();
        // The icon's description ends with the slide's resource name, with its number padded to
        // three digits: page 2 gives Slide.002.png.
        assertTrue(slide, slide.endsWith(String.format("Slide.%03d.png", page)));
    }

    /** Presses a key on the navigation button that can have the focus: a disabled one hears nothing. */
    private void key(int code) throws Exception {
        JButton right = field("jButtonRight");
        // On the last slide the right button is disabled, so the key goes to the left one.
        JButton button = right.isEnabled() ? right : field("jButtonLeft");
        // Dispatched directly, so the button's key listeners hear it without real focus.
        button.dispatchEvent(new KeyEvent(button, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    private void mouse(Component c, int id) {
        // Sent straight to the component's listeners, without changing the slider's value, which
        // the tests set themselves.
        c.dispatchEvent(new MouseEvent(c, id, 0, 0, -1, -1, 1, false));
    }

    /** Resizes the page's window and waits for the resize debounce threads to finish. */
    private void resize(int width, int height) throws Exception {
        Window window = SwingUtilities.getWindowAncestor(tc);
        // The size and layout change on the event thread, which fires the resize events that the
        // page debounces.
        SwingUtilities.invokeAndWait(() -> {
            window.setSize(width, height);
            window.validate();
        });
        // Repeats until refreshThread stops changing: each pass drains queued events, then joins
        // the current debounce thread, because that work can start another thread.
        for (Thread last = null;; ) {
            SwingUtilities.invokeAndWait(() -> { });
            Thread refresh = field("refreshThread");
            // The same thread as the last pass means nothing new started; a null field on the
            // first pass also ends the wait.
            if (refresh == last) {
                break;
            }
            refresh.join();
            last = refresh;
        }
    }

    @Test
    public void opensOnTheFirstOfAllSlides() throws Exception {
        open();
        assertPage(1);
        JSlider slider = field("jSliderPage");
        // The slider runs from 1 to 3, one step per slide.
        assertEquals(1, slider.getMinimum());
        assertEquals(3, slider.getMaximum());
    }

    @Test
    public void buttonsPageAndStopAtTheEnds() throws Exception {
        open();
        JButton left = field("jButtonLeft");
        JButton right = field("jButtonRight");
        assertFalse(left.isEnabled());
        right.doClick();
        assertPage(2);
        assertTrue(left.isEnabled() && right.isEnabled());
        right.doClick();
        assertPage(3);
        assertFalse(right.isEnabled());
        left.doClick();
        assertPage(2);
    }

    @Test
    public void keysPageJumpAndClampAtTheEnds() throws Exception {
        open();
        // Left on the first slide stays there: keys clamp at the ends rather than wrap.
        key(KeyEvent.VK_LEFT);
        assertPage(1);
        // Up moves forward like Right, and Down moves back like Left.
        key(KeyEvent.VK_UP);
        assertPage(2);
        key(KeyEvent.VK_END);
        assertPage(3);
        key(KeyEvent.VK_RIGHT);
        assertPage(3);
        key(KeyEvent.VK_DOWN);
        assertPage(2);
        key(KeyEvent.VK_HOME);
        assertPage(1);
        // Page Up goes to the last slide like End, and Page Down goes to the first like Home.
        key(KeyEvent.VK_PAGE_UP);
        assertPage(3);
        key(KeyEvent.VK_PAGE_DOWN);
        assertPage(1);
    }

    @Test
    public void sliderDragMovesTheLabelAndReleaseTheSlide() throws Exception {
        open();
        JSlider slider = field("jSliderPage");
        JLabel page = field("jLabelPage");
        slider.setValue(2);
        // A drag without a press first leaves the label unchanged.
        mouse(slider, MouseEvent.MOUSE_DRAGGED);
        assertEquals("1/3", page.getText());
        mouse(slider, MouseEvent.MOUSE_PRESSED);
        slider.setValue(3);
        mouse(slider, MouseEvent.MOUSE_DRAGGED);
        assertEquals("3/3", page.getText());
        // During a drag only the label follows the slider, and the shown slide stays the first.
        assertTrue(((ImageIcon) ((JLabel) field("jLabelShow")).getIcon()).getDescription().endsWith("Slide.001.png"));
        // Release loads the slide at the slider's value.
        mouse(slider, MouseEvent.MOUSE_RELEASED);
        assertPage(3);
    }

    @Test
    public void slideFitsALargeWindowAndScrollsInASmallOne() throws Exception {
        open();
        JScrollPane pane = field("jScrollPaneShow");
        JLabel show = field("jLabelShow");
        boolean[] offEventThread = {false};
        // Records whether any icon change happens off the event thread.
        show.addPropertyChangeListener("icon", e -> offEventThread[0] |= !SwingUtilities.isEventDispatchThread());
        // At 1000×800 the slide is scaled to fit the viewport, and the horizontal bar is turned
        // off.
        resize(1000, 800);
        assertEquals(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, pane.getHorizontalScrollBarPolicy());
        assertTrue(show.getIcon().getIconWidth() <= pane.getWidth() && show.getIcon().getIconHeight() <= pane.getHeight());
        // Below the full slide width of 1024, which shows the slide was scaled.
        assertTrue(show.getIcon().getIconWidth() < 1024);
        // A resize within the window, as a splitter makes, rescales the slide through the resize
        // debounce thread, which must leave the slide to the event thread.
        SwingUtilities.invokeAndWait(() -> {
            // Changes only the page, not its window.
            tc.setSize(tc.getWidth() - 100, tc.getHeight());
            tc.validate();
        });
        resize(1000, 800);
        // Too small to fit, so the slide returns to its full 1024 width and scrolls horizontally
        // as needed.
        resize(500, 330);
        assertEquals(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED, pane.getHorizontalScrollBarPolicy());
        assertEquals(1024, show.getIcon().getIconWidth());
        assertFalse(offEventThread[0]);
    }

    @Test
    public void startupTogglesMirrorEachOtherAndAreKept() throws Exception {
        open();
        JToggleButton startPage = field("jToggleButtonStartup");
        JToggleButton whatsNew = field("jToggleButtonStartupWhatsNew");
        // Both toggles start selected from the saved true.
        assertTrue(startPage.isSelected() && whatsNew.isSelected());
        // A click on either toggle sets the other one and the saved preference.
        startPage.doClick();
        assertFalse(whatsNew.isSelected());
        assertFalse(data.loadStartup());
        whatsNew.doClick();
        assertTrue(startPage.isSelected());
        assertTrue(data.loadStartup());
    }

    @Test
    public void closesItselfOnItsFirstOpenWhenStartupIsOffAndOpensAgain() throws Exception {
        open();
        // The window system marks the page opened before it calls componentOpened, the tests'
        // window manager only after: so the first open is replayed on the opened page.
        Field first = StartPageTopComponent.class.getDeclaredField("first");
        first.setAccessible(true);
        first.set(tc, true);
        // With startup now off, the replayed first open closes the page.
        data.saveStartup(false);
        SwingUtilities.invokeAndWait(tc::componentOpened);
        assertFalse(tc.isOpened());
        assertFalse(((JToggleButton) field("jToggleButtonStartup")).isSelected());
        // A later open is not a first one, so the page stays open even with startup off.
        SwingUtilities.invokeAndWait(tc::open);
        assertTrue(tc.isOpened());
    }

    @Test
    public void whatsNewShowsTheDownloadedText() throws Exception {
        answer = "News of version 7";
        open();
        JTextPane text = field("jTextPaneWhatsNew");
        // Polls up to 100 times at 50 ms, about 5 s, because the download arrives asynchronously.
        for (int i = 0; i < 100 && !answer.equals(text.getText()); i++) {
            Thread.sleep(50);
        }
        assertEquals(answer, text.getText());
    }

    @Test
    public void whatsNewKeepsTheBundleTextWhenTheDownloadIsEmptyOrFails() throws Exception {
        // An empty body and a status of 500 must both leave the bundle text in place.
        for (String a : new String[] {"", null}) {
            answer = a;
            // Drops permits left from earlier pages, so the acquire waits for this page's request.
            served.drainPermits();
            open();
            assertTrue(served.tryAcquire(10, TimeUnit.SECONDS));
            // Gives the page time to handle the answer after the server's release before the text
            // is compared.
            Thread.sleep(300);
            assertEquals(NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jTextPaneWhatsNew.text"),
                    ((JTextPane) field("jTextPaneWhatsNew")).getText());
            // Closed inside the loop, because open() replaces tc and @After closes only the last
            // page.
            tc.close();
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    public void activatingClosesOnlyTheProjectEditors() throws Exception {
        // Creates an editor mode in the current workspace to dock both components into.
        Mode mode = WindowManager.getDefault().getCurrentWorkspace().createMode("editor", "editor", null);
        TopComponent editor = new svgpropTopComponent();
        TopComponent other = new TopComponent();
        for (TopComponent c : new TopComponent[] {editor, other}) {
            mode.dockInto(c);
            SwingUtilities.invokeAndWait(c::open);
        }
        // Non-null lists, so the test can see activation clear them.
        ProjectData.VariablesTopComponentFiles = new ArrayList<>();
        ProjectData.VariablesTablesTopComponentFiles = new ArrayList<>();
        open();
        SwingUtilities.invokeAndWait(tc::requestActive);
        assertFalse(editor.isOpened());
        assertTrue(other.isOpened());
        assertNull(ProjectData.VariablesTopComponentFiles);
        assertNull(ProjectData.VariablesTablesTopComponentFiles);
        // Closed here, because @After closes only the page.
        other.close();
    }

    @Test
    public void writesItsSettingsVersion() {
        Properties p = new Properties();
        new StartPageTopComponent().writeProperties(p);
        // writeProperties stores version 1.0 even on a page that was never opened.
        assertEquals("1.0", p.getProperty("version"));
    }
}
