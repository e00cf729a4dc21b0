/*
 * Activity that plays one audio file whose path comes in the "song" extra. onCreate sets the
 * custom action bar title, shows a title cut from the file name and the "author" extra, then
 * prepares a MediaPlayer on that path. The Play and Pause buttons drive that one player, and
 * onDestroy releases it.
 */
package alsatia.ke.cantos.hogathiriver;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Plays one downloaded sermon. The "song" extra is the file's path and "author" its preacher.
 */
public class MyMediaPlayer extends AppCompatActivity {

    MediaPlayer mediaPlayer;
    TextView title, author;
    Button play, pause;
    ImageView back;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The typeface must be loaded before setCustomTitle, which applies it to the action bar
        // title.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");
        setCustomTitle("Sermon Player");
        setContentView(R.layout.activity_media_player);

        // back belongs to the custom action bar layout, so it is looked up by name, and only after
        // setCustomTitle has put that layout in the bar.
        back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String song = getIntent().getStringExtra("song");

        title = (TextView) findViewById(R.id.song);
        title.setTypeface(typeface);
        // DownloadedSermons names its files "Title~Author.mp3": the title is the name before "~".
        String name = new File(song).getName();
        // With a "~" the title ends just before it, and without one it ends at the last ".". For
        // example, "Grace~Pastor.mp3" gives "Grace", and so does "Grace.mp3".
        title.setText(name.substring(0, name.contains("~") ? name.indexOf("~") : name.lastIndexOf(".")));
        author = (TextView) findViewById(R.id.author);
        author.setTypeface(typeface);
        author.setText(getIntent().getStringExtra("author"));

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(song);
            // prepare() loads the file synchronously on the main thread. If setDataSource or
            // prepare fails, only a toast appears and the player stays unprepared. A later start()
            // then throws IllegalStateException, which the Play handler catches.
            mediaPlayer.prepare();
        } catch (Exception e) {
            Toast.makeText(this, "Could not open " + title.getText(), Toast.LENGTH_SHORT).show();
        }

        play = (Button) findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mediaPlayer.start();
                } catch (IllegalStateException e) {
                    Toast.makeText(MyMediaPlayer.this, "Could not play " + title.getText(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        pause = (Button) findViewById(R.id.pause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pause is called only while playing, so tapping Pause when stopped or unprepared
                // does nothing.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // release frees the native player. The field is then nulled so the released instance can't
        // be used again.
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    public void setCustomTitle(String newTitle) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        // action_bar_title exists only after setCustomView has inflated R.layout.actionbar into
        // the bar, so the lookup must come after that call.
        TextView t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        t.setTypeface(typeface);
        t.setText(newTitle);
    }
}
