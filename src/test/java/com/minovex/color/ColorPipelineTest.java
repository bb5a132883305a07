package com.minovex.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import com.minovex.business.color.draw.replay.ColorViewMediator;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.core.task.ColorTask;
import com.minovex.common.util.LostColorStepStore;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.MyWorkEntity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The colouring pipeline as the app runs it: ColorPageLauncher opens a picture (download from the
 * content server or the bundled package), ColorDrawActivity loads it into FillColorImageView /
 * FillMachine, taps fill areas, the work is saved and loaded again, and a thumbnail is rendered.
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
        openJavaIo();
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
        for (String id : new String[]{"p01", "p04", "p07", "p10"}) {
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
     * Tap rules: an area of the selected colour fills, an area of another colour is refused as a
     * wrong tap, a filled area is not filled again; every tap releases the palette lock. Filling
     * every area completes the picture.
     */
    @Test
    public void tapsFillTheSelectedColourRefuseOthersAndCompleteThePicture() throws Exception {
        ColorDrawActivity act = open("p01").get();
        FillColorImageView view = act.findViewById(R.id.fillColorImageView);
        ColorViewMediator mediator = field(act, "fillController");
        tap(view, 1);
        assertEquals(1, view.getFinishStepCnt());
        assertEquals(TILE_COLOURS[0], editedPixel(view, 1));
        assertFalse(mediator.isTouchLocked());

        int before = editedPixel(view, 2);
        tap(view, 2); // block 1 while block 0 is selected
        assertEquals(1, view.getFinishStepCnt());
        assertEquals(before, editedPixel(view, 2));
        assertFalse("wrong tap left the palette locked", mediator.isTouchLocked());

        tap(view, 1); // already filled
        assertEquals(1, view.getFinishStepCnt());
        assertEquals(1, view.getExecutedTask().size());
        assertFalse("tap on a filled area left the palette locked", mediator.isTouchLocked());

        // Fill the rest; a finished colour selects the next one by itself.
        for (int guard = 0; guard < 40 && view.getSelectedBlockNo() != null; guard++) {
            int block = view.getSelectedBlockNo();
            for (int area = 1; area <= 36; area++) {
                if (blockOf(area) == block && !filled(view, area)) {
                    tap(view, area);
                    break;
                }
            }
        }
        assertEquals(36, view.getFinishStepCnt());
        assertEquals(view.getBlockCount(), view.getFillCompleteBlocks().length);
        for (int area = 1; area <= 36; area++) {
            assertEquals("area " + area, TILE_COLOURS[blockOf(area)], editedPixel(view, area));
        }
        // Completion saves the work as finished (mode 2).
        waitFor(() -> !LocalDataModel.INSTANCE.getById("p01").isEmpty()
                && LocalDataModel.INSTANCE.getById("p01").get(0).getState() == 2, 20000);
        assertTrue(ColorCachePaths.infoFile("p01").exists());
    }

    @Test
    public void backSavesProgressAndReopeningRestoresIt() throws Exception {
        ActivityController<ColorDrawActivity> first = open("p07");
        ColorDrawActivity act = first.get();
        FillColorImageView view = act.findViewById(R.id.fillColorImageView);
        tap(view, 1);
        tap(view, 4);

        // The first Back asks whether to leave (exit confirmation); Leave saves and closes.
        act.onBackPressed();
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_leave).performClick();
        waitFor(act::isFinishing, 20000);
        assertEquals(15, shadowOf(act).getResultCode()); // partly coloured

        List<ColorTask> saved = ColorWorkStore.loadBlocks("p07");
        assertEquals(2, saved.size());
        Bitmap thumb = BitmapFactory.decodeFile(ColorCachePaths.thumbFile("p07").getAbsolutePath());
        assertNotNull(thumb);
        assertEquals(TILE_COLOURS[0], thumbPixel(thumb, 1));
        assertEquals(0xFFFFFFFF, thumbPixel(thumb, 2));
        List<MyWorkEntity> rows = LocalDataModel.INSTANCE.getById("p07");
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getState());
        first.pause().stop().destroy();

        FillColorImageView again = open("p07").get().findViewById(R.id.fillColorImageView);
        assertEquals(2, again.getFinishStepCnt());
        assertEquals(TILE_COLOURS[0], editedPixel(again, 1));
        assertEquals(TILE_COLOURS[0], editedPixel(again, 4));
        assertNotEquals(TILE_COLOURS[0], editedPixel(again, 7));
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
        waitFor(() -> view.isReady() && view.getSelectedBlockNo() != null, 30000);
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
        waitFor(() -> view.getMachine().isIdle() && view.getCurrentQueenSize() == 0, 10000);
        idle(200);
    }

    private static boolean filled(FillColorImageView view, int area) {
        for (ColorTask task : view.getExecutedTask()) {
            if ((task.areaId & 0xffffff) == area) {
                return true;
            }
        }
        return false;
    }

    private static int editedPixel(FillColorImageView view, int area) {
        Bitmap b = view.getEditedBitmap();
        return b.getPixel(centreX(area) * b.getWidth() / REGION_SIZE, centreY(area) * b.getHeight() / REGION_SIZE);
    }

    private static int thumbPixel(Bitmap b, int area) {
        return b.getPixel(centreX(area) * b.getWidth() / REGION_SIZE, centreY(area) * b.getHeight() / REGION_SIZE);
    }

    private static int blockOf(int area) {
        return ((area - 1) / 6 + (area - 1) % 6) % 3;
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

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static void idle(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Robolectric's FileDescriptor interceptor (BitmapFactory.decodeFile closes its stream
     * through it) reflects on java.io.FileDescriptor; on JDK 17 that needs java.io opened, which
     * the surefire argLine does not do (--add-opens=java.base/java.io=ALL-UNNAMED).
     */
    static void openJavaIo() throws Throwable {
        Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        uf.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) uf.get(null);
        Field lf = java.lang.invoke.MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
        java.lang.invoke.MethodHandles.Lookup lookup = (java.lang.invoke.MethodHandles.Lookup)
                unsafe.getObject(unsafe.staticFieldBase(lf), unsafe.staticFieldOffset(lf));
        lookup.findVirtual(Module.class, "implAddOpensToAllUnnamed",
                java.lang.invoke.MethodType.methodType(void.class, String.class))
                .invoke(Object.class.getModule(), "java.io");
    }
}
