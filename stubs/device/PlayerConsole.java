/*
 * Drives the app under Robolectric by calling its views, receiver and listeners directly, where a
 * phone would route touches, keys, permission answers and focus changes through the system.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrania.musicplayer.R;
import com.evrania.musicplayer.activities.MusicPlayerUI;
import com.evrania.musicplayer.broadcasts.RemoteControlReceiver;
import com.evrania.musicplayer.fragments.EQFragment;
import com.evrania.musicplayer.views.RotaryKnobView;
import com.evrania.musicplayer.views.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command's stand-in for a phone: starts MusicPlayerUI under Robolectric on a media
 * catalogue (system properties "catalogue" and "qualifiers", e.g. sw600dp for a tablet), then
 * takes the user's touches and the device's events from standard input, one a line, and prints
 * what the screen and the device show after each. Run it with JUnitCore (stubs/start).
 *
 * Commands: show | allow | deny | tap ID [ROW] | tap TEXT | set ID VALUE | key KEYCODE_... |
 * notify ID | focus AUDIOFOCUS_... | wait SECONDS | quit | start
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerConsole {
    private ActivityController<MusicPlayerUI> mController;
    private MusicPlayerUI mActivity;
    private Application mApp;
    private boolean mPermissionAnswered;
    private File mCatalogue;

    @Test
    public void run() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers("+" + qualifiers);
            // Robolectric keeps a phone's 320dp width under sw600dp: the screen is made at least
            // as wide and high as its smallest width, as a tablet's is.
            Configuration config = RuntimeEnvironment.getApplication().getResources().getConfiguration();
            RuntimeEnvironment.setQualifiers("+w" + Math.max(config.screenWidthDp, config.smallestScreenWidthDp)
                    + "dp-h" + Math.max(config.screenHeightDp, config.smallestScreenWidthDp) + "dp");
        }
        System.out.println(start(new File(System.getProperty("catalogue", "stubs/sample/catalogue.tsv"))));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                System.out.println("> " + line.trim());
                System.out.println(command(line));
            }
        }
    }

    /** Installs the device on the catalogue and launches the app; returns the screen. */
    public String start(File catalogue) throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mCatalogue = catalogue;
        Device.install(catalogue);
        mController = Robolectric.buildActivity(MusicPlayerUI.class).setup();
        mActivity = mController.get();
        mPermissionAnswered = mActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        Device.settle();
        return show();
    }

    public MusicPlayerUI activity() {
        return mActivity;
    }

    /** Carries out one command line; returns the screen after it. */
    public String command(String line) {
        try {
            command(line.trim().split("\\s+"));
        } catch (Exception e) {
            System.out.println("! " + e);
        }
        Device.settle();
        return show();
    }

    private void command(String[] words) throws Exception {
        switch (words[0]) {
            case "show":
                break;
            case "allow":
            case "deny":
                boolean allow = words[0].equals("allow");
                if (allow) {
                    shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                mPermissionAnswered = true;
                // The request code is always 1 and is sent whether or not a request is pending,
                // while a device passes back the code the app gave requestPermissions.
                mActivity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                        new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
                break;
            case "tap":
                tap(words);
                break;
            case "set":
                set(view(words[1]), words[2]);
                break;
            case "key":
                key(KeyEvent.keyCodeFromString(words[1]));
                break;
            case "notify":
                notificationView().findViewById(id(words[1])).performClick();
                break;
            case "focus":
                AudioManager.OnAudioFocusChangeListener listener =
                        shadowOf(audioManager()).getLastAudioFocusRequest().listener;
                // The listener from the last focus request is called directly, even if that focus
                // has since been abandoned; on a device the AudioManager delivers changes only to
                // the current holder.
                listener.onAudioFocusChange(AudioManager.class.getField(words[1]).getInt(null));
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
                break;
            case "quit":
                mController.pause().stop().destroy();
                break;
            case "start":
                start(mCatalogue);
                break;
            default:
                System.out.println("! unknown command " + words[0]);
        }
    }

    private int id(String name) {
        int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no view id " + name);
        }
        return id;
    }

    private View view(String name) {
        View view = mActivity.findViewById(id(name));
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on the screen");
        }
        return view;
    }

    private void tap(String[] words) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                if (dialog.getButton(which) != null && words[1].contentEquals(dialog.getButton(which).getText())) {
                    dialog.getButton(which).performClick();
                    return;
                }
            }
        }
        int id = mApp.getResources().getIdentifier(words[1], "id", mApp.getPackageName());
        View view = id == 0 ? null : mActivity.findViewById(id);
        if (view instanceof AdapterView && words.length > 2) {
            AdapterView<?> list = (AdapterView<?>) view;
            int row = Integer.parseInt(words[2]);
            // The click carries a freshly built row view, not the child the list shows on screen
            // as a device's click would.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
            return;
        }
        if (view == null) {
            view = findByText(mActivity.getWindow().getDecorView(), String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap: " + words[1]);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // performClick runs no touch events, so touch listeners on the view never see this tap,
        // unlike a finger's tap.
        view.performClick();
    }

    private View findByText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A user's drag: the knob is turned, the sliders are pulled, by touch events. */
    private void set(View view, String value) throws Exception {
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            int position = -1;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (value.equalsIgnoreCase(String.valueOf(spinner.getItemAtPosition(i)))) {
                    position = i;
                }
            }
            // The selection is set directly without opening the dropdown a user would see.
            spinner.setSelection(position >= 0 ? position : Integer.parseInt(value));
            return;
        }
        int target = Integer.parseInt(value);
        if (view instanceof RotaryKnobView) {
            double from = (Integer) field(view, "mValue") * 2.7 - 135;
            double to = target * 2.7 - 135;
            float radius = Math.min(view.getWidth(), view.getHeight()) / 2f;
            for (int step = 0; step <= 10; step++) {
                double angle = Math.toRadians(from + (to - from) * step / 10);
                float x = view.getWidth() / 2f + (float) (radius * Math.sin(angle));
                float y = view.getHeight() / 2f - (float) (radius * Math.cos(angle));
                touch(view, step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            }
            // The knob's ACTION_UP lands at (0, 0), not where the last move left the finger as on
            // a device.
            touch(view, MotionEvent.ACTION_UP, 0, 0);
        } else if (view instanceof VerticalSeekBar) {
            float y = view.getHeight() * (100 - target + 0.5f) / 100;
            // The vertical slider gets only a down and an up at the target, with no moves between
            // them as a finger's drag would send.
            touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y);
            touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, y);
        } else if (view instanceof SeekBar) {
            // The thumb is taken where it is and drawn to the target: a touch near the thumb grabs it
            // rather than jumping.
            SeekBar bar = (SeekBar) view;
            float step = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / (float) bar.getMax();
            touch(view, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + step * bar.getProgress(), view.getHeight() / 2f);
            touch(view, MotionEvent.ACTION_MOVE, bar.getPaddingLeft() + step * target, view.getHeight() / 2f);
            touch(view, MotionEvent.ACTION_UP, bar.getPaddingLeft() + step * target, view.getHeight() / 2f);
        } else {
            throw new IllegalArgumentException("nothing to set on " + view);
        }
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event gets a down time equal to its own time, while on a device all events of one
        // gesture carry the down event's time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A media or volume button: the device changes the volume itself, then tells the receiver. */
    private void key(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audio = audioManager();
            // On a device volume keys are not sent as media-button broadcasts, but here they also
            // reach the receiver below after the volume is changed.
            int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) + (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC,
                    Math.max(0, Math.min(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume)), 0);
        }
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Each KeyEvent has zero down and event times, and the broadcast is addressed to
            // RemoteControlReceiver by name rather than routed by the system.
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setComponent(new ComponentName(mApp, RemoteControlReceiver.class))
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            mApp.sendBroadcast(intent);
        }
    }

    private AudioManager audioManager() {
        return (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
    }

    /** The posted notification's RemoteViews, applied as the status bar would. */
    public View notificationView() {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Only the first posted notification is shown, and only its contentView, whereas a
            // status bar shows all of them.
            return notification.contentView.apply(mApp, new FrameLayout(mApp));
        }
        return null;
    }

    private String show() {
        StringBuilder out = new StringBuilder();
        if (!mPermissionAnswered) {
            out.append("permission request: READ_EXTERNAL_STORAGE (allow or deny)\n");
        }
        if (!mActivity.isDestroyed()) {
            dump(mActivity.getWindow().getDecorView(), out, "");
        } else {
            out.append("(the app is closed)\n");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" - ").append(shadowOf(dialog).getMessage())
                    .append(" [").append(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()).append("]\n");
        }
        View notification = notificationView();
        if (notification != null) {
            dump(notification, out.append("notification:\n"), "  ");
        }
        out.append("speaker: ");
        ShadowMediaPlayer player = Device.player == null ? null : shadowOf(Device.player);
        if (player == null || player.getDataSource() == null || player.getState() == ShadowMediaPlayer.State.IDLE) {
            out.append("nothing loaded\n");
        } else {
            out.append(field(player.getDataSource(), "dataSource")).append(' ').append(MusicPlayerUI.formatDuration(mApp, Device.player.getCurrentPosition()))
                    .append(Device.player.isPlaying() ? " playing\n" : " not playing\n");
        }
        AudioManager audio = audioManager();
        out.append("device: volume ").append(audio.getStreamVolume(AudioManager.STREAM_MUSIC)).append('/')
                .append(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            // The app releases its effects when its screen is closed.
            if (fragment instanceof EQFragment && !mActivity.isDestroyed()) {
                Equalizer eq = (Equalizer) field(fragment, "presetEQ");
                if (eq != null) {
                    out.append(", equalizer preset ").append(eq.getCurrentPreset()).append(" levels");
                    for (short band = 0; band < eq.getNumberOfBands(); band++) {
                        out.append(' ').append(eq.getBandLevel(band));
                    }
                }
                BassBoost bass = (BassBoost) field(fragment, "bassBoost");
                Virtualizer virtualizer = (Virtualizer) field(fragment, "virtualizerEffect");
                if (bass != null && virtualizer != null) {
                    out.append(", bass boost ").append(bass.getRoundedStrength())
                            .append(", virtualizer ").append(virtualizer.getRoundedStrength());
                }
            }
        }
        return out.append('\n').toString();
    }

    /** What the device knows that the app keeps to itself: a private field's value. */
    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private String name(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String describe(Drawable drawable) {
        if (drawable == null) {
            return "none";
        }
        int resId = shadowOf(drawable).getCreatedFromResId();
        if (resId > 0) {
            return mApp.getResources().getResourceEntryName(resId);
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return String.format("image %dx%d #%06X", bitmap.getWidth(), bitmap.getHeight(),
                    bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF);
        }
        return drawable instanceof ColorDrawable
                ? String.format("#%06X", ((ColorDrawable) drawable).getColor() & 0xFFFFFF) : drawable.getClass().getSimpleName();
    }

    private void dump(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = name(view);
        String label = indent + (name == null ? "" : name + ": ");
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            out.append(label).append(list.getCount()).append(" rows\n");
            int selected = mApp.getResources().getColor(R.color.lib_list_title_selected);
            for (int row = 0; row < list.getCount(); row++) {
                View item = list.getAdapter().getView(row, null, list);
                StringBuilder texts = new StringBuilder();
                rowTexts(item, texts);
                TextView title = item.findViewById(R.id.trackName);
                out.append(indent).append(title != null && title.getCurrentTextColor() == selected ? "  * " : "    ")
                        .append(row).append(':').append(texts).append('\n');
            }
        } else if (view instanceof TabHost) {
            TabHost tabHost = (TabHost) view;
            out.append(label).append("tabs");
            for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
                StringBuilder texts = new StringBuilder();
                rowTexts(tabHost.getTabWidget().getChildTabViewAt(i), texts);
                String tab = texts.toString().trim();
                out.append(' ').append(tabHost.getCurrentTab() == i ? "[" + tab + "]" : tab);
            }
            dump(tabHost.getTabContentView(), out.append('\n'), indent);
        } else if (view instanceof Spinner) {
            out.append(label).append(((Spinner) view).getSelectedItem()).append('\n');
        } else if (view instanceof SeekBar) {
            out.append(label).append(((SeekBar) view).getProgress()).append('/').append(((SeekBar) view).getMax()).append('\n');
        } else if (view instanceof RotaryKnobView) {
            out.append(label).append("knob\n");
        } else if (view instanceof ImageView) {
            out.append(label).append(describe(((ImageView) view).getDrawable())).append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (name != null || text.length() > 0) {
                out.append(label).append(name == null ? "[" + text + "]" : text);
                if (name == null) {
                    out.append(' ').append(describe(view.getBackground()));
                }
                out.append('\n');
            }
        } else if (view instanceof ViewGroup) {
            if (name != null && name.equals("pager")) {
                // The page count printed is always 3, whatever the pager's adapter holds.
                out.append(label).append("page ").append(((android.support.v4.view.ViewPager) view).getCurrentItem()).append(" of 3\n");
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    private static void rowTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rowTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
