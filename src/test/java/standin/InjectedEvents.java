/*
 * Captures the input events the app injects. It registers an input manager binder in Robolectric's
 * service registry whose injectInputEventToTarget appends each event to a thread-safe list and
 * reports success.
 */
package standin;

import android.content.Context;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what reaches the input system, which Robolectric's own service drops. */
public class InjectedEvents {

    public static List<InputEvent> record() {
        List<InputEvent> injected = new CopyOnWriteArrayList<>();
        ShadowServiceManager.addBinderService(Context.INPUT_SERVICE, IInputManager.class, new IInputManager.Default() {
            @Override
            public boolean injectInputEventToTarget(InputEvent event, int mode, int targetUid) {
                injected.add(event);
                return true;
            }
        });
        // Drops the cached InputManagerGlobal so the next lookup fetches this binder; call record
        // before the code under test first uses input.
        ReflectionHelpers.setStaticField(InputManagerGlobal.class, "sInstance", null);
        return injected;
    }
}
