package com.renvozo.kankan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * Menu items and the actions behind them for the image grid and the viewer: rotate, crop, set
 * as, share, delete, details, edit and the camera item. The image to act on is always asked from
 * an ImageRequester, which hands it to a callback.
 */
public final class MenuActions {

    private MenuActions() {
    }

    /**
     * Runs one action on the requested image: 2 edits it in EffectActivity, 5 shows its details, 6
     * rotates it left and 7 right. Other codes do nothing and return false.
     */
    public static boolean performAction(int action, final Activity activity, Handler handler,
            Runnable onDelete, ImageRequester requester, Context context, String path,
            ProgressListener loader) {
        // Codes 2, 5, 6 and 7 are handled. Any other code returns false so the caller can try its
        // own handling.
        switch (action) {
            case 2:
                requester.request(new ImageResultCallback() {
                    public void onResult(Uri uri, MediaFile file, int localNumber) {
                        // The requester may hand over no uri or no file. Nothing is edited then.
                        if (uri == null || file == null)
                            return;
                        Intent intent = new Intent(activity, EffectActivity.class);
                        intent.setData(uri);
                        intent.putExtra("filepath", file.path);
                        // The edit result comes back to the activity as request code 121.
                        activity.startActivityForResult(intent, 121);
                    }
                });
                return true;
            case 5:
                return requestDetails(requester, handler, activity);
            case 6:
                // Negative degrees turn left, so -90 is a quarter turn left and 90 a quarter turn
                // right.
                return rotate(requester, -90, context, loader);
            case 7:
                return rotate(requester, 90, context, loader);
            default:
                return false;
        }
    }

    /**
     * Asks before deleting, unless confirming is switched off in the settings; onDelete does the
     * deleting. A null file uses the picture message.
     */
    public static void deleteItem(Activity activity, Runnable onDelete, MediaFile file) {
        // Confirmation is on when the setting has never been saved.
        boolean confirm = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("pref_gallery_confirm_delete_key", true);
        if (!confirm) {
            // With confirmation off, a null onDelete makes the call do nothing.
            if (onDelete != null)
                onDelete.run();
            return;
        }
        // The video message needs a known video file. A null file gets the picture message.
        int message = (file != null && ImageManager.isVideo(file))
                ? R.string.confirm_delete_video_message : R.string.confirm_delete_message;
        // One listener serves both buttons and holds onDelete.
        ConfirmDialogClickListener listener = new ConfirmDialogClickListener(onDelete);
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.confirm_delete_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    /**
     * The viewer's delete key: asks as deleteItem does for the shown picture.
     */
    public static void show(Activity activity, Runnable onDelete) {
        // A null file always selects the picture message.
        deleteItem(activity, onDelete, null);
    }

    /**
     * Rotates the requested image by degrees (negative is left) and stores its new thumbnail.
     */
    public static boolean rotate(ImageRequester requester, int degrees, Context context,
            ProgressListener loader) {
        requester.request(new ImageShareCallback(degrees, loader, context));
        return true;
    }

    /**
     * Adds the long-press items for one image. The returned updater shows only the items that
     * suit the file it is given.
     */
    public static MenuUpdater createContextMenu(Menu menu, final Activity activity,
            Handler handler, Runnable onDelete, final ImageRequester requester, Context context,
            final String path, ProgressListener loader) {
        // items that change the file, items always shown, items for pictures only, and items for
        // files that are sent as they are
        ArrayList writeItems = new ArrayList();
        ArrayList alwaysItems = new ArrayList();
        ArrayList imageItems = new ArrayList();
        ArrayList sendItems = new ArrayList();

        SubMenu rotateMenu = menu.addSubMenu(0, 0, 5, R.string.rotate)
                .setIcon(android.R.drawable.ic_menu_rotate);
        rotateMenu.add(0, 0, 0, R.string.rotate_left)
                .setOnMenuItemClickListener(new RotateLeftMenuItemListener(requester, context, loader))
                .setAlphabeticShortcut('l');
        rotateMenu.add(0, 0, 1, R.string.rotate_right)
                .setOnMenuItemClickListener(new RotateRightMenuItemListener(requester, context, loader))
                .setAlphabeticShortcut('r');
        // getItem is the submenu's own entry in the parent menu, so showing or hiding it covers
        // both rotate items.
        MenuItem rotateItem = rotateMenu.getItem();
        // Rotate and crop are listed both as changing the file and as picture-only. Delete is
        // listed only as changing the file.
        writeItems.add(rotateItem);
        imageItems.add(rotateItem);

        MenuItem cropItem = menu.add(0, 0, 6, R.string.camera_crop)
                .setOnMenuItemClickListener(new ActivityMenuItemListener(requester, activity))
                .setIcon(android.R.drawable.ic_menu_crop);
        writeItems.add(cropItem);
        imageItems.add(cropItem);

        MenuItem setAsItem = menu.add(0, 0, 7, R.string.setImage)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        requester.request(new ShareChooserCallback(path, activity));
                        return true;
                    }
                }).setIcon(android.R.drawable.ic_menu_set_as);
        imageItems.add(setAsItem);

        MenuItem shareItem = menu.add(0, 0, 8, R.string.camera_share)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        requester.request(new ShareProgressCallback(activity));
                        return true;
                    }
                }).setIcon(android.R.drawable.ic_menu_share);
        alwaysItems.add(shareItem);

        MenuItem deleteMenuItem = menu.add(0, 0, 9, R.string.camera_toss)
                .setOnMenuItemClickListener(new ActivityRunnableMenuItemListener(requester, activity, onDelete))
                .setIcon(android.R.drawable.ic_menu_delete);
        writeItems.add(deleteMenuItem);

        MenuItem detailsItem = menu.add(0, 0, 10, R.string.details)
                .setOnMenuItemClickListener(new HandlerActivityMenuItemListener(requester, handler, activity))
                .setIcon(android.R.drawable.ic_menu_info_details);
        alwaysItems.add(detailsItem);

        return new MenuVisibilityUpdater(writeItems, alwaysItems, imageItems, sendItems);
    }

    /**
     * Adds the item that opens the camera, for the album list and for picking a picture.
     */
    public static void addMenuItems(Menu menu, Activity activity) {
        // Order 1 places the camera item before items added with a higher order in the same menu.
        menu.add(0, 0, 1, R.string.capture_picture)
                .setOnMenuItemClickListener(new SingleActivityMenuItemListener(activity))
                .setIcon(android.R.drawable.ic_menu_camera);
    }

    /**
     * The file's size in bytes, or -1 when the file cannot be read.
     */
    public static long getFileSize(MediaFile file) {
        // -1 also covers a missing path.
        if (file == null || file.path == null)
            return -1L;
        File f = new File(file.path);
        // isFile is false for a directory and for a missing file, so both give -1.
        if (!f.isFile())
            return -1L;
        return f.length();
    }

    /**
     * Crop: the requested image goes to the crop screen.
     */
    static boolean requestCrop(ImageRequester requester, Activity activity) {
        requester.request(new CropImageCallback(activity));
        return true;
    }

    /**
     * Delete: asks first, then onDelete deletes the requested image.
     */
    static boolean requestDelete(ImageRequester requester, Activity activity, Runnable onDelete) {
        requester.request(new ImageActionCallback(activity, onDelete));
        return true;
    }

    /**
     * Details of the requested image in a dialog.
     */
    static boolean requestDetails(ImageRequester requester, Handler handler, final Activity activity) {
        requester.request(new ImageResultCallback() {
            public void onResult(Uri uri, MediaFile file, int localNumber) {
                if (file != null)
                    showDetails(activity, file);
            }
        });
        return true;
    }

    /**
     * Camera: opens the still-picture camera, if there is one.
     */
    static boolean openCamera(Activity activity) {
        Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
        try {
            // Without a camera activity the error is only logged. True is still returned, so the
            // click counts as handled.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.logException(e);
        }
        return true;
    }

    /**
     * Sets the text of one details value.
     */
    static void setDetailText(View details, String text, int valueId) {
        ((TextView) details.findViewById(valueId)).setText(text);
    }

    /**
     * Hides one details row.
     */
    static void hideDetailRow(View details, int rowId) {
        // GONE removes the row from the layout, leaving no blank space.
        details.findViewById(rowId).setVisibility(View.GONE);
    }

    private static void showDetails(Activity activity, MediaFile file) {
        // Inflated with no parent. The dialog's setView places it.
        View d = LayoutInflater.from(activity).inflate(R.layout.detailsview, null);
        ((TextView) d.findViewById(R.id.details_image_title)).setText(file.getDisplayName());

        long size = getFileSize(file);
        // An unreadable size shows empty text and keeps its row.
        setDetailText(d, size < 0 ? "" : Formatter.formatFileSize(activity, size),
                R.id.details_file_size_value);

        boolean isImage = ImageManager.isImage(file);
        // A width of 0 or less counts as unknown. Videos never show a resolution.
        if (isImage && file.getWidth() > 0) {
            setDetailText(d, file.getWidth() + " x " + file.getHeight(), R.id.details_resolution_value);
        } else {
            hideDetailRow(d, R.id.details_resolution_row);
        }

        ExifInterface exif = null;
        if (isImage) {
            try {
                // EXIF is read only for pictures. A read failure leaves exif null, and every
                // EXIF-based row is then hidden.
                exif = new ExifInterface(file.path);
            } catch (IOException e) {
                DebugLog.trace();
            }
        }
        setExifValue(d, exif, ExifInterface.TAG_MAKE, R.id.details_make_row, R.id.details_make_value);
        setExifValue(d, exif, ExifInterface.TAG_MODEL, R.id.details_model_row, R.id.details_model_value);

        float[] latLong = new float[2];
        // getLatLong fills latLong only when the file holds a position. Otherwise all three
        // location rows are hidden.
        if (exif != null && exif.getLatLong(latLong)) {
            setDetailText(d, String.valueOf(latLong[0]), R.id.details_latitude_value);
            setDetailText(d, String.valueOf(latLong[1]), R.id.details_longitude_value);
            // the address is looked up in the background and filled in, or its row hidden
            new GeocodeTask(new Geocoder(activity), latLong,
                    new ViewTextUpdater(new WeakReference(d))).execute();
        } else {
            hideDetailRow(d, R.id.details_latitude_row);
            hideDetailRow(d, R.id.details_longitude_row);
            hideDetailRow(d, R.id.details_location_row);
        }

        // Only videos show a duration. A null duration hides its row.
        String duration = ImageManager.isVideo(file) ? file.getDurationText() : null;
        if (duration != null) {
            setDetailText(d, duration, R.id.details_duration_value);
        } else {
            hideDetailRow(d, R.id.details_duration_row);
        }

        String dateTaken = exif == null ? null : exif.getAttribute(ExifInterface.TAG_DATETIME);
        // Without an EXIF date, the file's modification time is used, formatted with colons like
        // the EXIF date.
        if (dateTaken == null) {
            long modified = new File(file.path).lastModified();
            // lastModified gives 0 for a missing file, and the date row is then hidden.
            if (modified > 0)
                dateTaken = DateFormat.format("yyyy:MM:dd kk:mm:ss", new Date(modified)).toString();
        }
        if (dateTaken != null) {
            setDetailText(d, dateTaken, R.id.details_date_taken_value);
        } else {
            hideDetailRow(d, R.id.details_date_taken_row);
        }

        String mimeType = file.getMimeType();
        if (mimeType != null) {
            setDetailText(d, mimeType, R.id.details_pic_format_value);
        } else {
            hideDetailRow(d, R.id.details_pic_format_row);
        }
        setDetailText(d, file.path, R.id.details_pic_path_value);

        // A null listener on the button just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.details_panel_title)
                .setView(d)
                .setPositiveButton(R.string.details_ok, null)
                .show();
    }

    private static void setExifValue(View d, ExifInterface exif, String tag, int rowId, int valueId) {
        // A missing tag or no EXIF at all hides the row.
        String value = exif == null ? null : exif.getAttribute(tag);
        if (value != null) {
            setDetailText(d, value, valueId);
        } else {
            hideDetailRow(d, rowId);
        }
    }
}
