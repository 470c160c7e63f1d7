package reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Single place through which reflective calls are made.
 */
public final class MethodInvoker {

    private MethodInvoker() {
    }

    public static Object invoke(Method method, Object target, Object[] args)
            throws InvocationTargetException, IllegalAccessException {
        return method.invoke(target, args);
    }
}
