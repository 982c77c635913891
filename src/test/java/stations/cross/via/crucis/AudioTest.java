/*
 * Robolectric tests that drive Audio and CService together through their shared static fields.
 * Each test gives the shadow player a fake track length, opens the activity and starts the service
 * from the intent it recorded. It then taps Play and advances main-looper time to check the label,
 * seek bar, button image and player state.
 */
package stations.cross.via.crucis;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private static final Uri TRACK = Uri.parse("android.resource://stations.cross.via.crucis/" + R.raw.track);

    /** Opens Audio and starts CService from the intent it asked for, as the device would. */
    private static ServiceController<CService> open(int duration) {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), TRACK);
        // MediaInfo takes the length in milliseconds and a preparation delay, here zero.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
        Audio activity = Robolectric.buildActivity(Audio.class).setup().get();
        // Robolectric only records startService, so the service is built here from the recorded
        // intent.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(CService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(CService.class, intent).create().startCommand(0, 1);
    }

    private static void tapPlay(long thenIdle) {
        Audio.playButton.performClick();
        idle(thenIdle);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, MILLISECONDS);
    }

    private static String label() {
        return Audio.timeText.getText().toString();
    }

    /** After a pause or the end: the button shows Play again and the 100 ms refresh is off. */
    private static void assertStopped() {
        assertFalse(CService.handler.hasCallbacks(CService.progressRunnable));
        assertEquals(R.drawable.btn_play, shadowOf(Audio.playButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void opensAndPlays() {
        open(125400);
        tapPlay(61900);
        assertTrue(CService.mediaPlayer.isPlaying());
        // 125400 ms shows as 2:05 and 61900 ms as 1:01; leftover milliseconds are dropped.
        assertEquals("1:01/2:05", label());
        assertEquals(48, Audio.seekBar.getProgress());
    }

    @Test
    public void destroyReleasesPlayerAndStopsRefresh() {
        ServiceController<CService> service = open(125400);
        tapPlay(1000);
        // Kept before destroy so the released player can still be checked afterwards.
        MediaPlayer player = CService.mediaPlayer;
        service.destroy();
        assertFalse(CService.handler.hasCallbacks(CService.progressRunnable));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void pausesAndResumes() {
        open(125400);
        tapPlay(10500);
        // Clearing the background makes assertStopped prove the pause itself set the Play image.
        Audio.playButton.setBackground(null);
        tapPlay(5000);
        assertFalse(CService.mediaPlayer.isPlaying());
        // Paused after 10.5 s, so the five idle seconds leave the label at 0:10; resuming for 2 s
        // then reaches 12.5 s.
        assertEquals("0:10/2:05", label());
        assertStopped();
        tapPlay(2000);
        assertEquals("0:12/2:05", label());
    }

    @Test
    public void seeksToWholeSecondsOnRelease() {
        open(125400);
        tapPlay(1000);
        SeekBar bar = Audio.seekBar;
        // Horizontal centre of the track inside the padding, so the release lands near the middle
        // of the 125 s track.
        float middle = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // Presses at the left edge, then moves and lifts at the centre.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? 0 : middle, bar.getHeight() / 2f, 0));
        }
        // Runs the work the release posted before the position is read.
        idle(0);
        // The centre lies between 62 and 63 s, and only whole seconds are kept.
        assertEquals(62000, CService.mediaPlayer.getCurrentPosition());
        idle(1050);
        // 62 s plus 1.05 s of playback.
        assertEquals("1:03/2:05", label());
    }

    @Test
    public void endOfTrackResetsAndPlaysAgainFromStart() {
        open(125400);
        tapPlay(60000);
        Audio.playButton.setBackground(null);
        // 60 s plus 70 s passes the 125.4 s end, so completion resets the bar to 0.
        idle(70000);
        assertEquals(0, Audio.seekBar.getProgress());
        assertStopped();
        tapPlay(1050);
        assertEquals("0:01/2:05", label());
    }

    @Test
    public void trackUnderOneSecondShowsZero() {
        open(500);
        tapPlay(300);
        // 500 ms rounds down to zero whole seconds for both times.
        assertEquals("0:00/0:00", label());
        assertEquals(0, Audio.seekBar.getProgress());
    }

    @Test
    public void formatTimeShowsHoursOnlyWhenNonzero() {
        // 3725000 ms is 1 h 2 min 5 s; minutes are not padded when hours are shown.
        assertEquals("1:2:05", TimeUtils.formatTime(3725000));
    }
}
