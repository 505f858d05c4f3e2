/*
 * Drives the direct chat screen: type fills the number and message fields of a fresh activity and
 * presses the button, while installWhatsApp makes exactly one VIEW intent resolvable, so the tests
 * can tell a started chat from none.
 */
package velrabex.velrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WithousavingnumberTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new activity, so the two calls in one test share no state.
     */
    private Withousavingnumber type(String number, String message) {
        Withousavingnumber activity = Robolectric.setupActivity(Withousavingnumber.class);
        ((EditText) activity.findViewById(R.id.editText)).setText(number);
        ((EditText) activity.findViewById(R.id.message)).setText(message);
        activity.findViewById(R.id.button).performClick();
        return activity;
    }

    private void installWhatsApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "com.whatsapp.Main";
        // Only this exact intent resolves: number 15550001, the message with its space encoded as
        // %20, and the WhatsApp package; any other number finds no handler.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=15550001&text=hi%20there")).setPackage("com.whatsapp"), info);
    }

    @Test
    public void opensChatWithNumberAndEncodedMessage() {
        installWhatsApp();
        Withousavingnumber activity = type("15550001", "hi there");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.whatsapp", started.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=15550001&text=hi%20there", started.getDataString());
        LinearLayout adview = activity.findViewById(R.id.adview);
        // The screen is expected to add its ad banner as the first child of the adview container.
        assertTrue(adview.getChildAt(0) instanceof AdView);
    }

    @Test
    public void startsNothingWithoutNumberOrWithoutWhatsApp() {
        installWhatsApp();
        // An empty number starts nothing even though a handler is registered.
        assertNull(shadowOf(type("", "hi there")).getNextStartedActivity());
        // A number with no registered handler counts as WhatsApp being absent, so nothing may be
        // started.
        assertNull(shadowOf(type("15550002", "hi there")).getNextStartedActivity());
    }
}
