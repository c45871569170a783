/*
 * Starts NotificationActivity with title and message extras and checks that the action bar is
 * hidden and that both texts, accents included, appear unchanged in their views.
 */
package com.ixtaza.citro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    @Test
    public void showsTitleAndMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("title", "Corte programado").putExtra("message", "Mañana de 9 a 11");
        // setup runs the lifecycle up to visible, so both views are filled by the time they are
        // read.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("Corte programado", ((TextView) activity.findViewById(R.id.titleNotification)).getText().toString());
        assertEquals("Mañana de 9 a 11", ((TextView) activity.findViewById(R.id.messageNotification)).getText().toString());
    }
}
