/*
 * Robolectric tests for GetDefaultRouteWorkaround at chosen SDK levels: at the run's default level
 * the constructor throws, at level 17 it returns the router's first route, and at level 16 it
 * invokes the Method held in systemAudioRouteMethod on the router passed in.
 */
package android.support.v4.media;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.media.MediaRouter;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioRouteTest {
    /**
     * Captured when each test's instance is built, before any test overrides it, so restoreLevel
     * keeps a changed level from leaking into later tests.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreLevel() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static MediaRouter router() {
        return (MediaRouter) RuntimeEnvironment.getApplication().getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void otherLevelsAreRefused() {
        new GetDefaultRouteWorkaround();
    }

    @Test
    public void routeZeroWithoutSystemAudioRoute() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        MediaRouter router = router();

        assertSame(router.getRouteAt(0), new GetDefaultRouteWorkaround().getDefaultRoute(router));
    }

    @Test
    public void foundMethodIsCalledThroughReflection() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        GetDefaultRouteWorkaround route = new GetDefaultRouteWorkaround();
        // With MediaRouter.getDefaultRoute placed there, the expected result is known, so the
        // assert shows that the reflective call reaches the router given to it.
        ReflectionHelpers.setField(route, "systemAudioRouteMethod", MediaRouter.class.getMethod("getDefaultRoute"));
        MediaRouter router = router();

        assertSame(router.getDefaultRoute(), route.getDefaultRoute(router));
    }
}
