/*
 * Shows alert dialogs built from a custom layout with a fixed title, a message and up to two
 * buttons. It also defines a dialog fragment that inflates a given layout and fills one text view.
 * showAlert and showNonCancelableAlert both call showAlertWithButtons with only a positive button;
 * they differ only in cancelability. Button clicks go to PositiveButtonListener or
 * NegativeButtonListener, which call the caller's listener and then dismiss the dialog.
 */
package com.netease.mpay.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragmentHarmonized;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class DialogHelper {

    private Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public void showAlert(String message, String positiveText,
            DialogInterface.OnClickListener positiveListener) {
        showAlertWithButtons(message, positiveText, positiveListener, null,
                null, true);
    }

    /**
     * A null button text hides that button together with the shared dividing line. A null listener
     * still leaves a button that just dismisses the dialog.
     */
    public void showAlertWithButtons(String message, String positiveText,
            DialogInterface.OnClickListener positiveListener, String negativeText,
            DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        AlertDialog alert = builder.create();
        // show() must come before setContentView, because AlertDialog installs its own layout when
        // first shown. Setting the custom layout afterwards replaces it, and every findViewById
        // below depends on that layout being in place.
        alert.show();
        alert.setContentView(R.layout.netease_mpay__login_alert_dialog);
        TextView alert_title = (TextView) alert
                .findViewById(R.id.netease_mpay__alert_title);
        // The title is always the same string resource, whatever the message.
        alert_title.setText(context.getResources().getString(
                R.string.netease_mpay__login_guest_note));
        TextView alert_message = (TextView) alert
                .findViewById(R.id.netease_mpay__alert_message);
        alert_message.setText(message);

        Button positive_btn = (Button) alert
                .findViewById(R.id.netease_mpay__alert_positive);
        if (positiveText != null) {
            positive_btn.setText(positiveText);
            positive_btn
                    .setOnClickListener(new PositiveButtonListener(this,
                            positiveListener, alert));
        } else {
            positive_btn.setVisibility(View.GONE);
            View v = alert
                    .findViewById(R.id.netease_mpay__button_dividing_line);
            // The divider goes whenever either button is missing, so hiding it a second time when
            // both are null changes nothing.
            v.setVisibility(View.GONE);
        }

        Button negative_btn = (Button) alert
                .findViewById(R.id.netease_mpay__alert_negative);
        if (negativeText != null) {
            negative_btn.setText(negativeText);
            negative_btn
                    .setOnClickListener(new NegativeButtonListener(this,
                            negativeListener, alert));
        } else {
            negative_btn.setVisibility(View.GONE);
            View v = alert
                    .findViewById(R.id.netease_mpay__button_dividing_line);
            v.setVisibility(View.GONE);
        }
    }

    public void showNonCancelableAlert(String message, String positiveText,
            DialogInterface.OnClickListener positiveListener) {

        showAlertWithButtons(message, positiveText, positiveListener, null,
                null, false);
    }

    /**
     * Stores its layout, text view id, text, style and cancelability in the arguments bundle, so
     * the fragment can be rebuilt from them. onCreate copies them into fields before onCreateView
     * uses them.
     */
    public static class AlertDialogFragment extends DialogFragmentHarmonized {

        public interface ViewCreatedListener {

            void onViewCreated(View view);
        }

        private ViewCreatedListener listener = null;
        String text;
        int layoutId;
        int textId;

        public static AlertDialogFragment newInstance(int layoutId, int textId, String text, Integer styleId, boolean cancelable) {
            AlertDialogFragment self = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("layout", layoutId);
            args.putInt("text_id", textId);
            // A null styleId is stored as 0, which lets setStyle pick the default theme for
            // STYLE_NO_TITLE.
            int sId = styleId == null ? 0 : styleId;
            args.putInt("style_id", sId);
            args.putString("text", text);
            args.putBoolean("cancelable", cancelable);
            self.setArguments(args);
            return self;
        }

        private void notifyViewCreated(View view) {
            if (listener != null) {
                listener.onViewCreated(view);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();
            layoutId = args.getInt("layout");
            textId = args.getInt("text_id");
            text = args.getString("text");
            int sId = args.getInt("style_id", 0);
            setStyle(STYLE_NO_TITLE, sId);
            // getBoolean defaults to false, so arguments without the flag give a non-cancelable
            // dialog.
            if (args.getBoolean("cancelable")) setCancelable(true);
            else setCancelable(false);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // textId must name a TextView inside layoutId; otherwise the cast or the setText call
            // fails.
            View rootView = inflater.inflate(layoutId, container, false);
            ((TextView) rootView.findViewById(textId)).setText(text);
            // Reports the inflated root to the listener, if one is set, before returning it.
            notifyViewCreated(rootView);
            return rootView;
        }
    }

}
