// Stand-in for kale's EasyDialog: a support DialogFragment showing an AppCompat AlertDialog with the builder's texts and buttons.
package kale.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class EasyDialog extends DialogFragment {

    // The listeners cannot go through the arguments Bundle, so they are kept on the instance.
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        if (title != null) {
            alert.setTitle(title);
        }
        if (message != null) {
            alert.setMessage(message);
        }
        if (positiveText != null) {
            alert.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            alert.setNegativeButton(negativeText, negativeListener);
        }
        return alert.create();
    }

    public static class Builder {
        private final EasyDialog dialog = new EasyDialog();

        public Builder(Context context) {
        }

        public Builder setTitle(CharSequence title) {
            dialog.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.positiveText = text;
            dialog.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.negativeText = text;
            dialog.negativeListener = listener;
            return this;
        }

        public EasyDialog build() {
            return dialog;
        }
    }
}
