package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The framework's AlertDialog, built by its own Builder.
 */
public class AlertDialogCompat extends AlertDialog {

    protected AlertDialogCompat(Context context) {
        super(context);
    }

    public static class Builder {

        private final AlertDialogCompat dialog;

        public Builder(Context context) {
            dialog = new AlertDialogCompat(context);
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public AlertDialogCompat create() {
            return dialog;
        }
    }
}
