package android.support.v4.media.a;

import android.media.MediaRouter;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class d {
    private Method a;

    public d() {
        // Only API levels 16 and 17 are supported; any other level throws.
        if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT > 17) {
            throw new UnsupportedOperationException();
        }
        try {
            // If the method is absent, a stays null and a() falls back to the first route.
            this.a = MediaRouter.class.getMethod("getSystemAudioRoute", new Class[0]);
        } catch (NoSuchMethodException e) {
        }
    }

    public Object a(Object routerObj) {
        MediaRouter mediaRouter = (MediaRouter) routerObj;
        if (this.a != null) {
            try {
                return this.a.invoke(mediaRouter, new Object[0]);
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException ignored) {
            }
        }
        // Reflection failures also fall back to route 0.
        return mediaRouter.getRouteAt(0);
    }
}
