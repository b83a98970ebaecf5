package com.vk.webapp.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrero.next.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** The QR dialog hides its own code, hands a decoded code to its listener and closes. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDialogTest {

    @Test
    public void aDecodedCodeReachesTheListenerAndClosesTheDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BarcodeDialog dialog = new BarcodeDialog();
        AtomicReference<String> decoded = new AtomicReference<>();
        dialog.setListener(decoded::set);
        dialog.showDialog(activity.getSupportFragmentManager(), "qrcode_dlg");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.my_barcode_view).getVisibility());

        dialog.onDecoded("https://example.org/id1");
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().executePendingTransactions();

        assertEquals("https://example.org/id1", decoded.get());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("qrcode_dlg"));
    }
}
