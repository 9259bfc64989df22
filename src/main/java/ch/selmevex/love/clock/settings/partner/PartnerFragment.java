/*
 * Edits one widget's partner settings (a name, a phone number, a chosen image and three switches),
 * kept in fields and in the "LoveClockSettings" preferences under keys suffixed with the widget
 * ID. onCreate loads the stored values into the fields once. onStart and onResume copy the fields
 * into the views, and onPause reads the views back, so the fields are the state shared between the
 * views and saveSettings. saveSettings writes every key to the caller's editor. The image button
 * starts ImagePickerActivity, and onActivityResult turns the returned file name into a path and
 * refreshes the Picasso preview.
 */
package ch.selmevex.love.clock.settings.partner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ch.selmevex.love.clock.helper.ImageHelper;
import ch.selmevex.love.clock.imagepicker.ImagePickerActivity;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PartnerFragment extends Fragment {

    private String rotateValue = "0";

    // Variables for the partner
    TextView nameView;
    TextView telephoneView;
    /**
     * userImageBase64 defaults to "0" when nothing is stored and is replaced by
     * ImageHelper.encodeScaledImage on each readViews.
     */
    String loversName, userImageBase64, telephoneNumber;
    boolean showImage, showConfirmBeforeCall, activateCallOnImageClick;
    String scaleType;
    int appWidgetId;

    // program logic variables
    boolean settingsLoaded = false;
    /**
     * The same value is passed to startActivityForResult and compared in onActivityResult; both
     * must stay equal or picked images are ignored.
     */
    final int imagePickRequestCode = 3;
    /**
     * Absolute path of the chosen image; the empty string means no image, and updateImagePreview
     * then shows nothing.
     */
    String imagePath;
    View rootView = null;

    /**
     * Set only in onActivityResult, so it stays null after a fresh load even when imagePath holds
     * a stored path.
     */
    File imageFile = null;

    /**
     * The framework recreates fragments through this no-argument constructor, so the widget ID
     * comes from the arguments set in newInstance, not from constructor parameters.
     */
    public PartnerFragment() {
        scaleType = "CENTER_CROP";
        Log.d("SettingsActivityPartnerFragment", "Empty partner fragment constructor ....");
    }

    /**
     * Creates the fragment and stores the appwidget ID in its arguments.
     *
     * @param appWidgetId the appwidget ID of the clock
     * @return the created fragment
     */
    public static final PartnerFragment newInstance(int appWidgetId) {
        PartnerFragment f = new PartnerFragment();

        // Supply the appwidget ID as an argument.
        Bundle args = new Bundle(1);
        args.putInt("appWidgetId", appWidgetId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("SettingsActivityPartnerFragment", " onCreate ");
        // Requires the arguments from newInstance; a fragment built without them has null
        // arguments and fails here.
        appWidgetId = this.getArguments().getInt("appWidgetId");
        if (getView() == null) {
            Log.d("SettingsActivityRelationFragment", "fragment is NULL");
        }
        // Loads before super.onCreate; the activity is already attached at this point, so
        // getActivity is usable.
        SharedPreferences settings = getActivity().getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
        loadSettings(settings, appWidgetId);
        super.onCreate(savedInstanceState);
        Log.d("SettingsActivityPartnerFragment", "set the loversNameStr to '" + loversName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("SettingsActivityPartnerFragment", "OnCreateView Partner appWidget is " + appWidgetId);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(ch.selmevex.love.clock.R.layout.settings_frag_partner, container, false);

        ((Button) rootView.findViewById(ch.selmevex.love.clock.R.id.imageChooserNew)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(PartnerFragment.this.getActivity(), ImagePickerActivity.class);
                    // store appwidgetID in intent
                    Log.d("Put the appwidgetID to the ImagePicker: ", String.valueOf(appWidgetId));
                    // The widget ID goes into the extra as a String, not an int, so the picker has
                    // to read it back as a string.
                    intent.putExtra("ch.selmevex.love.clock.APP_WIDGET_ID", String.valueOf(appWidgetId));
                    // Started through the fragment, not the activity, so the result is delivered
                    // to this fragment's onActivityResult.
                    PartnerFragment.this.startActivityForResult(intent, imagePickRequestCode);
            }
        });

        ((Button) rootView.findViewById(ch.selmevex.love.clock.R.id.screensize)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int widthPixels = metrics.widthPixels;
                int heightPixels = metrics.heightPixels;

                float scaleFactor = metrics.density;

                // Converts pixels to dp by dividing by the density factor; for example, 1080 px at
                // density 3.0 gives 360 dp.
                float widthDp = widthPixels / scaleFactor;
                float heightDp = heightPixels / scaleFactor;
                int densityDpi = metrics.densityDpi;

                Toast.makeText(PartnerFragment.this.getContext(),
                        "Screen-Info:\nDensity: " + densityDpi + "\n" +
                                "SmallestWidth: " + widthDp + "\n" +
                                "Size dp: " + widthDp + " x " + heightDp + " dp \n" +
                                "Size px: " + metrics.heightPixels + " x " + metrics.widthPixels + " px", Toast.LENGTH_LONG).show();
            }
        });

        // Kept in fields; populateViews and readViews look the same IDs up again and cast them to
        // EditText.
        nameView = (TextView) rootView.findViewById(ch.selmevex.love.clock.R.id.LoversName);
        telephoneView = (TextView) rootView.findViewById(ch.selmevex.love.clock.R.id.LoversTelephoneNumber);

        return rootView;
    }

    @Override
    public void onStart() {
        Log.d("SettingsActivityPartnerFragment", "onStart ");
        if (getView() == null) {
            Log.d("SettingsActivityPartnerFragment", "fragment is NULL");
        } else {
            // Fills the views before the preview so both reflect the loaded fields; skipped when
            // no view was created.
            populateViews();
            updateImagePreview();
        }
        super.onStart();
    }

    /**
     * Set the UI values according to the user settings
     */
    private void populateViews() {
        final EditText loversNameWidget = (EditText) rootView.findViewById(ch.selmevex.love.clock.R.id.LoversName);
        final EditText telephoneNumberWidget = (EditText) rootView.findViewById(ch.selmevex.love.clock.R.id.LoversTelephoneNumber);
        final Switch activateCallWidget = (Switch) rootView.findViewById(ch.selmevex.love.clock.R.id.ActivateCallUserImageSwitch);
        final Switch showConfirmBeforeCallWidget = (Switch) rootView.findViewById(ch.selmevex.love.clock.R.id.ShowConfirmBeforeCallSwitch);
        final Switch showImageWidet = (Switch) rootView.findViewById(ch.selmevex.love.clock.R.id.showImageSwitch);

        // Shows the values from loadSettings or from the last readViews, so edits survive the view
        // being rebuilt.
        loversNameWidget.setText(loversName);
        telephoneNumberWidget.setText(telephoneNumber);
        activateCallWidget.setChecked(activateCallOnImageClick);
        showConfirmBeforeCallWidget.setChecked(showConfirmBeforeCall);
        showImageWidet.setChecked(showImage);

        // Log the rotate value, "0" when it is empty
        Log.d("SettingsActivityPartnerFragment", "!!! selectedUserImgageRotateValue after is " + (rotateValue == "" ? "0" : rotateValue));

    }

    /**
     * This methode loads the settings from the App. This will only be done once per fragment.
     *
     * @param settings    from where the data be loaded
     * @param appWidgetId for which appWidgetId the settings should be loaded
     */
    private void loadSettings(SharedPreferences settings, int appWidgetId) {
        if (settingsLoaded == false) {
            loversName = settings.getString("LoversName" + appWidgetId, "");
            telephoneNumber = settings.getString("TelephoneNumber" + appWidgetId, "");
            // Defaults when nothing is stored: no name or number, image "0", calling off,
            // confirmation on and image visible.
            userImageBase64 = settings.getString("UserImageRotatedBase64" + appWidgetId, "0");
            activateCallOnImageClick = settings.getBoolean("ActivateCallOnUserImageClicked" + appWidgetId, false);
            showConfirmBeforeCall = settings.getBoolean("ShowConfirmBeforeCall" + appWidgetId, true);
            showImage = settings.getBoolean("UserImageVisible" + appWidgetId, true);
            imagePath = settings.getString("UserImage" + appWidgetId, "");
            Log.d("SettingsActivityRelationFragment", "Instance variables are set, ex. Loversname: " + loversName);
            settingsLoaded = true;
        }
    }

    /**
     * Read the values of our presented fragment out of the view
     */
    private void readViews() {
        // read the views to read them out
        final EditText loversNameWidget = (EditText) getView().findViewById(ch.selmevex.love.clock.R.id.LoversName);
        // Like populateViews, this assumes both IDs are EditText widgets in the inflated layout.
        final EditText telephoneNumberWidget = (EditText) getView().findViewById(ch.selmevex.love.clock.R.id.LoversTelephoneNumber);

        loversName = loversNameWidget.getText().toString();
        telephoneNumber = telephoneNumberWidget.getText().toString();
        // Re-encodes the image at imagePath on every call, that is on every onPause and on every
        // saveSettings that finds a view.
        userImageBase64 = ImageHelper.encodeScaledImage(this.getActivity(), imagePath);
        showImage = isSwitchChecked(ch.selmevex.love.clock.R.id.showImageSwitch);
        activateCallOnImageClick = isSwitchChecked(ch.selmevex.love.clock.R.id.ActivateCallUserImageSwitch);
        showConfirmBeforeCall = isSwitchChecked(ch.selmevex.love.clock.R.id.ShowConfirmBeforeCallSwitch);
        Log.d("SettingsActivityRelationFragment", "saveAllValues, read display values and same them to our instance vars: " + loversName + ", tel:" + telephoneNumber);
    }

    /**
     * Save all our values
     */
    public void saveSettings(SharedPreferences settings, SharedPreferences.Editor editor, int appWidgetId) {
        // If the user hasn't loaded them yet (fragment not shown) force load now
        Log.d("SettingsActvityRelationFragment", "User settings not loaded yet...do it now");
        // Does nothing if onCreate already loaded, so fields edited since then are kept.
        loadSettings(settings, appWidgetId);

        // getView is null when the view was never created or has been destroyed; the fields from
        // loadSettings or the last onPause are then written unchanged.
        if (getView() != null) {
            Log.d("SettingsActvityRelationFragment", "get DATE & TIME values from the Pickers and store them in instance vars");
            readViews();
        } // else use existing vars!
        Log.d("SettingsActvityRelationFragment", "Save settings for appWidgetID:" + appWidgetId);
        // Only fills the editor with all seven keys, whether changed or not; committing or
        // applying is left to the caller.
        editor.putString("LoversName" + appWidgetId, loversName);
        editor.putString("TelephoneNumber" + appWidgetId, telephoneNumber);
        editor.putString("UserImage" + appWidgetId, imagePath);
        editor.putString("UserImageRotatedBase64" + appWidgetId, userImageBase64);
        editor.putBoolean("UserImageVisible" + appWidgetId, showImage);
        editor.putBoolean("ActivateCallOnUserImageClicked" + appWidgetId, activateCallOnImageClick);
        editor.putBoolean("ShowConfirmBeforeCall" + appWidgetId, showConfirmBeforeCall);

    }

    @Override
    public void onResume() {
        Log.d("SettingsActivityPartnerFragment", "onResume");
        if (getView() == null) {
            Log.d("SettingsActivityPartnerFragment", "fragment is NULL");
        } else {
            // Copies the fields into the views again, so values changed after onStart, such as the
            // switches set in onActivityResult, show in the views.
            populateViews();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("SettingsActivityPartnerFragment", "onPause");
        if (getView() == null) {
            Log.d("SettingsActivityPartnerFragment", "fragment is NULL");
        } else {
            // Moves the view values into fields before the view can go away, for example while the
            // image picker is open, so a later saveSettings without a view still has them.
            readViews();
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("SettingsActivityPartnerFragment", "onActivityResult");

        // Measures the time spent handling the result, logged at the end.
        long start = System.currentTimeMillis();

        getActivity();

        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK) {
            Log.d("SettingsActivityPartnerFragment", "Activiy.RESULT_OK");
            if (requestCode == imagePickRequestCode) {
                if (data != null) {
                    if (data.hasExtra("fileName")) {
                        Bundle arguments = data.getExtras();
                        String fileName = arguments.getString("fileName");
                        Log.d("************* fileName from Picker ", fileName);
                        // The picker returns a bare file name, which getFileStreamPath resolves
                        // inside the app's private files directory.
                        imageFile = this.getContext().getFileStreamPath(fileName);
                        imagePath = imageFile.getAbsolutePath();
                        Log.d("************* AbsolutePath ", imageFile.getAbsolutePath());
                        // The result comes after onStart's preview update, so the preview is
                        // refreshed here.
                        updateImagePreview();
                    }
                    // Turns on the image and calling on image click whenever data is non-null,
                    // even when it has no "fileName" extra.
                    activateCallOnImageClick = true;
                    showImage = true;
                }
            }
            Log.d("SettingsActivityPartnerFragment", "Activiy.RESULT_OK NOT OK");
        }
        long now = System.currentTimeMillis();
        Log.d("SettingsActivity", "Time for onActivityResult(ms):" + (now-start));
    }

    /**
     * Update the preview with the current image.
     */
    private void updateImagePreview() {

        // imagePath must be non-null here, which loadSettings guarantees through its "" default.
        if (imagePath.isEmpty() == false) {
            // Display it in the preview
            ImageView previewView = (ImageView) getView().findViewById(ch.selmevex.love.clock.R.id.userImageViewPreview);
            if (previewView != null) {
                File f = createFile(imagePath);

                Log.d("********************************* updateImagePreviewOnUpdate", imagePath);

                // Both sizes are 0 before the view is laid out, for example in the first onStart.
                int width = previewView.getMeasuredWidth();
                int height = previewView.getMeasuredHeight();

                Log.d("View Width: " + width + " Height: " + height, imagePath);
                Log.d("View Width: " + width + " Height: " + height, imagePath);
                // An unmeasured view is loaded from imagePath; a measured one is loaded only from
                // imageFile, so with a stored path but a null imageFile the preview is not
                // updated.
                if (width == 0 || height == 0) {
                    Log.d("********************************* Update without resize", imagePath);
                    // NO_CACHE skips the memory cache on read and write, so a new picture saved
                    // under the same path is loaded again instead of the old bitmap.
                    Picasso.get().load(f).memoryPolicy(MemoryPolicy.NO_CACHE).into(previewView);
                } else {
                    if (imageFile != null) {
                        Log.d("********************************* Update width: " + width + " height:" + height, imagePath);
                        Picasso.get().load(imageFile)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(previewView);
                    } else {
                        Log.d("********************************* Impossible to update", imagePath);
                    }
                }
            }
        }
    }

    private File createFile(String path) {
        return new File(path);
    }

    // Get the value of a switch
    private boolean isSwitchChecked(int resourceId) {
        // Throws if the view is missing or not a Switch; readViews, its only caller, runs only
        // after a non-null check of getView().
        return ((Switch) getView().findViewById(resourceId)).isChecked();
    }


}
