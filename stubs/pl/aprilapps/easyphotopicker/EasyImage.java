// Stand-in for EasyImage (not served here): picks an image through a chooser and hands it back as a file.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public final class EasyImage {

    /** Request code of the chooser; other request codes are left to the caller. */
    private static final int REQ_SOURCE_CHOOSER = 0x2f17;
    private static final String KEY_TYPE = "pl.aprilapps.easyphotopicker.type";

    /**
     * Only GALLERY here; EasyImage also has camera and document sources.
     */
    public enum ImageSource {
        GALLERY
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private EasyImage() {
    }

    /** Opens a chooser of apps that give an image; type comes back with the result. */
    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(KEY_TYPE, type).apply();
        // Lists only apps that supply image content; EasyImage's chooser also offers camera apps.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQ_SOURCE_CHOOSER);
    }

    /** For the chooser's result: copies the picked image to a temp file and reports it. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_SOURCE_CHOOSER) {
            return;
        }
        int type = PreferenceManager.getDefaultSharedPreferences(activity).getInt(KEY_TYPE, 0);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            callbacks.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        try {
            File file = copyToTempFile(activity, data.getData());
            callbacks.onImagesPicked(Collections.singletonList(file), ImageSource.GALLERY, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
        }
    }

    private static File copyToTempFile(Activity activity, Uri uri) throws Exception {
        File dir = new File(activity.getCacheDir(), "EasyImage");
        dir.mkdirs();
        File file = File.createTempFile("picked_", ".jpg", dir);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
