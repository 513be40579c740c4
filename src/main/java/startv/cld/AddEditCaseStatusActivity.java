/*
 * Hosts a four-tab screen for one case entry passed in the launching intent: matter details, a
 * five-step timeline, an update form that saves a status entry with up to four photo attachments,
 * and a history list whose documents can be downloaded. Each tab fragment stores its views in
 * static fields of this activity and starts a background task, and the activity, which implements
 * each task's listener, writes the results back into those views. Saving runs in a fixed order:
 * validation, the status update task, then, when the server returns a positive entry id, one
 * upload task for all attachments, and finally finish(). Static task fields double as busy flags
 * that block back navigation, repeated saves, new attachments and parallel downloads.
 */
package startv.cld;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import startv.cld.tasks.CaseDocumentUrlTask;
import startv.cld.tasks.CaseEntry;
import startv.cld.tasks.CaseStatusEntriesTask;
import startv.cld.tasks.DocumentInfo;
import startv.cld.tasks.DocumentUploadTask;
import startv.cld.tasks.MatterDetailsTask;
import startv.cld.tasks.Stage;
import startv.cld.tasks.StagesTask;
import startv.cld.tasks.TimelineItem;
import startv.cld.tasks.TimelineTask;
import startv.cld.tasks.UpdateCaseStatusTask;
import startv.cld.ui.CaseEntryAdapter2;
import startv.cld.utilities.AppUtils;

/**
 * Add/Edit case status
 *
 */

public class AddEditCaseStatusActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        CaseEntryAdapter2.OnCaseEntryActionListener, StagesTask.StagesListener,
        UpdateCaseStatusTask.UpdateCaseStatusListener, DocumentUploadTask.DocumentUploadListener,
        CaseDocumentUrlTask.CaseDocumentUrlListener, CaseStatusEntriesTask.CaseStatusEntriesListener,
        MatterDetailsTask.MatterDetailsListener, TimelineTask.TimelineListener{

    /**
     * Set in onCreate before any fragment is built; static helpers and the static fragment classes
     * use it as their Context, to start activities and to show dialogs.
     */
    private static AddEditCaseStatusActivity activityInstance;

    /**
     * Supplies the four tab fragments; onPageSelected relies on its position order.
     */
    private StatusPagerAdapter pagerAdapter;
    private ViewPager pager;

    /*--- UpdateStatusFragment ---*/
    private static View pendingAttachment = null;
    /**
     * Error text gathered while decoding a picked image; onActivityResult empties it before each
     * result, and handlePickedImage shows it as a toast only when it is non-empty.
     */
    private static String statusMessage = "";
    /**
     * Absolute path of the temp file the camera writes into; createImageFile sets it, each choice
     * in the source dialog clears it, and the request-code-1 branch of handlePickedImage decodes
     * from it.
     */
    private static String photoPath = "";
    /**
     * Last decoded and rotated image; reset to null before each result and on any decoding
     * failure.
     */
    private static Bitmap selectedBitmap;
    /**
     * Non-null from the start of the attachment upload until onDocumentsUploaded; while set,
     * saving, going back and adding attachments are refused.
     */
    private static DocumentUploadTask uploadTask;
    /**
     * Non-null while the status update request runs; onBackPressed refuses to leave while it is
     * set.
     */
    private UpdateCaseStatusTask saveTask;

    /**
     * Form views of the UPDATE tab, assigned in UpdateStatusFragment.onCreateView and read by the
     * activity when saving and when locking the form for upload.
     */
    private static EditText currentDescEdit;
    private static EditText oppositionEdit;
    private static EditText nextDescEdit;
    private static ViewGroup attachmentContainer;
    private static Button attachButton;
    private static Spinner stageSpinner;
    private static Spinner nextStageSpinner;
    /**
     * Holds a "Select Stage" placeholder at index 0 followed by the server's stages; both spinner
     * adapters are built from it in the same order, so a spinner position indexes straight into
     * it.
     */
    private static ArrayList<Stage> stageList;
    private static StagesTask stageListTask;
    /**
     * The entry from the "entry_data" extra; the form writes into it (stage id via setStatusId,
     * next stage via setPriority, next date via setReference, current date via setUpdatedDate,
     * texts via setRegion, setSubject and setRemarks) and the save task sends it.
     */
    private static CaseEntry matterEntry;
    /**
     * Shared by the initial stage load, the save and the document URL request; each callback
     * dismisses whichever dialog was shown last.
     */
    private static ProgressDialog progressDialog;
    /**
     * True only when the stored role name equals "Admin" ignoring case; non-admins cannot change
     * the stage or current date of an existing entry.
     */
    private static boolean isAdmin;
    /**
     * Non-null from the download confirmation until the download-complete broadcast or a failed
     * URL lookup; onDocumentClick refuses a second download while it is set.
     */
    private static CaseDocumentUrlTask downloadTask;


    /*--- MatterHistoryFragment ---*/
    private static RecyclerView historyRecycler;
    private static TextView historyEmptyView;
    private static ProgressBar historyProgress;
    private static CaseStatusEntriesTask historyTask;
    /**
     * Rebuilt on every successful history load with this activity as its listener, so document
     * taps reach onDocumentClick.
     */
    private CaseEntryAdapter2 historyAdapter;


    /*--- MatterDetailsFragment ---*/
    private static TextView detailsView, customFieldsView, customFieldsLabel;
    private static ProgressBar detailsProgress;
    private static MatterDetailsTask detailsTask;
    /**
     * Accumulate the lines streamed by MatterDetailsTask; onFinished empties both so a later load
     * starts from nothing.
     */
    private StringBuilder detailsBuilder;
    private StringBuilder customFieldsBuilder;


    /*--- TimeLine Fragment ---*/
    private static TextView timelineEmptyView,
            stage1Title,stage2Title,stage3Title,stage4Title,stage5Title,
            stage1Date,stage2Date,stage3Date,stage4Date,stage5Date,
            stage1Details,stage2Details,stage3Details,stage4Details;
    /**
     * Non-null while the timeline request runs; TimelineFragment starts a new one only when it is
     * null.
     */
    private static TimelineTask timelineTask;


    /*--- Lifecycle Methods ---*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fresh builders per activity instance, since these fields are not static and the detail
        // callbacks append to them.
        detailsBuilder = new StringBuilder();
        detailsBuilder.setLength(0);

        customFieldsBuilder = new StringBuilder();
        customFieldsBuilder.setLength(0);

        // The field is static and could still hold a task from an earlier instance, which would
        // block every download on this screen.
        downloadTask = null;

        // A missing preference yields "", which leaves isAdmin false.
        if (prefs.getString(getString(R.string.role_name), "").equalsIgnoreCase("Admin")) {
            isAdmin = true;
        } else {
            isAdmin = false;
        }

        // Must be set before the pager creates its fragments, because their onCreateView and the
        // static helpers use it.
        activityInstance = this;

        // A new list per instance, so stages from an earlier screen are not shown; onStagesLoaded
        // also clears it before filling.
        stageList = new ArrayList<>();

        // Without extras matterEntry keeps its previous static value, which every fragment then
        // reads.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            matterEntry = (CaseEntry) extras.getSerializable("entry_data");
            setTitle(matterEntry.getNote());
        }

        // Tabs come in adapter order: DETAILS, TIMELINE, UPDATE, HISTORY.
        pagerAdapter = new StatusPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        // The tab layout's first child is the strip holding the tab views; giving it a 2x1 light
        // grey drawable draws thin vertical dividers between tabs, inset by 35 pixels.
        View root = tabLayout.getChildAt(0);
        if(root instanceof LinearLayout) {
            ((LinearLayout)root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.LTGRAY);
            drawable.setSize(2, 1);
            ((LinearLayout)root).setDividerPadding(35);
            ((LinearLayout)root).setDividerDrawable(drawable);
        }

        // Page changes drive the save button's visibility.
        pager.setOnPageChangeListener(this);
        // With four pages, a limit of 4 makes the pager create and keep every fragment at once, so
        // all four load tasks start when the screen opens and their static views are never torn
        // down on tab switches.
        pager.setOffscreenPageLimit(4);

        // The receiver clears downloadTask when DownloadManager reports a completed download;
        // onDestroy unregisters it.
        registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action starts hidden because the first tab shown is DETAILS; onPageSelected
        // reveals it on UPDATE.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        if(saveMenuItem != null){
            saveMenuItem.setVisible(false);
        }
        return true;
    }

    /**
     * Null until the options menu is created, which is why onPageSelected checks it.
     */
    private MenuItem saveMenuItem;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Up navigation finishes directly and does not check running tasks, unlike onBackPressed.
        if (id == android.R.id.home) {
            AddEditCaseStatusActivity.this.finish();
        } else if(id == R.id.action_save){
            // Saving is refused while attachments upload, since a second save would create another
            // entry.
            if(AddEditCaseStatusActivity.uploadTask == null) {
                // On failure validateInputs has already shown the reason, so nothing else happens.
                if (AddEditCaseStatusActivity.this.validateInputs()) {
                    matterEntry.setRegion(currentDescEdit.getText().toString().trim());
                    matterEntry.setSubject(oppositionEdit.getText().toString().trim());
                    // Flag 2 entries carry a next-activity section; for other flags the next date
                    // (reference) and remarks are blanked so values loaded from an existing entry
                    // are not sent.
                    if (matterEntry.getFlag() == 2) {
                        matterEntry.setRemarks(nextDescEdit.getText().toString().trim());
                    } else {
                        matterEntry.setReference("");
                        matterEntry.setRemarks("");
                    }

                    // Not cancellable, so the user cannot act until onCaseStatusUpdated dismisses
                    // it.
                    progressDialog = ProgressDialog.show(AddEditCaseStatusActivity.this,
                            "", "Saving activity...", true);
                    progressDialog.setCancelable(false);

                    // The task reports to onCaseStatusUpdated, which clears saveTask.
                    saveTask = new UpdateCaseStatusTask(AddEditCaseStatusActivity.this, matterEntry);
                    saveTask.execute();
                }
            } else {
                Toast.makeText(AddEditCaseStatusActivity.this, "Wait while upload...",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPageSelected(int position){
        // Position 2 is the UPDATE tab in StatusPagerAdapter, the only tab whose form can be
        // saved.
        if(position == 2 && saveMenuItem != null){
            saveMenuItem.setVisible(true);
        } else {
            if(saveMenuItem != null)
                saveMenuItem.setVisible(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while either the save or the upload task is set.
        if(uploadTask == null && saveTask == null){
            super.onBackPressed();
        } else {
            Toast.makeText(AddEditCaseStatusActivity.this, "Wait while saving data!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before every result so an earlier failure message is not shown again; cancelled
        // pickers leave these cleared and add nothing.
        AddEditCaseStatusActivity.statusMessage = "";
        AddEditCaseStatusActivity.selectedBitmap = null;
        if (resultCode == RESULT_OK) {
            // Code 2 comes from the gallery pick and 1 from the camera, both started in
            // showAttachmentSourceDialog.
            if (requestCode == 2) {
                handlePickedImage(data, requestCode);
            } else if (requestCode == 1) {
                handlePickedImage(data, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes match those passed by handleDocumentAction: 3 for adding an attachment, 4 for
        // downloading.
        switch (requestCode) {
            case 3:
                // grantResults is empty when the request was interrupted, which counts as denied.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AddEditCaseStatusActivity.showAttachmentSourceDialog();
                }
                else {
                    Toast.makeText(AddEditCaseStatusActivity.this, "Permission not granted!",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case 4:
                // A grant does not resume the download; the user taps the document again.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(AddEditCaseStatusActivity.this, "You can download now!",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(AddEditCaseStatusActivity.this, "Permission not granted!",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /*--- ViewPager.OnPageChangeListener Methods ---*/
    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}


    /*--- Module methods ---*/
    private boolean validateInputs(){
        // Shows the first failing check as a toast and returns false; a stage id below 1 counts as
        // not chosen. Example: a flag 2 entry with stage set but next-stage id 0 stops at "Select
        // next stage!" before the date is checked.
        boolean valid = false;
        if(matterEntry.getFlag() == 2){
            if(matterEntry.getStatusId() < 1){
                Toast.makeText(AddEditCaseStatusActivity.this, "Select stage!",
                        Toast.LENGTH_SHORT).show();
                return valid;
            }
            if(matterEntry.getPriority() < 1){
                Toast.makeText(AddEditCaseStatusActivity.this, "Select next stage!",
                        Toast.LENGTH_SHORT).show();
                return valid;
            }
            // The next date lives in reference, written only by the date picker or loaded from the
            // entry.
            if(matterEntry.getReference() == null || matterEntry.getReference().length() == 0){
                Toast.makeText(AddEditCaseStatusActivity.this, "Add next date!",
                        Toast.LENGTH_SHORT).show();
                return valid;
            }
        } else {
            // Entries without the next-activity section need only a stage.
            if(matterEntry.getStatusId() < 1){
                Toast.makeText(AddEditCaseStatusActivity.this, "Select Stage!",
                        Toast.LENGTH_SHORT).show();
                return valid;
            }
        }

        return true;
    }

    /**
     * Static so the static fragment can call it; it works through activityInstance and starts the
     * camera with request code 1 or the gallery with request code 2.
     */
    private static void showAttachmentSourceDialog() {
        final CharSequence[] items = { "Take Photo", "Choose from Library", "Cancel" };
        final AlertDialog.Builder builder = new AlertDialog.Builder(AddEditCaseStatusActivity.activityInstance);
        builder.setTitle("Choose Attachment Source");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Cleared on every choice; only a successful createImageFile sets it again.
                photoPath = "";
                if (items[item].equals("Take Photo")) {
                    // On Android 6.0 and later the camera permission is checked at runtime; a
                    // missing grant opens the app's system settings page rather than asking in
                    // place.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(AddEditCaseStatusActivity.activityInstance,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(AddEditCaseStatusActivity.activityInstance, "Enable Camera Permission!",
                                    Toast.LENGTH_LONG).show();

                            Intent settingsIntent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", AddEditCaseStatusActivity.activityInstance.getPackageName(), null));
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // NEW_TASK opens the settings page in its own task.
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AddEditCaseStatusActivity.activityInstance.startActivity(settingsIntent);
                        } else {
                            Intent takePictureIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);

                            // Skips the capture with a toast when no app can handle the capture
                            // intent.
                            if (takePictureIntent.resolveActivity(AddEditCaseStatusActivity.activityInstance.getPackageManager()) != null) {
                                File photoFile = null;
                                try {
                                    // A failure shows the exception text and leaves photoFile
                                    // null, so no capture starts.
                                    photoFile = createImageFile();
                                } catch (IOException ex) {

                                    Toast.makeText(AddEditCaseStatusActivity.activityInstance, ex.toString(), Toast.LENGTH_LONG).show();

                                }
                                if (photoFile != null) {
                                    // EXTRA_OUTPUT makes the camera write the full image to that
                                    // file, so the result is later read from photoPath rather than
                                    // from the returned intent.
                                    takePictureIntent.putExtra(
                                            MediaStore.EXTRA_OUTPUT, Uri
                                                    .fromFile(photoFile));
                                    AddEditCaseStatusActivity.activityInstance.startActivityForResult(
                                            takePictureIntent, 1);
                                }
                            } else {
                                Toast.makeText(AddEditCaseStatusActivity.activityInstance, "Not Resolved!", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Intent takePictureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        if (takePictureIntent.resolveActivity(AddEditCaseStatusActivity.activityInstance.getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            } catch (IOException ex) {

                                Toast.makeText(AddEditCaseStatusActivity.activityInstance, ex.toString(), Toast.LENGTH_LONG)
                                        .show();

                            }
                            if (photoFile != null) {
                                takePictureIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photoFile));
                                AddEditCaseStatusActivity.activityInstance.startActivityForResult(
                                        takePictureIntent, 1);
                            }
                        } else {
                            Toast.makeText(AddEditCaseStatusActivity.activityInstance, "Not Resolved!",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (items[item].equals("Choose from Library")) {
                    // Gallery access needs the read-storage permission on Android 6.0 and later; a
                    // missing grant again sends the user to settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(AddEditCaseStatusActivity.activityInstance,
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(AddEditCaseStatusActivity.activityInstance, "Enable Permission!",
                                    Toast.LENGTH_LONG).show();

                            Intent settingsIntent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", AddEditCaseStatusActivity.activityInstance.getPackageName(), null));
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AddEditCaseStatusActivity.activityInstance.startActivity(settingsIntent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            AddEditCaseStatusActivity.activityInstance.startActivityForResult(Intent
                                                    .createChooser(intent, "Select Profile Photo"),
                                    2);
                        }
                    } else {
                        // Before Android 6.0 the permission is granted at install, so the picker
                        // opens directly without a chooser.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        AddEditCaseStatusActivity.activityInstance.startActivityForResult(intent, 2);
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * createTempFile adds digits between prefix and suffix, so two captures in the same second
     * still get different files in the public Pictures folder; the path is kept for the code-1
     * result.
     */
    private static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.ENGLISH).format(new Date());
        String imageFileName = "JPG_" + timeStamp + "_";
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        photoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Linear scan by stage id; the first match wins and no match leaves the spinner's selection
     * unchanged.
     */
    private static void selectSpinnerItemById(long id, ArrayList<Stage> stageList, Spinner spinner) {
        for (int i = 0; i < stageList.size(); i++) {
            if (stageList.get(i).getId() == id) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Both branches run the same pipeline: read the image size, decode it downsampled, rotate it
     * upright from its EXIF tag, compress it to JPEG, Base64 it into a DocumentInfo and add a
     * preview row. Any exception leaves selectedBitmap null and records a message instead of
     * adding a row.
     */
    private void handlePickedImage(Intent data, int requestCode) {
        if (requestCode == 2) {
            // Code 2: the picked content URI is resolved to a file path through the media store's
            // DATA column, because the decoding below works on file paths.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();

                String picturePath = cursor.getString(column_index);
                cursor.close();
                try {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills
                    // outWidth and outHeight.
                    BitmapFactory.decodeFile(picturePath, bounds);

                    int width = bounds.outWidth;
                    int height = bounds.outHeight;

                    int scaledWidth = 500;
                    int scaledHeight = 500;

                    // Downsamples so the shorter side stays at or above 500 pixels. Example:
                    // 4000x3000 gives min(8, 6) = 6, which the decoder rounds down to a power of
                    // two, 4, yielding 1000x750. Images under 500 pixels on a side give 0, which
                    // the decoder treats as 1 (full size).
                    int inSampleSize = Math.min(width / scaledWidth, height
                            / scaledHeight);

                    bounds.inJustDecodeBounds = false;
                    bounds.inSampleSize = inSampleSize;
                    bounds.inPurgeable = true;

                    selectedBitmap = BitmapFactory.decodeFile(picturePath,
                            bounds);

                    // The orientation is read from the original file because the decoded bitmap
                    // does not carry EXIF data.
                    ExifInterface exif = new ExifInterface(picturePath);
                    int orientation = exif
                            .getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);

                    // Orientations other than the three rotations, including mirrored ones, leave
                    // the matrix as identity.
                    Matrix matrix = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);

                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);

                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);

                    }

                    // Applies the rotation; 90 and 270 swap width and height.
                    selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0,
                            selectedBitmap.getWidth(),
                            selectedBitmap.getHeight(), matrix, true);

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // Quality 100 keeps the downsampled image at the highest JPEG quality; size is
                    // controlled by the sampling above.
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                    if (selectedBitmap != null) {
                        // NO_WRAP yields a single line with no line breaks, which is what travels
                        // in DocumentInfo's value.
                        String photo = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
                        Calendar cal = Calendar.getInstance();
                        DocumentInfo docInfo = new DocumentInfo();
                        // The name is "CLD_" plus the current time in milliseconds and ".jpg",
                        // independent of the source file's name.
                        docInfo.setName("CLD_" + String.valueOf(cal.getTimeInMillis()) + ".jpg");
                        docInfo.setValue(photo);

                        addAttachmentView(docInfo, selectedBitmap);
                    }

                } catch (Exception e) {
                    selectedBitmap = null;
                    AddEditCaseStatusActivity.statusMessage = "@FromGallery Main exception: " + e.getMessage();
                }

            } else {
                selectedBitmap = null;
                // A null cursor means the URI could not be resolved to a file path, so nothing is
                // attached.
                AddEditCaseStatusActivity.statusMessage = "@FromGallery : Cursor is Empty";
            }
        } else if (requestCode == 1){
            // Code 1: decodes the file the camera wrote to photoPath.
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, bounds);

                int width = bounds.outWidth;
                int height = bounds.outHeight;

                int scaledWidth = 500;
                int scaledHeight = 500;

                int inSampleSize = Math.min(width / scaledWidth,
                        height / scaledHeight);

                bounds.inJustDecodeBounds = false;
                bounds.inSampleSize = inSampleSize;
                bounds.inPurgeable = true;

                selectedBitmap = BitmapFactory.decodeFile(photoPath, bounds);

                ExifInterface exif = new ExifInterface(photoPath);
                int orientation = exif
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);

                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);

                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);

                }

                selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0,
                        selectedBitmap.getWidth(), selectedBitmap.getHeight(),
                        matrix, true);

                // Compression happens only after the bitmap is known to be non-null here; a null
                // bitmap from a failed decode makes createBitmap above throw and lands in the
                // catch.
                if (selectedBitmap != null) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    String photo = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
                    Calendar cal = Calendar.getInstance();
                    DocumentInfo docInfo = new DocumentInfo();
                    docInfo.setName("CLD_" + String.valueOf(cal.getTimeInMillis()) + ".jpg");
                    docInfo.setValue(photo);

                    addAttachmentView(docInfo, selectedBitmap);
                }

            } catch (Exception e) {
                selectedBitmap = null;
                AddEditCaseStatusActivity.statusMessage = "@FromCamera Main : " + e.getMessage();
            }
        }

        // Reports any failure from either branch once, after processing.
        if (AddEditCaseStatusActivity.statusMessage.length() > 0) {
            Toast.makeText(AddEditCaseStatusActivity.this, AddEditCaseStatusActivity.statusMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static so the gallery and camera paths share it; the row is inflated against the container
     * for layout params but attached only by addView below.
     */
    private static void addAttachmentView(final DocumentInfo docInfo, Bitmap docImage) {
        final ViewGroup itemView = (ViewGroup) LayoutInflater.from(AddEditCaseStatusActivity.activityInstance).inflate(
                R.layout.attached_item,
                AddEditCaseStatusActivity.attachmentContainer, false);

        ImageView attachedImage = (ImageView) itemView.findViewById(R.id.attached_image);
        TextView attachedFileName = (TextView) itemView.findViewById(R.id.file_name);
        ImageButton deleteButton = (ImageButton) itemView.findViewById(R.id.delete_button);

        attachedImage.setImageBitmap(docImage);
        attachedFileName.setText(docInfo.getName());
        // The tag carries the encoded document, which onCaseStatusUpdated reads back from each row
        // to build the upload list.
        itemView.setTag(docInfo);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembers which row to remove; DeleteAttachmentDialog removes it on Yes and
                // clears the field when dismissed.
                AddEditCaseStatusActivity.pendingAttachment = itemView;
                DeleteAttachmentDialog dialog = new DeleteAttachmentDialog();
                dialog.show(AddEditCaseStatusActivity.activityInstance.getSupportFragmentManager(), "delete_dialog");
            }
        });

        // Index 0 puts the newest attachment first; the upload indexes rows in this order.
        AddEditCaseStatusActivity.attachmentContainer.addView(itemView, 0);
    }

    /**
     * Request code 3 leads to the attachment source dialog and 4 to the download confirmation;
     * docId matters only for 4. Both require write-storage access on Android 6.0 and later.
     */
    private static void handleDocumentAction(int requestCode, int docId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(AddEditCaseStatusActivity.activityInstance,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // After an earlier denial the rationale flag is true, and the user is sent to
                // settings; otherwise the permission is requested and onRequestPermissionsResult
                // continues with the same code.
                if (ActivityCompat.shouldShowRequestPermissionRationale(AddEditCaseStatusActivity.activityInstance,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(AddEditCaseStatusActivity.activityInstance,
                            "Enable the 'Storage' permission to use this feature.", Toast.LENGTH_LONG).show();

                    Intent settingsIntent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package",AddEditCaseStatusActivity.activityInstance.getPackageName(), null));
                    settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AddEditCaseStatusActivity.activityInstance.startActivity(settingsIntent);

                } else {
                    ActivityCompat.requestPermissions(AddEditCaseStatusActivity.activityInstance,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            requestCode);
                }
            } else {
                // Permission already held: proceed straight to the chosen action.
                if(requestCode == 3){
                    AddEditCaseStatusActivity.showAttachmentSourceDialog();
                } else {
                    ConfirmDownloadDialog dialog = new ConfirmDownloadDialog();
                    Bundle args = new Bundle();
                    args.putInt("docId", docId);
                    dialog.setArguments(args);
                    dialog.show(AddEditCaseStatusActivity.activityInstance.getSupportFragmentManager(), "confirm_dialog");
                }
            }
        } else {
            // Before Android 6.0 storage access is granted at install, so the action proceeds
            // without any check.
            if(requestCode == 3){
                AddEditCaseStatusActivity.showAttachmentSourceDialog();
            } else {
                ConfirmDownloadDialog dialog = new ConfirmDownloadDialog();
                Bundle args = new Bundle();
                args.putInt("docId", docId);
                dialog.setArguments(args);
                dialog.show(AddEditCaseStatusActivity.activityInstance.getSupportFragmentManager(), "confirm_dialog");
            }
        }
    }

    /**
     * Called with the name and URL returned by CaseDocumentUrlTask; empty values end the download
     * attempt at once, while a queued request leaves downloadTask set until downloadReceiver
     * clears it.
     */
    private static void downloadFile(String fileName, String url) {
        if (fileName.length() > 0 && url.length() > 0) {
            Toast.makeText(AddEditCaseStatusActivity.activityInstance, "Downloading...", Toast.LENGTH_LONG).show();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription(AddEditCaseStatusActivity.activityInstance.getString(R.string.app_name));
            request.setTitle(fileName);

            // The saved file is made visible to the media scanner and the notification stays after
            // completion, since this screen shows no progress of its own.
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file keeps the server's name inside the public Downloads folder.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager manager = (DownloadManager) AddEditCaseStatusActivity.activityInstance.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);

        } else {
            // Clearing it lets the user try another document.
            downloadTask = null;
            Toast.makeText(AddEditCaseStatusActivity.activityInstance, "Wrong File Name / Path!",
                    Toast.LENGTH_SHORT).show();
        }
    }


    /*--- Implement MatterDetailsTask Event Methods ---*/
    @Override
    public void onDetailLine(String line) {
        // The text is shown before the separator is added, so the view never ends with a blank
        // line. Example: lines "A" then "B" show "A", then "A\nB".
        detailsBuilder.append(line);
        detailsView.setText(detailsBuilder.toString());
        detailsBuilder.append("\n");
    }

    @Override
    public void onSecondLine(String line) {
        // Same streaming as onDetailLine; the custom-field label and view become visible with the
        // first line.
        customFieldsBuilder.append(line);
        customFieldsView.setText(customFieldsBuilder.toString());
        customFieldsBuilder.append("\n");
        customFieldsLabel.setVisibility(View.VISIBLE);
        customFieldsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinished(String errorMsg, String responseCode) {
        // A response code other than "0" without an error message is treated as an expired session
        // and triggers a refresh.
        detailsProgress.setVisibility(View.GONE);
        detailsTask = null;
        if (errorMsg.length() == 0) {
            if (!responseCode.equals("0")) {
                new SessionRefreshTask().execute();
            }
        } else {
            // Errors mentioning "session" in any case trigger a session refresh instead of being
            // shown in the views.
            if (errorMsg.toLowerCase().contains("session")) {
                Toast.makeText(AddEditCaseStatusActivity.this, errorMsg, Toast.LENGTH_SHORT)
                        .show();
                new SessionRefreshTask().execute();
            } else {
                // With no detail lines yet the error replaces the details text; otherwise it goes
                // to the custom-field area so details already shown stay.
                if (detailsBuilder.length() == 0) {
                    detailsView.setText(errorMsg);
                } else {
                    customFieldsView.setText(errorMsg);
                    customFieldsLabel.setVisibility(View.VISIBLE);
                    customFieldsView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Empties both builders so a later load does not append to this load's text.
        detailsBuilder.setLength(0);
        customFieldsBuilder.setLength(0);
    }


    /*--- Implement Case Status Entries Event Methods ---*/
    @Override
    public void onCaseStatusEntriesLoaded(ArrayList<CaseEntry> caseEntryList, String errorMsg, String responseCode) {
        // Clearing historyTask marks the load as finished; tapping the empty view starts another
        // one.
        historyProgress.setVisibility(View.GONE);
        historyTask = null;
        if (errorMsg.length() == 0) {
            if(responseCode.equals("0")) {
                if (caseEntryList.size() > 0) {
                    historyEmptyView.setVisibility(View.GONE);
                    historyRecycler.setVisibility(View.VISIBLE);
                    // A new adapter per load replaces the old list rather than merging into it.
                    historyAdapter = null;
                    historyAdapter = new CaseEntryAdapter2(caseEntryList, this);
                    historyRecycler.setAdapter(historyAdapter);

                } else {
                    // The empty view doubles as a retry button through
                    // MatterHistoryFragment.onClick.
                    historyEmptyView.setText("No History Found!");
                    historyEmptyView.setVisibility(View.VISIBLE);
                    historyRecycler.setVisibility(View.GONE);
                }
            } else {
                new SessionRefreshTask().execute();
            }
        } else {
            if(errorMsg.toLowerCase().contains("session")){
                Toast.makeText(AddEditCaseStatusActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                new SessionRefreshTask().execute();
            } else {
                historyEmptyView.setText(errorMsg);
                historyEmptyView.setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.GONE);
            }
        }
    }


    /*--- Implement DocumentUploadListener Event Methods ---*/
    @Override
    public void onDocumentProgress(String countStr, String errorMsg, int docIndex) {

        // docIndex is the child index given to each DocumentInfo by setCount(i) when the upload
        // started. It stays valid because adding and removing attachments is blocked while
        // uploadTask is set, and the delete buttons are hidden.
        View itemView = AddEditCaseStatusActivity.attachmentContainer.getChildAt(docIndex);
        // Each row's delete button was hidden and its spinner shown when the upload started; this
        // turns the spinner off and brings the button back with a status icon.
        ImageButton deleteButton = (ImageButton) itemView.findViewById(R.id.delete_button);
        ProgressBar docProgress = (ProgressBar) itemView.findViewById(R.id.doc_progress);
        docProgress.setVisibility(View.GONE);
        int count = 0;
        try{
            // A non-numeric count leaves 0, which counts as a failed upload.
            count = Integer.parseInt(countStr);
        }catch(NumberFormatException e){
        }
        if(errorMsg.length() == 0 && count > 0){
            deleteButton.setImageResource(R.drawable.ic_confrm);
        } else {
            // Session errors toast and refresh, leaving the row's icon as it was; other failures
            // show the problem icon.
            if(errorMsg.toLowerCase().contains("session")){
                Toast.makeText(AddEditCaseStatusActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                new SessionRefreshTask().execute();
            } else {
                deleteButton.setImageResource(R.drawable.ic_problem);
            }
        }

        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDocumentsUploaded() {
        // Called after the upload task finishes; the screen closes whatever icons the rows ended
        // with.
        uploadTask = null;
        AddEditCaseStatusActivity.this.finish();
    }


    /*--- Implement Update Case Status Event Methods ---*/
    @Override
    public void onCaseStatusUpdated(String data, String errorMsg, String responseCode) {
        // Clears the busy flag and the non-cancellable dialog before handling any outcome.
        saveTask = null;
        progressDialog.dismiss();
        if(errorMsg.length() == 0){
            if(responseCode.equals("0")) {
                // AppUtils.isError decides whether data is error text or the new entry id; error
                // text mentioning "session" also triggers a refresh.
                if(AppUtils.isError(data)){
                    Toast.makeText(AddEditCaseStatusActivity.this, data, Toast.LENGTH_SHORT).show();
                    if(data.toLowerCase().contains("session")){
                        new SessionRefreshTask().execute();
                    }
                } else {
                    int entryId = 0;
                    try{
                        // Non-numeric data leaves 0 and is reported as a failed save. Example:
                        // data "57" gives entryId 57, and every attachment is then uploaded
                        // against entry 57.
                        entryId = Integer.parseInt(data);
                    }catch(NumberFormatException e){
                    }
                    if(entryId > 0){
                        // Tells MainActivity to reload its list, since a status entry now exists.
                        MainActivity.needsReload = true;
                        // Upload attached docs
                        if(attachmentContainer.getChildCount() > 0) {
                            // Locks the form before the upload starts; uploadTask being set also
                            // blocks saving, attaching and going back.
                            showUploadingState();
                            ArrayList<DocumentInfo> documents = new ArrayList<>();
                            for(int i = 0;i < attachmentContainer.getChildCount(); i++) {
                                View itemView = attachmentContainer.getChildAt(i);
                                DocumentInfo docInfo = (DocumentInfo) itemView.getTag();
                                // The index written here comes back as docIndex in
                                // onDocumentProgress and picks the row to update, so it must match
                                // the child order at upload time.
                                docInfo.setCount(i);
                                documents.add(docInfo);

                                ImageButton deleteButton = (ImageButton) itemView.findViewById(R.id.delete_button);
                                ProgressBar docProgress = (ProgressBar) itemView.findViewById(R.id.doc_progress);
                                deleteButton.setVisibility(View.GONE);
                                docProgress.setVisibility(View.VISIBLE);
                                // Re-applies the row's own layout params so the container lays the
                                // row out again after the visibility changes.
                                attachmentContainer.updateViewLayout(itemView, itemView.getLayoutParams());
                            }
                            // One task uploads all documents and reports per row through
                            // onDocumentProgress and once through onDocumentsUploaded.
                            uploadTask = new DocumentUploadTask(AddEditCaseStatusActivity.this, entryId, documents);
                            uploadTask.execute();

                        } else {
                            AddEditCaseStatusActivity.this.finish();
                        }
                    } else {
                        Toast.makeText(AddEditCaseStatusActivity.this, "Activity could not saved, try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                new SessionRefreshTask().execute();
            }
        } else {
            Toast.makeText(AddEditCaseStatusActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the form through the fragment's static rootView; hides every input section so nothing
     * changes during upload, and relabels the attach button, whose clicks are already ignored
     * while uploadTask is set.
     */
    private void showUploadingState(){
        View rootView = UpdateStatusFragment.rootView;
        Button uploadButton = (Button) rootView.findViewById(R.id.button_attach_file);
        uploadButton.setText("Wait while upload...");

        rootView.findViewById(R.id.layout_1).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_2).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_3).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_4).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_5).setVisibility(View.GONE);
        currentDescEdit.setVisibility(View.GONE);
        oppositionEdit.setVisibility(View.GONE);
        rootView.findViewById(R.id.next_activity_layout).setVisibility(View.GONE);
    }


    /*--- Implement Stages Event Methods ---*/
    @Override
    public void onStagesLoaded(ArrayList<Stage> stages, String errorMsg,
                               String responseCode) {
        // A successful load rebuilds stageList with the placeholder first; a parallel list of
        // titles feeds one adapter, so spinner positions and list indices match.
        stageListTask = null;
        if (errorMsg.length() == 0) {
            if (responseCode.equals("0")) {
                if (stages.size() > 0) {
                    // Clearing first keeps a repeated load from duplicating stages.
                    stageList.clear();
                    Stage s = new Stage();
                    s.setTitle("Select Stage");
                    stageList.add(s);
                    stageList.addAll(stages);

                    ArrayList<String> titleList = new ArrayList<>();
                    for (Stage stg : stageList) {
                        titleList.add(stg.getTitle());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                            AddEditCaseStatusActivity.this, android.R.layout.simple_spinner_item, titleList);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    stageSpinner.setAdapter(adapter);

                    // Only an existing entry (typeId above 0) gets a preselected stage, found by
                    // id through selectSpinnerItemById.
                    if(matterEntry.getTypeId() > 0){
                        selectSpinnerItemById(matterEntry.getPriority(), stageList, stageSpinner);
                    }

                    // The next-stage spinner exists only for flag 2 entries and shares the same
                    // adapter, so its positions also index stageList.
                    if(matterEntry.getFlag() == 2){
                        nextStageSpinner.setAdapter(adapter);
                    }

                    // at last, dismiss loader
                    progressDialog.dismiss();

                } else {
                    // Without stages the form cannot be saved, so the screen closes.
                    progressDialog.dismiss();
                    Toast.makeText(AddEditCaseStatusActivity.this,
                            "No stage found for this matter, try again!", Toast.LENGTH_LONG).show();
                    AddEditCaseStatusActivity.this.finish();
                }
            } else {
                // A response code other than "0" means the session must be refreshed.
                progressDialog.dismiss();
                new SessionRefreshTask().execute();
            }
        } else {
            if (errorMsg.toLowerCase().contains("session")) {
                progressDialog.dismiss();
                Toast.makeText(AddEditCaseStatusActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                new SessionRefreshTask().execute();
            } else {
                // Any other error also closes the screen, as the form is unusable without stages.
                progressDialog.dismiss();
                Toast.makeText(AddEditCaseStatusActivity.this, errorMsg, Toast.LENGTH_LONG)
                        .show();
                AddEditCaseStatusActivity.this.finish();
            }
        }
    }


    /*--- Implement Case Entry Adapter Event Methods ---*/
    @Override
    public void onDocumentClick(DocumentInfo model) {
        // The document's count is passed as the id that CaseDocumentUrlTask looks up; a download
        // already in progress makes the tap show a toast instead.
        if(downloadTask == null){
            handleDocumentAction(4, model.getCount());
        } else {
            Toast.makeText(AddEditCaseStatusActivity.this, "Download in progress!",
                    Toast.LENGTH_SHORT).show();
        }
    }


    /*--- Implement Case Document URL Event Methods ---*/
    @Override
    public void onCaseDocumentsLoaded(ArrayList<DocumentInfo> docList, String errorMsg, String responseCode) {
        // The dialog can be null if no download or save dialog was ever shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (errorMsg.length() == 0) {
            if (!responseCode.equals("0")) {
                downloadTask = null;
                new SessionRefreshTask().execute();
            } else if (docList.size() > 0) {
                // Only the first returned document is downloaded; its value is used as the
                // download URL.
                DocumentInfo docInfo = docList.get(0);
                downloadFile(docInfo.getName(), docInfo.getValue());

            } else {
                // Each failure path clears downloadTask so the user can tap again; the success
                // path leaves it set until downloadReceiver runs.
                downloadTask = null;
                Toast.makeText(AddEditCaseStatusActivity.this, "No data found, try again later!", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (errorMsg.toLowerCase().contains("session")) {
                downloadTask = null;
                Toast.makeText(AddEditCaseStatusActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                new SessionRefreshTask().execute();
            } else {
                downloadTask = null;
                Toast.makeText(AddEditCaseStatusActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }


    /*--- Implement Timeline Event Methods ---*/
    @Override
    public void onTimelineLoaded(String errorMsg, String responseCode, ArrayList<TimelineItem> list) {
        // Clearing the task lets a tap on the empty view retry.
        timelineTask = null;
        if (errorMsg.length() == 0) {
            if(responseCode.equals("0")) {
                // At least five items are required; the first five fill the five rows in order and
                // extra items are ignored. Fewer than five shows the retry message.
                if(list.size() >= 5){
                    timelineEmptyView.setVisibility(View.GONE);
                    TimelineItem item = list.get(0);
                    stage1Title.setText(item.getTitle());
                    stage1Date.setText(item.getDate());
                    stage1Details.setText(item.getDetails());

                    item = list.get(1);
                    stage2Title.setText(item.getTitle());
                    stage2Date.setText(item.getDate());
                    stage2Details.setText(item.getDetails());

                    item = list.get(2);
                    stage3Title.setText(item.getTitle());
                    stage3Date.setText(item.getDate());
                    stage3Details.setText(item.getDetails());

                    item = list.get(3);
                    stage4Title.setText(item.getTitle());
                    stage4Date.setText(item.getDate());
                    stage4Details.setText(item.getDetails());

                    // The fifth row has no details view, so this item's details are not shown.
                    item = list.get(4);
                    stage5Title.setText(item.getTitle());
                    stage5Date.setText(item.getDate());
                } else {
                    timelineEmptyView.setText("No timeline found, try again later!");
                    timelineEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                new SessionRefreshTask().execute();
            }
        } else {
            // Errors, session errors included, are shown in the empty view, where a tap retries.
            timelineEmptyView.setText(errorMsg);
            timelineEmptyView.setVisibility(View.VISIBLE);
        }
    }


    /*--- Static inner pager fragments, alert dialogs and broadcast, etc ---*/
    public static class MatterDetailsFragment extends Fragment {

        public MatterDetailsFragment() {
            // Required empty public constructor
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

            // Each creation rebinds the static view fields that onDetailLine and onFinished write
            // to.
            View rootView = inflater.inflate(R.layout.fragment_matter_details, container, false);

            detailsView = (TextView) rootView.findViewById(R.id.matter_details_view);
            customFieldsLabel = (TextView) rootView.findViewById(R.id.custom_fields_label);
            customFieldsView = (TextView) rootView.findViewById(R.id.matter_custom_fields_view);
            detailsProgress = (ProgressBar) rootView.findViewById(R.id.details_progress);

            // Starts the details request only when none is running, so recreating the fragment
            // mid-load does not send a second one.
            if (detailsTask == null) {
                detailsTask = new MatterDetailsTask(activityInstance, matterEntry.getStage());
                detailsTask.execute();
            }

            return rootView;
        }
    }

    public static class MatterHistoryFragment extends Fragment
            implements View.OnClickListener {

        public MatterHistoryFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
            // Unlike the other tabs, every creation starts a new history load regardless of a
            // running one.
            View rootView = inflater.inflate(R.layout.fragment_matter_history,
                    container, false);

            historyRecycler = (RecyclerView) rootView.findViewById(R.id.matter_history_recyclerView);
            historyEmptyView = (TextView) rootView.findViewById(R.id.not_found);
            historyEmptyView.setOnClickListener(this);
            historyProgress = (ProgressBar) rootView.findViewById(R.id.history_progress);

            historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

            // The entry's getStage() value is passed as the identifier; the other arguments are
            // fixed to empty strings and "0".
            historyTask = new CaseStatusEntriesTask(getActivity(), "",
                    "", "0", matterEntry.getStage());
            historyTask.execute();

            return rootView;
        }

        @Override
        public void onClick(View v) {
            // Retry from the empty view: hide list and message, show the spinner until
            // onCaseStatusEntriesLoaded.
            historyRecycler.setVisibility(View.GONE);
            historyEmptyView.setVisibility(View.GONE);
            historyProgress.setVisibility(View.VISIBLE);
            historyTask = new CaseStatusEntriesTask(getActivity(), "",
                    "", "0", matterEntry.getStage());
            historyTask.execute();
        }
    }

    public static class UpdateStatusFragment extends Fragment
            implements View.OnClickListener, AdapterView.OnItemSelectedListener {
        /**
         * Static so showUploadingState can reach the form views from the activity.
         */
        public static View rootView;
        private static Button currentDateButton;
        private static Button nextDateButton;
        /**
         * Midnight-based dates behind the two date buttons; the date picker reads and updates
         * them.
         */
        private static Calendar currentDate, nextDate;
        private static SimpleDateFormat dateFormat;

        public UpdateStatusFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_add_edit_case_status,
                    container, false);

            // One shared format both parses stored dates and formats chosen ones, so they
            // round-trip in the same text form.
            dateFormat = AppController.getInstance().getDateFormat();

            stageSpinner = (Spinner) rootView.findViewById(R.id.stage_spinner);
            currentDateButton = (Button) rootView.findViewById(R.id.current_activity_date);
            nextDateButton = (Button) rootView.findViewById(R.id.next_activity_date);
            attachButton = (Button) rootView.findViewById(R.id.button_attach_file);
            attachButton.setOnClickListener(this);

            currentDescEdit = (EditText) rootView.findViewById(R.id.current_desc);
            oppositionEdit = (EditText) rootView.findViewById(R.id.opposition_activities);
            // For an existing entry a non-admin cannot change the stage or the current date.
            if (!isAdmin && matterEntry.getTypeId() > 0) {
                stageSpinner.setEnabled(false);
                currentDateButton.setEnabled(false);
            }
            nextDescEdit = (EditText) rootView.findViewById(R.id.next_desc);
            attachmentContainer = (ViewGroup) rootView.findViewById(R.id.attachment_container);

            currentDateButton.setOnClickListener(this);
            stageSpinner.setOnItemSelectedListener(this);

            TextView matterName = (TextView) rootView.findViewById(R.id.matter_name);
            TextView matterNumber = (TextView) rootView.findViewById(R.id.case_number);
            matterName.setText(matterEntry.getNote());
            matterNumber.setText(matterEntry.getCategory());

            LinearLayout secondLayout = (LinearLayout) rootView
                    .findViewById(R.id.next_activity_layout);

            // Today at midnight, so comparisons in onDateSet work on whole days.
            currentDate = Calendar.getInstance();
            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);

            // An existing entry's reference is parsed as its current date; a parse failure keeps
            // today in the calendar and leaves the button text unchanged.
            if(matterEntry.getTypeId() > 0){
                try{
                    currentDate.setTime(dateFormat.parse(matterEntry.getReference()));
                    currentDateButton.setText(matterEntry.getReference());
                }catch (ParseException e){
                }
                currentDescEdit.setText(matterEntry.getRemarks());
            } else {
                // A new entry defaults to today, both on the button and in the entry's updated
                // date.
                currentDateButton.setText(dateFormat.format(currentDate.getTime()));
                matterEntry.setUpdatedDate(dateFormat.format(currentDate.getTime()));
            }

            // Flag 2 shows the next-activity section and wires its spinner and date button; other
            // flags leave nextDate and the next-stage spinner unset.
            if(matterEntry.getFlag() == 2){
                secondLayout.setVisibility(View.VISIBLE);
                nextStageSpinner = (Spinner) rootView.findViewById(R.id.next_stage_spinner);
                nextStageSpinner.setOnItemSelectedListener(this);
                nextDateButton.setOnClickListener(this);

                nextDate = Calendar.getInstance();
                nextDate.set(Calendar.HOUR_OF_DAY, 0);
                nextDate.set(Calendar.MINUTE, 0);
                nextDate.set(Calendar.SECOND, 0);
                nextDate.set(Calendar.MILLISECOND, 0);

                // An existing entry's next date starts one day after its parsed reference date.
                // Example: a reference parsed as the 10th gives the 11th.
                if(matterEntry.getTypeId() > 0){
                    try{
                        nextDate.setTime(dateFormat.parse(matterEntry.getReference()));
                        nextDate.add(Calendar.DATE, 1);
                    }catch (ParseException e){
                    }
                }
            }

            // Not cancellable; onStagesLoaded dismisses it on every outcome.
            progressDialog = ProgressDialog.show(UpdateStatusFragment.this.getActivity(),
                    "", "Initializing...", true);
            progressDialog.setCancelable(false);

            // Stages load every time the form is created; onStagesLoaded fills the spinners.
            stageListTask = new StagesTask(UpdateStatusFragment.this.getActivity(), matterEntry.getStage());
            stageListTask.execute();

            return rootView;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The argument tells the picker which date it edits.
                case R.id.current_activity_date:
                    DatePickerFragment dateFragment = new DatePickerFragment();
                    Bundle dateBundle = new Bundle();
                    dateBundle.putBoolean("is_current_date", true);
                    dateFragment.setArguments(dateBundle);
                    dateFragment.show(UpdateStatusFragment.this.getActivity().getSupportFragmentManager(), "");
                    break;

                case R.id.next_activity_date:
                    // The next date cannot be picked while the current-date button still shows
                    // "Select Date".
                    if(currentDateButton.getText().toString().equalsIgnoreCase("Select Date")){
                        Toast.makeText(UpdateStatusFragment.this.getActivity(), "Select above date first!", Toast.LENGTH_SHORT).show();
                    } else {
                        DatePickerFragment futureFragment = new DatePickerFragment();
                        Bundle futureBundle = new Bundle();
                        futureBundle.putBoolean("is_current_date", false);
                        futureFragment.setArguments(futureBundle);
                        futureFragment.show(UpdateStatusFragment.this.getActivity().getSupportFragmentManager(), "");
                    }
                    break;

                case R.id.button_attach_file:
                    // Adding is ignored during an upload and limited to four rows, so at most four
                    // attachments are sent.
                    if (uploadTask == null) {
                        if (attachmentContainer.getChildCount() < 4) {
                            // Code 3 runs the storage permission check before the source dialog;
                            // docId is unused for it.
                            AddEditCaseStatusActivity.handleDocumentAction(3, 0);
                        } else {
                            Toast.makeText(UpdateStatusFragment.this.getActivity(),
                                    "Attachment limit exceeds!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            switch (adapterView.getId()) {
                case R.id.stage_spinner:
                    // position indexes stageList directly. This holds only because the adapter
                    // was built from stageList in the same order, including the placeholder.
                    Stage stg = stageList.get(position);
                    matterEntry.setStatusId(stg.getId());
                    break;
                case R.id.next_stage_spinner:
                    // The next-stage spinner shares the stage adapter, so its position indexes
                    // stageList the same way; its id goes to priority, which validateInputs
                    // checks.
                    Stage nStg = stageList.get(position);
                    matterEntry.setPriority(nStg.getId());
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }


        /*--- Date Picker Fragment ---*/
        public static class DatePickerFragment extends DialogFragment
                implements DatePickerDialog.OnDateSetListener {
            /**
             * Read from the arguments when the dialog is created; defaults to true when absent.
             */
            private boolean isCurrentDate;

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                Bundle bundle = getArguments();
                isCurrentDate = bundle.getBoolean("is_current_date", true);
                int day, month, year;
                if (isCurrentDate) {
                    // The picker opens at the date currently held by the calendar it edits.
                    day = currentDate.get(Calendar.DAY_OF_MONTH);
                    month = currentDate.get(Calendar.MONTH);
                    year = currentDate.get(Calendar.YEAR);
                } else {
                    day = nextDate.get(Calendar.DAY_OF_MONTH);
                    month = nextDate.get(Calendar.MONTH);
                    year = nextDate.get(Calendar.YEAR);
                }
                return new DatePickerDialog(getActivity(), this, year, month, day);
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The chosen day at midnight, comparable with currentDate, nextDate and today's
                // midnight.
                Calendar updCalendar = Calendar.getInstance();
                updCalendar.set(Calendar.HOUR_OF_DAY, 0);
                updCalendar.set(Calendar.MINUTE, 0);
                updCalendar.set(Calendar.SECOND, 0);
                updCalendar.set(Calendar.MILLISECOND, 0);
                updCalendar.set(year, month, day);

                if (isCurrentDate) {
                    Calendar chkCal = Calendar.getInstance();
                    chkCal.set(Calendar.HOUR_OF_DAY, 0);
                    chkCal.set(Calendar.MINUTE, 0);
                    chkCal.set(Calendar.SECOND, 0);
                    chkCal.set(Calendar.MILLISECOND, 0);

                    // With no next date yet, only future days are refused. Example: picking today
                    // equals today's midnight and is accepted; tomorrow is later and refused.
                    if (nextDateButton.getText().toString().equalsIgnoreCase("Select Date")) {
                        if (updCalendar.getTimeInMillis() > chkCal.getTimeInMillis()) {
                            Toast.makeText(getActivity(), "Future date is not allow!", Toast.LENGTH_LONG).show();
                        } else {
                            currentDate.set(year, month, day);
                            currentDateButton.setText(dateFormat.format(currentDate.getTime()));
                            matterEntry.setUpdatedDate(dateFormat.format(currentDate.getTime()));
                        }
                    } else {
                        // With a next date chosen, the current date must be strictly before it and
                        // not in the future; equal days are refused.
                        if (updCalendar.getTimeInMillis() >= nextDate.getTimeInMillis()) {
                            Toast.makeText(getActivity(), "Current date should be less than next date!", Toast.LENGTH_LONG).show();
                        } else if (updCalendar.getTimeInMillis() > chkCal.getTimeInMillis()) {
                            Toast.makeText(getActivity(), "Future date is not allow!", Toast.LENGTH_LONG).show();
                        } else {
                            currentDate.set(year, month, day);
                            currentDateButton.setText(dateFormat.format(currentDate.getTime()));
                            matterEntry.setUpdatedDate(dateFormat.format(currentDate.getTime()));
                        }
                    }
                } else {
                    // The next date must be strictly after the current date; an accepted value is
                    // stored in the entry's reference, which validateInputs requires for flag 2.
                    if (updCalendar.getTimeInMillis() <= currentDate.getTimeInMillis()) {
                        Toast.makeText(getActivity(), "Next date should be greater than current date!", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        nextDate.set(year, month, day);
                        nextDateButton.setText(dateFormat.format(nextDate.getTime()));
                        matterEntry.setReference(dateFormat.format(nextDate.getTime()));
                    }
                }
            }
        }
    }

    public static class TimelineFragment extends Fragment
            implements View.OnClickListener {

        public TimelineFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Rebinds the static timeline views that onTimelineLoaded fills.
            final View rootView = inflater.inflate(R.layout.timeline_layout, container, false);

            timelineEmptyView = (TextView) rootView.findViewById(R.id.no_data_view);
            timelineEmptyView.setOnClickListener(this);

            stage1Title = (TextView) rootView.findViewById(R.id.stage1);
            stage2Title = (TextView) rootView.findViewById(R.id.stage2);
            stage3Title = (TextView) rootView.findViewById(R.id.stage3);
            stage4Title = (TextView) rootView.findViewById(R.id.stage4);
            stage5Title = (TextView) rootView.findViewById(R.id.stage5);

            stage1Date = (TextView) rootView.findViewById(R.id.stage1date);
            stage2Date = (TextView) rootView.findViewById(R.id.stage2date);
            stage3Date = (TextView) rootView.findViewById(R.id.stage3date);
            stage4Date = (TextView) rootView.findViewById(R.id.stage4date);
            stage5Date = (TextView) rootView.findViewById(R.id.stage5date);

            stage1Details = (TextView) rootView.findViewById(R.id.stage1details);
            stage2Details = (TextView) rootView.findViewById(R.id.stage2details);
            stage3Details = (TextView) rootView.findViewById(R.id.stage3details);
            stage4Details = (TextView) rootView.findViewById(R.id.stage4details);

            // Starts the request only when none is running, so a recreated fragment does not send
            // a second one.
            if (timelineTask == null) {
                timelineTask = new TimelineTask(activityInstance, matterEntry.getStage());
                timelineTask.execute();
            }

            return rootView;
        }

        @Override
        public void onClick(View v) {
            // Tapping the empty view retries only when no request is in flight.
            if(timelineTask == null) {
                timelineEmptyView.setText("Please wait...");
                timelineTask = new TimelineTask(activityInstance, matterEntry.getStage());
                timelineTask.execute();
            }
        }
    }

    public static class DeleteAttachmentDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());

            // Yes removes the row stored in pendingAttachment; the button handler runs before the
            // dialog is dismissed, so the field is still set at that point.
            builder.setMessage("\nRemove ?\n");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (pendingAttachment != null) {
                        attachmentContainer.removeView(pendingAttachment);
                    } else {
                        Toast.makeText(getActivity(), "Empty view, contact to developer!",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs after either button or a cancel, so the pending row reference is never carried
            // into the next delete.
            super.onDismiss(dialog);
            pendingAttachment = null;
        }
    }

    public static class ConfirmDownloadDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());

            builder.setTitle("Case Document");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Do you want download this file?\n\nIf yes, click on 'OK' & check " +
                    "the progress on notification bar!");
            // OK shows a cancellable wait dialog and starts the URL lookup for the stored docId;
            // the result arrives in onCaseDocumentsLoaded. Cancelling the wait dialog does not
            // stop the task.
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            progressDialog = ProgressDialog.show(activityInstance, "", "Wait...", true);
                            progressDialog.setCancelable(true);
                            downloadTask = new CaseDocumentUrlTask(AddEditCaseStatusActivity.activityInstance,
                                    getArguments().getInt("docId"));
                            downloadTask.execute();
                        }
                    });
            // NO only closes the dialog; downloadTask stays null, so another document can be
            // chosen.
            builder.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    });
            return builder.create();
        }
    }


    /*--- Pager adapter class ---*/
    public class StatusPagerAdapter extends FragmentPagerAdapter {

        public StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 3 return null; getCount keeps the pager within range.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new MatterDetailsFragment();
                    break;
                case 1:
                    fragment = new TimelineFragment();
                    break;
                case 2:
                    fragment = new UpdateStatusFragment();
                    break;
                case 3:
                    fragment = new MatterHistoryFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Four tabs; with the offscreen limit of 4 set in onCreate, all are created at once.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem.
            String title = null;
            switch (position) {
                case 0:
                    title = "DETAILS";
                    break;
                case 1:
                    title = "TIMELINE";
                    break;
                case 2:
                    title = "UPDATE";
                    break;
                case 3:
                    title = "HISTORY";
                    break;
            }
            return title;
        }
    }


    /*--- Download complete receiver ---*/
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the busy flag on any completed download broadcast, allowing the next document
            // to be downloaded.
            downloadTask = null;
        }
    };
}
