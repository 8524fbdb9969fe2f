package unnamed;

import android.app.Notification;
import android.content.Context;

public class CompatNotification {

    /**
     * The framework's notification builder.
     */
    public static class Builder extends Notification.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
