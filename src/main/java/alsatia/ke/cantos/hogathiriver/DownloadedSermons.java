/*
 * Lists the files in the ChurchApp/Preachings folder on external storage, each with its size and
 * last-modified time, and opens a tapped entry in MyMediaPlayer. onCreateView builds an AdmItem
 * for every file and hands the list to a downloadedAdapter. The click handler reads the file name
 * back from the row view, rebuilds the .mp3 path, and passes it and an author extra to the player
 * activity.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DownloadedSermons extends Fragment {

    private ArrayList mGridData;
    AdmItem item;
    private ListView LView;
    private downloadedAdapter pAdapter;
    private ProgressBar mProgressBar;
    private MediaPlayer mediaPlayer;
    private ImageView albam;
    MediaMetadataRetriever metaRetriver;
    TextView title;
    TextView song;
    private boolean intialStage = true;


    public DownloadedSermons() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.downloadedsermons, container, false);
        LView = (ListView) root.findViewById(R.id.clist);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar1);
        mGridData = new ArrayList<>();

        try {

            // listFiles gives null when the folder is missing or unreadable. The exception that
            // follows is swallowed below, which leaves mGridData empty and the list blank.
            File file = new File(Environment.getExternalStorageDirectory() + "/ChurchApp/Preachings/");
            File list[] = file.listFiles();
            // The pattern gives the abbreviated weekday, then day-month-year, then 24-hour time.
            SimpleDateFormat format = new SimpleDateFormat("E, dd-MM-yyyy HH:mm");
            for( int i=0; i< list.length; i++)
            {
                // The subtitle is the readable size, a newline, then the modification time.
                item = new AdmItem(R.drawable.music1,list[i].getName(),readableFileSize(list[i].length())+"\n"+format.format(new Date(list[i].lastModified())));
                mGridData.add(item);
                Log.v("Names",list[i].getName());
            }
        } catch (Exception e) {

        }

        pAdapter = new downloadedAdapter((getContext()), mGridData);
        LView.setAdapter(pAdapter);
        LView.setFocusable(false);
        LView.setFocusableInTouchMode(false);
        LView.setClickable(false);
        LView.setOnItemClickListener(null);
        LView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                try {
                    RelativeLayout layout = (RelativeLayout) view;
                    // This relies on the row layout placing the name TextView as the second child
                    // of a RelativeLayout; any other shape throws and is shown as a toast.
                    song = (TextView) layout.getChildAt(1);
                    String text = song.getText().toString();
                    // This strips the last extension and then ".mp3" is added back, so
                    // "Talk~Pastor.mp3" becomes "Talk~Pastor" and the file is opened as
                    // "Talk~Pastor.mp3". A name with no dot throws here.
                    String songName = text.substring(0, song.getText().toString().lastIndexOf("."));

                    File file = new File(Environment.getExternalStorageDirectory() + "/ChurchApp/Preachings/" +
                            songName + ".mp3");
                    Intent intent = new Intent(getActivity(), MyMediaPlayer.class);
                    intent.putExtra("song", file.toString());
                    // The author is the text between the first "~" and the last ".":
                    // "Talk~Pastor.mp3" gives "Pastor". With no "~", indexOf returns -1, so the
                    // whole name without its extension is used.
                    intent.putExtra("author", song.getText().toString().substring(song.getText().toString().indexOf("~") + 1, song.getText().toString().lastIndexOf(".")));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getLocalizedMessage().toString(), Toast.LENGTH_SHORT).show();
                }
            }

        });

        return root;

    }
    @NonNull
    public String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * Unboxes the view's tag as an Integer; a tag that is not an Integer throws
     * ClassCastException.
     */
    private int getDrawableId(@NonNull ImageView iv)
    {
        //noinspection ConstantConditions
        return (int) iv.getTag();
    }
}
