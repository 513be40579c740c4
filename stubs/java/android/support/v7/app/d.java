// Stand-in for the support library's AlertDialog under its obfuscated name; a_2 is its Builder
// with the short setter names, over the framework builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class d {

    public static class a_2 extends AlertDialog.Builder {

        public a_2(Context context) {
            super(context);
        }

        /** setCancelable */
        public a_2 a(boolean cancelable) {
            setCancelable(cancelable);
            return this;
        }

        /** setTitle */
        public a_2 a(CharSequence title) {
            setTitle(title);
            return this;
        }

        /** setMessage */
        public a_2 b(CharSequence message) {
            setMessage(message);
            return this;
        }

        /** setPositiveButton */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        /** setNegativeButton */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        /** show */
        public android.app.AlertDialog c() {
            return show();
        }
    }
}
