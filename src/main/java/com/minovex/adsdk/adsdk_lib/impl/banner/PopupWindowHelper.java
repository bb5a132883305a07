/*
 * Sets a PopupWindow's window layout type by calling its declared setWindowLayoutType(int) through
 * reflection. Any failure is logged under the tag "facebook" and swallowed, leaving the popup with
 * its default type: a missing or inaccessible method is logged as a warning, and an exception
 * thrown inside the method at debug level.
 */
package com.minovex.adsdk.adsdk_lib.impl.banner;

import android.util.Log;
import android.widget.PopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PopupWindowHelper {

    public static void setWindowLayoutType(PopupWindow window, int type) {

            try {
                Method m = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
                // Allows the call to go through even if the declared method is not public.
                m.setAccessible(true);
                m.invoke(window, type);
            } catch (NoSuchMethodException ignored) {
                Log.w(
                        "facebook",
                        String.format(
                                "Unable to set popUpWindow window layout type: %s",
                                ignored.getLocalizedMessage()));
            } catch (IllegalAccessException ignored) {
                Log.w(
                        "facebook",
                        String.format(
                                "Unable to set popUpWindow window layout type: %s",
                                ignored.getLocalizedMessage()));
            } catch (InvocationTargetException e) {
                Log.d(
                        "facebook",
                        String.format(
                                "Unable to set popUpWindow window layout type: %s",
                                e.getLocalizedMessage()));
            }

    }
}
