/*
 * Runs the photo slideshow against the local FlickrStandIn server. show() fills the main form and
 * presses Go. The tests then watch two things: the photo URLs the server receives, and the state
 * of FogoCanvas's private background thread, read by reflection. A photo counts as shown only when
 * it is the last one fetched and that thread is waiting inside BackgroundTask's own loop. The
 * thread waits with a timeout in a timed show and without one when waiting for a key.
 */
package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import flickr.FlickrStandIn;

public class SlideshowTest {

    private static final String REST = "http://www.flickr.com/services/rest/?method=";
    private static final String SUN_AND_SAND = "http://static.flickr.com/11/2001_a1f3c5_m.jpg";
    private static final String BEACH_AT_DUSK = "http://static.flickr.com/11/2002_b2e4d6_m.jpg";
    private static final String SUNNY_BEACH_DAY = "http://static.flickr.com/13/2006_f6a8b0_m.jpg";
    /**
     * These are indexes into choiceGroup1 that show() selects. Index 0 is the timed advance, whose
     * photos the timed test expects more than 4 s apart. Index 4 is the manual mode, where the
     * task waits untimed for keys.
     */
    private static final int FIVE_SECS = 0, MANUAL = 4;
    /** The left soft key of MicroEmulator's default device. */
    private static final int SOFT1 = -6;

    private FlickrStandIn flickr;
    private HelloMidlet midlet;
    private FogoCanvas canvas;

    @Before
    public void start() throws Exception {
        flickr = new FlickrStandIn();
        midlet = Phone.mainForm();
        canvas = midlet.get_fogoCanvas();
    }

    @After
    public void endShow() {
        // Pressing the soft key after each test ends any running show and returns to the main
        // form, which the next test's Phone.mainForm waits for.
        canvas.keyPressed(SOFT1);
    }

    private void show(String tag, int advance) {
        midlet.get_tagField().setString(tag);
        midlet.get_choiceGroup1().setSelectedIndex(advance, true);
        midlet.commandAction(midlet.get_goCommand(), midlet.get_helloForm());
    }

    private void press(int gameAction) {
        // Key codes depend on the device, so each game action is first mapped to this canvas's key
        // code.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    private List<String> photoRequests() {
        List<String> photos = new ArrayList<>();
        for (String request : flickr.requests) {
            // Only photo downloads end in _m.jpg; the REST calls are dropped, so the list keeps
            // the order in which photos were fetched.
            if (request.endsWith("_m.jpg")) {
                photos.add(request);
            }
        }
        return photos;
    }

    private Thread task() {
        try {
            Field bgTask = FogoCanvas.class.getDeclaredField("bgTask");
            bgTask.setAccessible(true);
            return (Thread) bgTask.get(canvas);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test as an assertion rather than as a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** The show's task waits in its own loop, for a key (WAITING) or for the next photo's time. */
    private boolean taskWaits(Thread.State state) {
        Thread task = task();
        for (StackTraceElement frame : task.getStackTrace()) {
            // Only frames of java.lang.Object, as from Object.wait, are skipped. The task passes
            // only if its topmost other frame lies in FogoCanvas.BackgroundTask, so a wait inside
            // Thread.sleep or in network code gives false.
            if (!frame.getClassName().equals("java.lang.Object")) {
                return task.getState() == state && frame.getClassName().equals(FogoCanvas.BackgroundTask.class.getName());
            }
        }
        // An empty stack, as for a thread that has already ended, gives false.
        return false;
    }

    /** Waits until the photo with this URL was the last one fetched and is drawn, then returns the time. */
    private long awaitShown(String photo, Thread.State state) throws Exception {
        Phone.await(() -> {
            List<String> photos = photoRequests();
            // Requiring the waiting task as well as the fetch makes sure the photo has been
            // decoded and drawn, not just requested.
            return !photos.isEmpty() && photo.equals(photos.get(photos.size() - 1)) && taskWaits(state);
        });
        assertTrue(canvas.currentPhoto != null && midlet.getDisplay().getCurrent() == canvas);
        // The time when the photo is seen lets the timed test measure the gap between steps.
        return System.currentTimeMillis();
    }

    @Test
    public void searchesByTwoTagsAndDrawsAPhotoCarryingBoth() throws Exception {
        show("sun beach", MANUAL);
        awaitShown(SUN_AND_SAND, Thread.State.WAITING);
        // With tag_mode=all, the two space-separated tags are sent as one comma-joined list and
        // must both match.
        assertEquals(REST + "flickr.photos.search&api_key=YOUR_API_KEY&tag_mode=all&tags=sun,beach", flickr.requests.get(0));
        press(Canvas.RIGHT);
        awaitShown(SUNNY_BEACH_DAY, Thread.State.WAITING);
    }

    @Test
    public void emptyTagShowsTheInterestingList() throws Exception {
        show("", MANUAL);
        awaitShown(SUN_AND_SAND, Thread.State.WAITING);
        // An empty tag switches from search to the interestingness list, asked for 50 photos.
        assertEquals(REST + "flickr.interestingness.getList&api_key=YOUR_API_KEY&per_page=50", flickr.requests.get(0));
    }

    @Test
    public void timedShowAdvancesAndFirePausesAndResumes() throws Exception {
        show("beach", FIVE_SECS);
        long first = awaitShown(SUN_AND_SAND, Thread.State.TIMED_WAITING);
        long second = awaitShown(BEACH_AT_DUSK, Thread.State.TIMED_WAITING);
        // A gap of over 4000 ms leaves room for polling and timer slack on a five-second step.
        assertTrue(second - first > 4000);

        press(Canvas.FIRE);
        Phone.await(() -> taskWaits(Thread.State.WAITING));
        // While paused, the task waits without a timeout and no third photo is fetched.
        assertEquals(2, photoRequests().size());
        press(Canvas.FIRE);
        long third = awaitShown(SUNNY_BEACH_DAY, Thread.State.TIMED_WAITING);
        // Resuming moves on at once, so the third photo arrives well within the usual interval.
        assertTrue(third - second < 4000);
    }

    @Test
    public void manualStepsForwardAndBackWrappingRound() throws Exception {
        show("beach", MANUAL);
        awaitShown(SUN_AND_SAND, Thread.State.WAITING);
        press(Canvas.RIGHT);
        awaitShown(BEACH_AT_DUSK, Thread.State.WAITING);
        press(Canvas.LEFT);
        awaitShown(SUN_AND_SAND, Thread.State.WAITING);
        // Stepping left from the first photo wraps round to the last one, and the next right step
        // wraps back to the first.
        press(Canvas.LEFT);
        awaitShown(SUNNY_BEACH_DAY, Thread.State.WAITING);
        press(Canvas.RIGHT);
        awaitShown(SUN_AND_SAND, Thread.State.WAITING);
    }

    @Test
    public void softKeyEndsTheShowAndShowPhotosStartsANewOne() throws Exception {
        show("beach", MANUAL);
        awaitShown(SUN_AND_SAND, Thread.State.WAITING);
        Thread first = task();
        canvas.keyPressed(SOFT1);
        // The soft key must both restore the main form and let the old task thread finish.
        Phone.await(() -> midlet.getDisplay().getCurrent() == midlet.get_helloForm() && !first.isAlive());

        show("city", MANUAL);
        // A second show with a new tag starts its own task and fetches a photo of that tag.
        awaitShown("http://static.flickr.com/12/2004_d4c6f8_m.jpg", Thread.State.WAITING);
    }

    @Test
    public void tagThatNoPhotoCarriesShowsNoPicturesFound() throws Exception {
        show("nothing", MANUAL);
        // Only the search request arrives, and the task ends without fetching any photo.
        Phone.await(() -> flickr.requests.size() == 1 && !task().isAlive());
        assertTrue(photoRequests().isEmpty());

        // The expected screen is black with white text centred horizontally, its top at
        // mid-height, and is compared with the canvas's own paint pixel by pixel.
        int width = canvas.getWidth(), height = canvas.getHeight();
        Image expected = Image.createImage(width, height);
        Graphics g = expected.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.drawString("No Pictures Found.", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        Image shown = Image.createImage(width, height);
        canvas.paint(shown.getGraphics());
        assertArrayEquals(pixels(expected), pixels(shown));
    }

    private static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void unreachableFlickrShowsNetworkUnavailable() throws Exception {
        Alert networkUnavailable = midlet.get_alert1();
        // A port that takes the connection into its backlog and resets it once the screen changes
        // that commandAction queued are done, as a slow network would
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The port stays set after this test; the next test's FlickrStandIn constructor sets
            // http.proxyPort again.
            System.setProperty("http.proxyPort", String.valueOf(dropping.getLocalPort()));
            show("beach", MANUAL);
            CountDownLatch shown = new CountDownLatch(1);
            midlet.getDisplay().callSerially(shown::countDown);
            assertTrue(shown.await(10, TimeUnit.SECONDS));
        }
        Phone.await(() -> midlet.getDisplay().getCurrent() == networkUnavailable && !task().isAlive());
        assertTrue(flickr.requests.isEmpty());
    }
}
