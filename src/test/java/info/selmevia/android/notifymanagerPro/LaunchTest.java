/*
 * Checks that Launcher.launch leaves TrafficMonitorService running. It also checks that the
 * settings screen shows the stored preferences: the expand angle label and seek bar, the timer
 * toggle and the on-time button.
 */
package info.selmevia.android.notifymanagerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void launcherStartsServiceAndShowsStoredSettings() throws Exception {
        // commit writes synchronously, so these values are stored before the launch reads them.
        TestApp.prefs().edit().putInt("expandanglevalue", 50).putBoolean("btimer", true)
                .putInt("onhourvalue", 6).putInt("onminvalue", 5).commit();

        TrafficIndicatorActivity screen = Launcher.launch().get();

        assertTrue(TrafficMonitorService.running);
        assertEquals("50°", ((TextView) screen.findViewById(R.id.tvExpandAngle)).getText().toString());
        assertEquals(50, screen.expandAngleSeekBar.getProgress());
        ToggleButton timer = screen.findViewById(R.id.toggleTimer);
        assertTrue(timer.isChecked());
        Button onTime = screen.findViewById(R.id.btnOnTime);
        // Hour 6 and minute 5 are shown zero-padded as "06:05"; with btimer stored true, the
        // button must also be enabled.
        assertEquals("06:05", onTime.getText().toString());
        assertTrue(onTime.isEnabled());
    }
}
