/*
 * Finds the default route of a MediaRouter on API levels 16 and 17 only. The constructor looks up
 * getSystemAudioRoute once by reflection and keeps the Method in a field. getDefaultRoute invokes
 * that Method on the router it is given and returns the route at index 0 whenever the lookup or
 * the call fails. The router and the route are passed as Object, so an argument that is not a
 * MediaRouter throws ClassCastException at the cast.
 */
package android.support.v4.media;

import android.media.MediaRouter;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class GetDefaultRouteWorkaround {
    /**
     * Set once in the constructor and only read afterwards; null means the lookup failed.
     */
    private Method systemAudioRouteMethod;

    public GetDefaultRouteWorkaround() {
        // Only API levels 16 and 17 are supported; any other level throws.
        if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT > 17) {
            throw new UnsupportedOperationException();
        }
        try {
            // If the method is absent, it stays null and getDefaultRoute falls back to route 0.
            this.systemAudioRouteMethod = MediaRouter.class.getMethod("getSystemAudioRoute", new Class[0]);
        } catch (NoSuchMethodException e) {
        }
    }

    public Object getDefaultRoute(Object routerObj) {
        MediaRouter mediaRouter = (MediaRouter) routerObj;
        if (this.systemAudioRouteMethod != null) {
            try {
                // The result is returned as Object without a type check, so callers cast the route
                // themselves.
                return this.systemAudioRouteMethod.invoke(mediaRouter, new Object[0]);
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException ignored) {
            }
        }
        // Reflection failures also fall back to route 0.
        return mediaRouter.getRouteAt(0);
    }
}
