/*
 * Builds MyImageButton2 from two PNG paths and swaps its images 20 times, then checks that it ends
 * with a StateListDrawable and that the image reads have not left file descriptors open.
 */
package jp.selmelio.lib;

import android.graphics.drawable.StateListDrawable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyImageButton2Test {

    private static int openFiles() {
        // /proc/self/fd has one entry per open descriptor; where that folder is missing, list()
        // returns null and this throws.
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void buttonImagesAreReadWithoutKeepingTheFilesOpen() {
        String off = "stubs/sample-contents/tab/tab_btn_1_off.png";
        String on = "stubs/sample-contents/tab/tab_btn_1_on.png";
        MyImageButton2 button = new MyImageButton2(RuntimeEnvironment.getApplication(), off, on);
        int before = openFiles();
        for (int i = 0; i < 20; i++) {
            button = new MyImageButton2(RuntimeEnvironment.getApplication(), off, on);
            button.setButtonImage(RuntimeEnvironment.getApplication(), on, off);
        }
        assertTrue(button.getDrawable() instanceof StateListDrawable);
        // Keeping even one file open per round would add 20; staying below that still leaves slack
        // for unrelated descriptors.
        assertTrue(openFiles() - before < 20);
    }
}
