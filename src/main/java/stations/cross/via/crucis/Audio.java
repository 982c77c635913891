/*
 * Shows the audio screen, publishes its play button, time label and seek bar through static
 * fields, then starts CService, which reads those shared views.
 */
package stations.cross.via.crucis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class Audio extends Activity {
    // Static, so CService can read them on each start command
    public static ImageButton playButton;
    public static TextView timeText;
    public static SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio);
        playButton = findViewById(R.id.btnPlay);
        timeText = findViewById(R.id.timeText);
        seekBar = findViewById(R.id.seekBar);
        // Runs after the three assignments so the views are set before CService's start command
        // reads them.
        startService(new Intent(this, CService.class));
    }
}
