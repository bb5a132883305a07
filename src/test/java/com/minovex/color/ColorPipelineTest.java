package com.minovex.color;

import static com.minovex.StartTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.minovex.App;
import com.minovex.business.CdnConfig;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.ColorPageLauncher;
import com.minovex.business.color.draw.ColorProgressRecovery;
import com.minovex.business.color.draw.FtfohTracker;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.common.util.LostColorStepStore;
import com.minovex.data.LocalDataModel;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.stubserver.ContentServer;
import com.tapgames.coloringtap.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The colouring pipeline as the app runs it: ColorPageLauncher opens a picture (download from the
 * content server or the bundled package), ColorDrawActivity loads it into FillColorImageView /
 * FillMachine, and a thumbnail of a partly coloured work is rendered.
 * Each test uses its own picture (app files outlive a test). All are the "tiles" design (make_pictures.py): 6 x 6 squares of 32 px in a 192 px
 * region map, area id r*6+c+1, colour block (r+c)%3.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPipelineTest {

    private static final int[] TILE_COLOURS = {0xFFF2C14E, 0xFFF78154, 0xFF4D9078};
    private static final int REGION_SIZE = 192;

    @BeforeClass
    public static void startServer() throws Throwable {
        ContentServer.start();
        ContentServer.applySystemProperties();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Before
    public void setUp() {
        App.getInstance().markShown();
        // The repository reads the content URL once per process; an earlier test class in this
        // JVM may have run the server on another port.
        ColorImageRepo.baseUrl = CdnConfig.getFirstUrl();
        // The first-fill help swallows the first gesture on the picture; it is closed here.
        FtfohTracker.closeFtfoh();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        ShadowStatFs.registerStats(files, 100000, 50000, 50000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(""), 100000, 50000, 50000);
        // Works and downloads outlive a test (the files root is fixed per process and the backup
        // copies go to the working directory while no obb dir exists): start from none.
        for (String id : new String[]{"p04", "p10"}) {
            ColorWorkStore.deleteWorkData(id);
            LocalDataModel.INSTANCE.deleteById(id);
        }
    }

    @Test
    public void serverPictureIsDownloadedIntoItsFolderAndOpensInTheEngine() throws Exception {
        assertFalse(ColorCachePaths.regionFile("p04").exists());
        ColorDrawActivity act = open("p04").get();
        FillColorImageView view = act.findViewById(R.id.fillColorImageView);

        // The zip was opened with its password: the region map and the line art are in the folder.
        File region = ColorCachePaths.regionFile("p04");
        File lineArt = ColorCachePaths.originFile("p04");
        assertEquals(ColorCachePaths.cacheDirInternal("p04"), region.getParentFile());
        Bitmap map = BitmapFactory.decodeFile(region.getAbsolutePath());
        assertEquals(REGION_SIZE, map.getWidth());
        assertEquals(8, map.getPixel(centreX(8), centreY(8)) & 0xffffff);
        assertTrue(Arrays.equals(Files.readAllBytes(serverFile("tiles.png").toPath()),
                Files.readAllBytes(lineArt.toPath())));

        assertEquals(36, view.getTotalStepCnt());
        assertEquals(0, view.getFinishStepCnt());
        assertEquals(3, view.getBlockCount());
        assertEquals(Integer.valueOf(0), view.getSelectedBlockNo());
    }

    /**
     * An autosave that skips the thumbnail marks it lost; the recovery job renders it with
     * ThumbDrawer from the region map, the line art and the executed fills.
     */
    @Test
    public void recoveryRendersThumbnailOfPartlyColouredPicture() throws Exception {
        ColorDrawActivity act = open("p10").get();
        FillColorImageView view = act.findViewById(R.id.fillColorImageView);
        tap(view, 1);
        ColorWorkStore.saveWorkProgress("p10", 1, 1, view, null, true, 2.7f, null);
        assertTrue(LostColorStepStore.getInstance().getAllKeys().contains("p10"));
        assertFalse(ColorCachePaths.thumbFile("p10").exists());

        new ColorProgressRecovery().run();

        Bitmap thumb = BitmapFactory.decodeFile(ColorCachePaths.thumbFile("p10").getAbsolutePath());
        assertNotNull("no thumbnail rendered", thumb);
        assertEquals(TILE_COLOURS[0], thumbPixel(thumb, 1));
        for (int area : new int[]{2, 4, 36}) {
            assertEquals("area " + area, 0xFFFFFFFF, thumbPixel(thumb, area));
        }
        // outline of the line art on top
        int line = thumb.getPixel(thumb.getWidth() / 2, 3);
        assertTrue(((line >> 16) & 0xff) < 120);
        assertFalse(LostColorStepStore.getInstance().getAllKeys().contains("p10"));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a picture the way the library does: ColorPageLauncher, then the colouring screen. */
    private static ActivityController<ColorDrawActivity> open(String id) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ColorPageLauncher.getInstance().open(host, id,
                (reward, processed) -> ColorDrawActivity.start(host, id, "animal"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("launcher opened nothing", intent);
        ActivityController<ColorDrawActivity> c = Robolectric.buildActivity(ColorDrawActivity.class, intent).setup();
        FillColorImageView view = c.get().findViewById(R.id.fillColorImageView);
        assertTrue(idleUntil(() -> view.isReady() && view.getSelectedBlockNo() != null, 30000));
        return c;
    }

    /** A finger tap on the centre of a tiles area, through the view's touch handling. */
    private static void tap(FillColorImageView view, int area) throws Exception {
        float[] factor = view.getSource2regionFactor();
        PointF origin = view.viewToSourceCoord(0, 0);
        float scale = view.getScale();
        float vx = (centreX(area) / factor[0] - origin.x) * scale;
        float vy = (centreY(area) / factor[1] - origin.y) * scale;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
        assertTrue(idleUntil(() -> view.getMachine().isIdle() && view.getCurrentQueenSize() == 0, 10000));
        idle(200);
    }

    private static int thumbPixel(Bitmap b, int area) {
        return b.getPixel(centreX(area) * b.getWidth() / REGION_SIZE, centreY(area) * b.getHeight() / REGION_SIZE);
    }

    private static int centreX(int area) {
        return 16 + 32 * ((area - 1) % 6);
    }

    private static int centreY(int area) {
        return 16 + 32 * ((area - 1) / 6);
    }

    private static File serverFile(String name) {
        return new File(System.getProperty("user.dir"), "stubs/server-data/files/" + name);
    }

    private static void idle(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

}
