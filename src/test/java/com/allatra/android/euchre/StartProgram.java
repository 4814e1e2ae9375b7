/*
 * Creates the game service, registers its binder as the answer to a bind for that service, and
 * then sets up EuchreActivity under Robolectric. The test renders the settled decor view into a
 * PNG. The registration comes before setup, so any bind the activity makes during its create,
 * start and resume already gets this service's binder. OnlineTest also reuses the static start
 * helper.
 */
package com.allatra.android.euchre;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program with Robolectric as its host (README): does Android's part for the game
 * service, starts EuchreActivity, accepts the licence agreement, lets it settle and writes target/euchre.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    /** Binds the game service as Android would, starts EuchreActivity and, with accept, accepts the licence. */
    public static ActivityController<EuchreActivity> start(boolean accept) {
        Application app = RuntimeEnvironment.getApplication();
        EuchreGameService service = Robolectric.buildService(EuchreGameService.class).create().get();
        // Registering under the service's own ComponentName means a bindService call for
        // EuchreGameService receives the binder returned by onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EuchreGameService.class),
                service.onBind(new Intent()));
        ActivityController<EuchreActivity> c = Robolectric.buildActivity(EuchreActivity.class).setup();
        // The most recent alert is taken to be the licence prompt shown during setup, and clicking
        // its positive button accepts it.
        if (accept)
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks queued by setup and by the click before the controller is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void start() throws Exception {
        EuchreActivity activity = start(true).get();
        // The two seconds of looper time let delayed main-thread work, such as animations, run
        // before the view is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/euchre.png"))) {
            // PNG is lossless, so the quality value has no effect; the path is relative to the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
