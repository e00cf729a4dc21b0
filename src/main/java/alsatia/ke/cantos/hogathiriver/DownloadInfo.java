/*
 * Holds a snapshot of one system DownloadManager entry (its id, status and title), built by
 * querying the download service for that id.
 */
package alsatia.ke.cantos.hogathiriver;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

class DownloadInfo {
    public final long id;
    public final String title;
    public final int status;

    public DownloadInfo(long id, int status, String title) {
        this.id = id;
        this.status = status;
        this.title = title;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static DownloadInfo getDownloadInfo(Context context, long id) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        // If no row exists for the id, the cursor is closed and null is returned, so callers must
        // check for null.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent. The
        // status read below is one of DownloadManager's STATUS_ values.
        int statusIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
        int titleIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);
        int status = cursor.getInt(statusIndex);
        String title = cursor.getString(titleIndex);
        cursor.close();
        return new DownloadInfo(id, status, title);
    }
}
