// Stand-in for androidx.core's ContextCompat (no registry here serves androidx.core): only the
// members this app calls, handing on to the platform's own calls.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
