/*
 * Lets the user take a camera photo or pick a gallery image, sends it to the cropper library's
 * crop screen, previews the crop with a chosen shape mask and color filter, and saves the preview
 * as the widget's image. Control goes from a button, through a permission check, to a picker. The
 * picker's callback sets imagePath and starts the crop, and a successful crop result replaces
 * imagePath with the cropped file and enables the options. The radio groups set maskTransform and
 * colorTransform, which applyFilters combines over imagePath. The seek bar's quality is read each
 * time a picker is created.
 */
package ch.selmevex.love.clock.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import ch.selmevex.love.clock.R;
import ch.selmevex.love.clock.helper.ImageHelper;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.kbeanie.multipicker.api.a.b_2;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity implements b_2 {

    /**
     * Holds the picker's chosen file until a crop succeeds, then the cropped file; startCrop and
     * applyFilters read it, so it must be set before either runs.
     */
    String imagePath;
    String lastPath = "";
    String lastName = "";
    private ImageView previewImage;
    private String widgetId;
    private AdView adView;
    private com.kbeanie.multipicker.api.b_2 galleryPicker;
    private com.kbeanie.multipicker.api.a_2 cameraPicker;
    private String pickerPath;
    /**
     * Written only by the seek bar listener and read when a picker is built, so it stays 0 until
     * setProgress fires in onCreate.
     */
    private int quality = 0;
    private boolean userInteracted;
    RadioGroup formGroup;
    RadioGroup colorGroup;
    /**
     * Current choices that applyFilters combines; null means no mask or no color filter.
     */
    Transformation maskTransform;
    Transformation colorTransform;
    Button okButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setContentView(R.layout.activity_image_chooser);
        View view = findViewById(android.R.id.content);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        previewImage = findViewById(R.id.imageViewPrev);
        Button takeButton = findViewById(R.id.buttonTakePicture);
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });

        Button chooseButton = findViewById(R.id.buttonChooseImage);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
            }
        });

        // The widget id becomes part of the saved file's name, so each widget keeps its own image:
        // id "7" gives "Loveclock_Image7.png", and a missing extra gives "Loveclock_Imagenull.png"
        // through string concatenation.
        this.widgetId = getIntent().getStringExtra("ch.selmevex.love.clock.APP_WIDGET_ID");
        this.okButton = findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent resultValue = new Intent();
                String fileName = "Loveclock_Image" + widgetId + ".png";
                // This saves what the preview view currently shows, with filters applied, not the
                // cropped source file. After a failed save only its toast shows, and no result is
                // returned.
                if (saveImage(fileName, previewImage)) {
                    resultValue.putExtra("fileName", fileName);
                    setResult(RESULT_OK, resultValue);
                }
                // Finishing without setResult leaves the caller with the activity's default
                // canceled result.
                finish();
            }
        });

        Button cancelButton = findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        formGroup = findViewById(R.id.radioGroupForm);
        formGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                // The choice is stored before applyFilters runs, so the redrawn preview already
                // uses it.
                selectOption("form", checkedId);
                applyFilters();

            }
        });

        colorGroup = findViewById(R.id.radioGroupColor);
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                selectOption("color", checkedId);
                applyFilters();

            }
        });

        SeekBar qualityControlSeekbar = findViewById(R.id.qualityControlSeekbar);
        qualityControlSeekbar.incrementProgressBy(32);
        qualityControlSeekbar.setMax(992);
        qualityControlSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Maps progress 0..992 to a quality of 32..1024.
                quality = progress + 32;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set after the max and the listener, so it is kept and reaches quality (288).
        qualityControlSeekbar.setProgress(256);
        // Options stay disabled until a crop succeeds, because applyFilters needs imagePath to
        // point at a file.
        setOptionsEnabled(false);

        // Starts with the circle mask and no color filter, matching what the preview uses before
        // any radio button changes.
        resetFilters();


        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = findViewById(R.id.adViewSettingsTop2);
        // The layout may hold no ad view, so it is null-checked here and again in onResume and
        // onDestroy.
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userInteracted = true;
    }

    /**
     * Renders the view to a bitmap through ImageHelper, compresses it into memory at level 100,
     * then writes the bytes in one call to an app-private file, which replaces any earlier file of
     * the same name. Returns true only if the write, flush and close all succeed.
     */
    private boolean saveImage(String imageName, ImageView imageView) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        Bitmap bmp = ImageHelper.viewToBitmap(imageView);
        ImageHelper.compressBitmap(bmp, bos, 100);
        byte[] bitmapdata = bos.toByteArray();
        FileOutputStream fos = null;
        BufferedOutputStream bufferedStream = null;
        boolean saved = false;
        try {
            fos = openFileOutput(imageName, Context.MODE_PRIVATE);
            bufferedStream = new BufferedOutputStream(fos);
            bufferedStream.write(bitmapdata);
            // Set only after the write; the finally block can still reset it if flushing or
            // closing fails.
            saved = true;

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error saving the file to local storage" + e.getCause(), Toast.LENGTH_LONG).show();

        } finally {
            // A non-null fos means bufferedStream was also created, because the BufferedOutputStream
            // constructor cannot throw here. Closing bufferedStream also closes fos.
            if (fos != null) {
                try {
                    try {
                        bufferedStream.flush();
                    } finally {
                        bufferedStream.close();
                    }
                } catch (IOException iOe) {
                    // A failed flush or close may leave the file incomplete, so the save counts as
                    // failed even though the write passed.
                    saved = false;
                    Toast.makeText(this, "Error closing the stream" + iOe.getCause(), Toast.LENGTH_LONG).show();
                }
            }
        }
        return saved;
    }

    /**
     * Builds the crop request from the file at imagePath and launches it from this activity. Its
     * outcome comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void startCrop() {
        CropImage.a(Uri.fromFile(new File(imagePath)))
                .a(CropImageView.c_2.ON_TOUCH)
                .c(Color.WHITE)
                .c(2f)
                .a(CropImageView.b_2.OVAL)
                .b(3f)
                .b(0xff00ff00)
                .a(5f)
                .a(0xffff0000)
                .a(1, 1)
                .a(this);

    }

    /**
     * On API 23 and above, the picker starts only once storage permission is granted. When
     * shouldShowRequestPermissionRationale returns false, the message dialog comes first and the
     * request is sent only from its OK button; otherwise the request is sent at once. Both use
     * code 99, and a grant in onRequestPermissionsResult calls this method again, which then
     * passes the check.
     */
    public void pickFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    showPermissionRationale(getResources().getString(R.string.externalStorageAccessNotAllowedNow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    99);
                        }
                    });
                    // Returns so that no second request goes out; the dialog's OK button sends it.
                    return;
                }

                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        99);


            } else {
                startGalleryPicker();
            }
        } else {
            startGalleryPicker();
        }
    }

    /**
     * A fresh picker is built on every call, and the current quality is passed as both arguments
     * of one call: with the seek bar untouched that is 288 and 288.
     */
    private void startGalleryPicker() {

        galleryPicker = new com.kbeanie.multipicker.api.b_2(ImagePickerActivity.this);
        galleryPicker.a(1234);
        galleryPicker.a(quality, quality);
        galleryPicker.b(false);
        galleryPicker.a(false);
        galleryPicker.a(ImagePickerActivity.this);
        galleryPicker.a();
    }

    /**
     * Mirrors pickFromGallery for the camera permission, with request code 101 and startCamera in
     * place of the gallery picker.
     */
    public void takePicture() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                    showPermissionRationale(getResources().getString(R.string.cameraAccessNotAllowedNow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    101);
                        }
                    });

                    return;
                }

                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        101);


            } else {
                startCamera();

            }
        } else {
            startCamera();
        }


    }

    private void startCamera() {
        cameraPicker = new com.kbeanie.multipicker.api.a_2(ImagePickerActivity.this);
        cameraPicker.a(500);
        cameraPicker.a(quality, quality);
        cameraPicker.b(false);
        cameraPicker.a(false);
        Bundle extras = new Bundle();
        extras.putInt("android.intent.extras.CAMERA_FACING", 1);
        cameraPicker.a(ImagePickerActivity.this);
        // Kept in a field and saved in onSaveInstanceState, so onActivityResult can give it to a
        // rebuilt camera picker if the activity was recreated while the camera was open.
        pickerPath    = cameraPicker.a();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 99 and 101 match the requests sent in pickFromGallery and takePicture. A grant
        // re-enters the same flow. An empty grantResults, as from an interrupted request, is
        // treated like a denial.
        switch (requestCode) {
            case 99: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.externalStorageAccessNotAllowed), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.cameraAccessNotAllowed), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * The Cancel button has no listener, so it only closes the dialog and no permission request is
     * sent.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener onOkClicked) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", onOkClicked)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than OK or the crop error code, such as a canceled picker or crop, are
        // ignored, and the current state is kept.
        if (resultCode == Activity.RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // gallery picker result
            if (requestCode == 3111) {
                // The picker field is null if the activity was recreated while the gallery was
                // open, so a new picker is built and given this activity before the result is
                // passed on.
                if (galleryPicker == null) {
                    galleryPicker = new com.kbeanie.multipicker.api.b_2(ImagePickerActivity.this);
                    galleryPicker.a(ImagePickerActivity.this);
                }
                galleryPicker.a(data);


            // camera picker result
            } else if (requestCode == 4222) {
                // On recreation the restored pickerPath is handed to the new camera picker before
                // it gets the result.
                if (cameraPicker == null) {
                    cameraPicker = new com.kbeanie.multipicker.api.a_2(ImagePickerActivity.this);
                    cameraPicker.a(pickerPath);
                    cameraPicker.a(ImagePickerActivity.this);
                }
                cameraPicker.a(data);

            // crop activity result
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.a(data);
                // On success the cropped file replaces imagePath, the options and OK button are
                // enabled, and the preview is drawn with the current filters.
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.b();
                    File f = new File(resultUri.getPath());
                    setOptionsEnabled(true);
                    okButton.setEnabled(true);
                    imagePath = f.getAbsolutePath();
                    applyFilters();

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.c();
                    // After a crop error the options and OK button are disabled again, so nothing
                    // can be saved until a later crop succeeds.
                    setOptionsEnabled(false);
                    okButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Enables or disables each radio button in both groups one by one, rather than the groups
     * themselves.
     */
    private void setOptionsEnabled(boolean enabled) {
        for (int i = 0; i < formGroup.getChildCount(); i++) {
            formGroup.getChildAt(i).setEnabled(enabled);
        }

        for (int i = 0; i < colorGroup.getChildCount(); i++) {
            colorGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    private void resetFilters() {
        maskTransform = new CircleTransformation();
        colorTransform = null;
    }

    /**
     * The option string picks which field changes: "form" sets maskTransform and "color" sets
     * colorTransform. Any id that matches no button listed here sets that field to null, so no
     * mask or no color filter is applied. Any other option string changes nothing.
     */
    private void selectOption(String option, int resId) {
        if (option.equals("form")) {
            if (resId == R.id.radioButtonFormCircle) {
                maskTransform = new CircleTransformation();
            } else if (resId == R.id.radioButtonFormHeart) {
                maskTransform = new jp.wasabeef.picasso.transformations.MaskTransformation(this, R.drawable.mask_heart);
            } else if (resId == R.id.radioButtonFormStarfish) {
                maskTransform = new jp.wasabeef.picasso.transformations.MaskTransformation(this, R.drawable.mask_starfish);
            } else if (resId == R.id.radioButtonFormCloverLeaf) {
                maskTransform = new jp.wasabeef.picasso.transformations.MaskTransformation(this, R.drawable.mask_cloverleaf);
            } else if (resId == R.id.radioButtonFormSun) {
                maskTransform = new jp.wasabeef.picasso.transformations.MaskTransformation(this, R.drawable.mask_sun);
            } else if (resId == R.id.radioButtonFormRoundedCorner) {
                maskTransform = new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(50, 0);
            } else {
                maskTransform = null;
            }
        }
        if (option.equals("color")) {
            if (resId == R.id.radioButtonColorGrey) {
                colorTransform = new jp.wasabeef.picasso.transformations.GrayscaleTransformation();
            } else if (resId == R.id.radioButtonColorSepia) {
                colorTransform = new jp.wasabeef.picasso.transformations.gpu.SepiaFilterTransformation(this);
            } else if (resId == R.id.radioButtonColorInvert) {
                colorTransform = new jp.wasabeef.picasso.transformations.gpu.InvertFilterTransformation(this);
            } else {
                colorTransform = null;
            }
        }
    }

    /**
     * The mask goes first and the color filter second, so the color filter runs on the masked
     * bitmap. Clearing the view to transparent first means the old image is gone while Picasso
     * loads the new one. fit() with centerCrop sizes the image to the view.
     */
    private void applyFilters() {
        List<Transformation> transformations = new ArrayList<>();
        if (maskTransform != null)
            transformations.add(maskTransform);
        if (colorTransform != null)
            transformations.add(colorTransform);

        previewImage.setImageResource(android.R.color.transparent);
        Picasso.get().load(new File(imagePath)).fit().centerCrop()
                .transform(transformations).into(previewImage);
    }

    @Override
    public void a(List<ChosenImage> images) {
        handleChosenFile(images.get(0));
    }


    /**
     * The value of image.d() becomes imagePath, and the crop starts from it straight away.
     */
    private void handleChosenFile(ChosenFile file) {
        ChosenImage image = (ChosenImage) file;
        imagePath = image.d();
        startCrop();
    }

    @Override
    public void a(String message) {
        // Shows the message from the picker callback as a long toast.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves pickerPath so it outlives recreation while the camera app is in front.
        outState.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores pickerPath only when it was saved, so an earlier value is kept otherwise.
        if (savedInstanceState != null && savedInstanceState.containsKey("picker_path")) {
            pickerPath = savedInstanceState.getString("picker_path");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }


};
