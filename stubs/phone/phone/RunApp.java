// The start: runs the app under Robolectric, the phone here, as a user would. It is no test (surefire's
// default patterns skip it) and plays the phone's part only: its media and contacts stores (stand-ins),
// the scanner that indexes ringtone files, the screen stack and the user's taps.
//   mvn -q test -Dtest=RunApp [-Dringtones=DIR] [-Dcontacts='Ann;Bob'] [-Dtaps='step;step'] [-Dscreen=FILE]
// A step taps the view, dialog button or menu item whose text or id name is the step; hold:TEXT
// long-presses that list row; type:TEXT replaces the text of the edit field on screen.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final List<String> intents = new ArrayList<>();
    private int toastsSeen;

    /** Registers the phone's media and contacts stores, as the phone has them. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    public static File ringtoneFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "NameRingtone");
        folder.mkdirs();
        return folder;
    }

    /** Indexes a file in the media store as the phone's scanner would. */
    public static void index(File file, long dateAdded) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        // The title is the file name up to its last dot, with no tags read. The phone's scanner
        // takes the title from the file's own tags when it has them.
        values.put(MediaStore.Audio.Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.Audio.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        context().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void addContact(String name) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        context().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void run() throws Exception {
        install();
        String dir = System.getProperty("ringtones");
        if (dir != null) {
            File[] files = new File(dir).listFiles(File::isFile);
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                File copy = new File(ringtoneFolder(), files[i].getName());
                Files.copy(files[i].toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Copied files get dates one second apart in name order, ending a second before
                // now. Example: three files at now 1000 get 997, 998 and 999. A phone's scanner
                // instead records the time it indexes each file.
                index(copy, System.currentTimeMillis() / 1000 - files.length + i);
            }
        }
        for (String name : System.getProperty("contacts", "").split(";")) {
            if (!name.trim().isEmpty()) {
                addContact(name.trim());
            }
        }
        open(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        settle();
        print("launch");
        for (String step : System.getProperty("taps", "").split(";")) {
            if (!step.isEmpty()) {
                tap(step);
                settle();
                print(step);
            }
        }
        String screen = System.getProperty("screen");
        if (screen != null) {
            save(new File(screen));
        }
    }

    private Activity top() {
        return screens.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> beneath = screens.peek();
        if (beneath != null) {
            beneath.pause();
        }
        screens.push(Robolectric.buildActivity(screen, intent).setup());
        if (beneath != null) {
            beneath.stop();
        }
    }

    /** Runs what is queued, starts what the app started and closes what it finished. */
    private void settle() throws ClassNotFoundException {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && context().getPackageName().equals(started.getComponent().getPackageName())) {
                open(started);
            } else if (started != null) {
                Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
                intents.add("intent: " + describe(started) + (inner == null ? "" : " of " + describe(inner)));
            } else if (top().isFinishing() && screens.size() > 1) {
                screens.pop().pause().stop().destroy();
                screens.peek().restart().resume();
            } else {
                return;
            }
        }
    }

    private static String describe(Intent intent) {
        Bundle extras = intent.getExtras();
        StringBuilder text = new StringBuilder(intent.getAction() + " type=" + intent.getType());
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            if (!Intent.EXTRA_INTENT.equals(key)) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }

    private static Dialog openDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View window() {
        Dialog dialog = openDialog();
        return (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView();
    }

    private static void views(View view, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static boolean names(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        try {
            return view.getId() > 0 && text.equals(view.getResources().getResourceEntryName(view.getId()));
        } catch (RuntimeException noName) {
            return false;
        }
    }

    private void tap(String step) {
        List<View> shown = new ArrayList<>();
        views(window(), shown);
        if (step.startsWith("type:")) {
            for (View view : shown) {
                if (view instanceof EditText) {
                    ((EditText) view).setText(step.substring(5));
                    return;
                }
            }
            throw new IllegalStateException("no edit field on screen");
        }
        boolean hold = step.startsWith("hold:");
        String text = hold ? step.substring(5) : step;
        for (View view : shown) {
            if (names(view, text)) {
                press(view, hold);
                return;
            }
        }
        throw new IllegalStateException("nothing on screen is " + text);
    }

    /** A tap goes to the nearest clickable view, else to the list row it stands in, else to the view. */
    private static void press(View view, boolean hold) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (!hold && v.isClickable()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (hold) {
                    v.performLongClick();
                } else {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
        if (hold) {
            view.performLongClick();
        } else {
            view.performClick();
        }
    }

    private void print(String step) {
        System.out.println("== " + step + " ==");
        System.out.println("screen: " + top().getClass().getSimpleName());
        System.out.println("texts: " + texts(top().getWindow().getDecorView()));
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        intents.forEach(System.out::println);
        intents.clear();
    }

    private static String texts(View root) {
        List<View> shown = new ArrayList<>();
        views(root, shown);
        List<String> texts = new ArrayList<>();
        for (View view : shown) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return String.join(" | ", texts);
    }

    private void save(File file) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // A dialog is drawn into the same bitmap, centred over the screen, while a phone gives it
        // its own window placed by the system.
        Dialog dialog = openDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
