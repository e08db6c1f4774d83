/*
 * Taps each main-menu button and checks which activity it starts: the collage screen first, then
 * the saved photos.
 */
package com.raltarix.gridphoto;

import static com.raltarix.gridphoto.AndroidHost.nextStarted;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void menuButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnCollage).performClick();
        // nextStarted takes the start off the queue, so the check after the second tap sees only
        // that tap's start.
        assertEquals(RectanglePhotoActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.btnMyPhotos).performClick();
        assertEquals(ListPhotoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
