// Stand-in for androidx.core's FileProvider (no registry here serves androidx.core): only the
// member this app calls. It gives a content:// URI of the authority whose path names the file.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getPath()).build();
    }
}
