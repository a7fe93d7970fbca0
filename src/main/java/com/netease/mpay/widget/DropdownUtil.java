package com.netease.mpay.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

/**
 * Suggestion dropdown of an account input: the items that start with what was typed.
 */
public class DropdownUtil {

    /**
     * Attaches and returns the watcher that offers the matching items; the input's own filtering
     * is switched off, so removing the watcher turns the suggestions off. extra is unused.
     */
    public static TextWatcher attachDropdown(final Activity activity, final AutoCompleteTextView input,
            final int itemLayout, final int textViewId, final String[] items, Object extra) {
        input.setThreshold(Integer.MAX_VALUE);
        input.setAdapter(new ArrayAdapter<String>(activity, itemLayout, textViewId, new ArrayList<String>()));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String typed = s.toString().toLowerCase();
                ArrayList<String> matches = new ArrayList<String>();
                for (String item : items) {
                    if (typed.length() > 0 && item.toLowerCase().startsWith(typed) && !item.equalsIgnoreCase(typed)) {
                        matches.add(item);
                    }
                }
                input.setAdapter(new ArrayAdapter<String>(activity, itemLayout, textViewId, matches));
                if (!matches.isEmpty() && input.hasFocus() && input.getWindowToken() != null) {
                    input.showDropDown();
                } else {
                    input.dismissDropDown();
                }
            }
        };
        input.addTextChangedListener(watcher);
        return watcher;
    }

    /**
     * Suggestions are offered in portrait only.
     */
    public static boolean isDropdownEnabled(Activity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void closeDropdown(AutoCompleteTextView input) {
        input.dismissDropDown();
    }
}
