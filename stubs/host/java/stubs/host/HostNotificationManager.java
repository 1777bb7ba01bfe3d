// The host's NotificationManager shadow (named in robolectric.properties): as on a device, cancel
// and cancelAll leave the notification of a service that is in the foreground (the id it gave
// startForeground, also when the app posts that id again); it goes with stopForeground(true) or
// when the service ends. Robolectric's ShadowNotificationManager drops it with the others.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.service.notification.StatusBarNotification;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

import java.util.Collection;
import java.util.List;

@Implements(NotificationManager.class)
public class HostNotificationManager extends ShadowNotificationManager {

    /** The services that run now (Host's); one that has ended is no longer among them. */
    static Collection<? extends ServiceController<? extends Service>> running = List.of();

    @Implementation
    @Override
    protected void cancel(String tag, int id) {
        if (tag != null || !inForeground(id)) super.cancel(tag, id);
    }

    @Implementation
    @Override
    protected void cancelAll() {
        for (StatusBarNotification sbn : getActiveNotifications()) cancel(sbn.getTag(), sbn.getId());
    }

    /** Whether a running service holds the notification id in the foreground. */
    private static boolean inForeground(int id) {
        for (ServiceController<? extends Service> s : running) {
            ShadowService service = shadowOf(s.get());
            if (!service.isForegroundStopped() && service.isLastForegroundNotificationAttached()
                    && service.getLastForegroundNotificationId() == id) return true;
        }
        return false;
    }
}
