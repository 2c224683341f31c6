/*
 * Builds a standard toast with the application context, then replaces its view with an inflated
 * toast_case1 layout whose TextView receives the same text.
 */
package com.sec.game.vgamepad.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.game.vgamepad.common.R;

/**
 * Creates Toast messages that show their text in a custom layout.
 */
public class Toaster {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast result = Toast.makeText(context.getApplicationContext(), text, duration);
        decorate(context, result, text);

        return result;
    }

    private static void decorate(Context context, Toast toast, CharSequence text) {
        // Inflated with the caller's context, so that context's theme styles the layout. The null
        // root means the layout root's own layout parameters are not applied.
        View v = LayoutInflater.from(context).inflate(R.layout.toast_case1, null);

        TextView tv = (TextView) v.findViewById(R.id.toast_case1_text);
        tv.setText(text);

        toast.setView(v);
    }
}
