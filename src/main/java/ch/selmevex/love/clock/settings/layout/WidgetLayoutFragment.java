/*
 * Edits one widget's appearance and alarm settings: custom background colour, border and corner
 * shape, icon shade, text colour, date formats, layout mode and alarm interval. onCreate reads the
 * widget id from the arguments and loads every value from the "LoveClockSettings" preferences into
 * fields; onStart and onResume then push those fields into the views through updateViews. Most
 * controls write their field directly from a listener, while collectViewState copies the text
 * colour, gallery selection and alarm choices from the views on pause or save. saveSettings puts
 * all fields and the date format flags on a caller-supplied editor under keys built as a name plus
 * the widget id, the same keys loadSettings and loadDateFormatSettings read back.
 */
package ch.selmevex.love.clock.settings.layout;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import java.util.List;

import ch.selmevex.love.clock.LoveClockWidgetProvider;
import ch.selmevex.love.clock.R;

/**
 * Acts as its own listener for the date format multi-select, through onSelectionMade, and for
 * gallery item clicks; updateViews registers it with the duration spinner and onCreateView
 * registers it with the gallery adapter.
 */
public class WidgetLayoutFragment extends Fragment implements MultiSpinner.SelectionListener, BackgroundGalleryAdapter.OnItemClickListener {

    /**
     * alarmIntervalAdapter supplies the labels shown and alarmIntervalValuesAdapter the matching
     * values; the two arrays must list entries in the same order, because the position of a chosen
     * label is used to index the values array.
     */
    Spinner alarmIntervalSpinner;
    ArrayAdapter alarmIntervalAdapter;
    ArrayAdapter alarmIntervalValuesAdapter;

    /**
     * Same label/value pairing as the alarm spinner: textcolors gives the shown labels and
     * textcolorValues the strings that Color.parseColor reads and that are saved.
     */
    Spinner textColorSpinner;
    ArrayAdapter textColorAdapter;
    ArrayAdapter textColorValuesAdapter;


    /**
     * Hidden on legacy Android versions; its checked state mirrors viewFlipperEnabled, which is
     * saved under DISPLAYVIEWFLIPPER plus the widget id.
     */
    Switch viewFlipperSwitch;
    private boolean viewFlipperEnabled;


    /**
     * Looked up again in every updateViews call and given the current labels and enabled flags
     * each time.
     */
    MultiSpinner durationSpinner;

    /**
     * Each group's listener turns the checked button into iconsColor, borderType or cornerType;
     * updateViews does the reverse mapping from field to button.
     */
    private RadioGroup iconsGroup;
    private RadioGroup borderGroup;
    private RadioGroup cornersGroup;

    /**
     * Horizontal gallery; the chosen background lives in the adapter's selection, which
     * updateViews sets from backgroundImage and collectViewState reads back.
     */
    RecyclerView galleryRecycler;
    private BackgroundGalleryAdapter galleryAdapter;


    /**
     * This page's own holder, loaded once with the other settings, so the static format getters
     * for any widget leave its unsaved selection alone.
     */
    private DateFormats dateFormatSettings;

    /**
     * Stores the widget id under EXTRA_APPWIDGET_ID; onCreate calls getArguments().getInt on it,
     * so a fragment created without these arguments fails there with a NullPointerException.
     */
    public static final WidgetLayoutFragment newInstance(int widgetId) {
        WidgetLayoutFragment fragment = new WidgetLayoutFragment();
        Bundle b = new Bundle(1);
        b.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Set once loadSettings has filled the fields; any later call returns at once, even for
     * another widget id, so edits made on this page are not overwritten by stored values.
     */
    boolean loaded = false;

    boolean alarmActive = false;
    /**
     * Only a starting value; loadSettings replaces it, using 3600 when nothing is stored.
     */
    int alarmIntervalSeconds = 60;
    int widgetId;

    /**
     * Kept as a long under BackgroundImage plus the widget id and passed through the gallery
     * adapter unchanged.
     */
    private long backgroundImage;
    /**
     * A string for Color.parseColor, also matched against the text colour values array to position
     * the spinner.
     */
    private String textColor;

    /**
     * The four channels are each 0–255 as returned by Color.red, green, blue and alpha in the
     * picker callback; RGB feeds the colour filter and alpha sets the preview's opacity.
     */
    private int customRed;
    private int customGreen;
    private int customBlue;
    private int backgroundAlpha;

    /**
     * 0 means the bright icon and 1 the dark one; borderType 0–4 and cornerType 0–2 together
     * choose one of fifteen shapes in getBackgroundDrawable.
     */
    private int iconsColor;
    private int borderType;
    private int cornerType;

    /**
     * When true the custom colour and shape settings show and the gallery hides; when false it is
     * the other way round.
     */
    private boolean customBackgroundEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("SettingsActivityPartnerFragment", "*********************** onCreate ");

        // Read before loadSettings, since every preference key ends with this id.
        widgetId = getArguments().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

        if (getView() == null) {
            Log.d("SettingsActivityRelationFragment", "fragment is NULL");
        }
        // Fields are loaded here, before any view exists, so onStart can fill the views from them
        // once onCreateView has inflated the layout.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                "LoveClockSettings", Context.MODE_PRIVATE);
        //read all prefs
        loadSettings(sharedPrefs, widgetId);
        super.onCreate(savedInstanceState);
        Log.d("SettingsActivityLayoutFragment", "*********************** onCreate ");
    }

    /**
     * Latest strings reported by the two spinners, taken from the values arrays; collectViewState
     * copies them into textColor and alarmIntervalSeconds.
     */
    private String textColorValue = "";
    private String alarmIntervalValue = "60";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SettingsActivityLayoutFragment", "********************* onCreateView Layout");
        View fragView = inflater.inflate(R.layout.settings_frag_layout, container, false);


        // Tapping the preview opens the colour picker seeded with Color.argb of the current four
        // channel fields; the callback splits the picked colour back into those fields and redraws
        // the preview.
        ImageView view = (ImageView) fragView.findViewById(R.id.modifiedbackground);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new me.jfenn.colorpickerdialog.b.a_2(getActivity(), R.style.Theme_AppCompat_Light_NoActionBar).b(Color.argb(backgroundAlpha, customRed, customGreen, customBlue)).a(new me.jfenn.colorpickerdialog.b.a_2.a_3() {
                    @Override
                    public void a(me.jfenn.colorpickerdialog.b.a_2 dialog, int color) {
                        customRed = Color.red(color);
                        customGreen = Color.green(color);
                        customBlue = Color.blue(color);
                        // Alpha is stored separately because updatePreviewBackground applies it as
                        // view opacity rather than through the colour filter.
                        backgroundAlpha = Color.alpha(color);
                        updatePreviewBackground();
                    }
                }).show();
            }
        });

        //Radio groups
        iconsGroup = (RadioGroup) fragView.findViewById(R.id.radioGroupIcons);
        // Only the bright button yields 0; any other checked id, including the dark button, yields
        // 1.
        iconsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButtonIconsBright) {
                    iconsColor = 0;
                } else {
                    iconsColor = 1;
                }
                updateWidgetLogo();
            }
        });

        borderGroup = (RadioGroup) fragView.findViewById(R.id.radioGroupBorder);
        // An id outside the five known buttons leaves borderType unchanged, but the preview is
        // still redrawn.
        borderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButtonBorderNo) {
                    borderType = 0;
                } else if (checkedId == R.id.radioButtonBorderThin) {
                    borderType = 1;
                } else if (checkedId == R.id.radioButtonBorderThick) {
                    borderType = 2;
                } else if (checkedId == R.id.radioButtonBorderThinTrans) {
                    borderType = 3;
                } else if (checkedId == R.id.radioButtonBorderThickTrans) {
                    borderType = 4;
                }
                updatePreviewBackground();
            }
        });

        cornersGroup = (RadioGroup) fragView.findViewById(R.id.radioGroupCorners);
        // An id outside the three known buttons leaves cornerType unchanged before the redraw.
        cornersGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButtonCornersNotRounded) {
                    cornerType = 0;
                } else if (checkedId == R.id.radioButtonCornersSmallRounded) {
                    cornerType = 1;
                } else if (checkedId == R.id.radioButtonCornersBigRounded) {
                    cornerType = 2;
                }
                updatePreviewBackground();
            }
        });

        //Text color spinner
        textColorSpinner = (Spinner) fragView.findViewById(R.id.textcolorSpinner);
        // The label position chosen in the spinner indexes textColorValuesAdapter in
        // onItemSelected, so textcolors and textcolorValues must line up entry for entry.
        textColorAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.textcolors, android.R.layout.simple_spinner_item);
        textColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textColorSpinner.setAdapter(textColorAdapter);
        textColorValuesAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.textcolorValues, android.R.layout.simple_spinner_item);

        textColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsActivity", "Textcolor selected:" + parent.getItemAtPosition(position).toString());
                // The value, not the shown label, is what the preview parses and what later
                // becomes textColor.
                textColorValue = WidgetLayoutFragment.this.textColorValuesAdapter.getItem(position).toString();
                TextView textView = (TextView) WidgetLayoutFragment.this.getView().findViewById(R.id.text_inside_widget_preview);
                // The preview changes at once, but textColor is only updated when collectViewState
                // runs on pause or save.
                textView.setTextColor(Color.parseColor(textColorValue));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        //gallery recycler
        galleryRecycler = (RecyclerView) fragView.findViewById(R.id.bg_gallery_recycler);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // centerSize is 70dp in pixels from the resources' metrics, while widthPixels comes from
        // the default display; e.g. a 1080px-wide screen at density 2.625 gives 183.75, cast to
        // 183, so each side gets 540 − 183 = 357px of padding.
        float centerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
        // pad both sides so an item can sit in the middle of the screen
        int midPadding = (displayMetrics.widthPixels / 2) - ((int) centerSize);
        galleryRecycler.setPadding(midPadding, 0, midPadding, 0);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        galleryRecycler.setLayoutManager(llm);
        galleryAdapter = new BackgroundGalleryAdapter(getActivity());
        galleryAdapter.setOnItemClickListener(this);
        galleryRecycler.setAdapter(galleryAdapter);
        // LinearSnapHelper settles a fling with the nearest item centred; with the side padding
        // even the first and last items can reach the middle.
        new LinearSnapHelper().attachToRecyclerView(galleryRecycler);


        Switch enablecustombackground = (Switch) fragView.findViewById(R.id.enablecustomwidgetbackgroundsettings);
        enablecustombackground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    customBackgroundEnabled = true;
                } else {
                    customBackgroundEnabled = false;
                }
                // Switching swaps which pane is visible: the custom settings or the gallery with
                // its title.
                updateCustomBackgroundVisibility();
            }
        });
        viewFlipperSwitch = (Switch) fragView.findViewById(R.id.useAdapterViewFlipperSwitch);

        // On legacy versions the switch is hidden and gets no listener, so viewFlipperEnabled
        // keeps its loaded value and is saved unchanged.
        if(LoveClockWidgetProvider.isLegacyAndroidVersion()) {
            viewFlipperSwitch.setVisibility(View.GONE);
        } else {
            viewFlipperSwitch.setVisibility(View.VISIBLE);

            viewFlipperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        viewFlipperEnabled = true;
                    } else {
                        viewFlipperEnabled = false;
                    }
                    updateViewFlipperLabel();
                }
            });
        }

        //Alarm switch
        alarmSwitch = (Switch) fragView.findViewById(R.id.alarmSwitch);
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    WidgetLayoutFragment.this.alarmActive = true;
                } else {
                    WidgetLayoutFragment.this.alarmActive = false;
                }
                // updateAlarmVisibility sets the switch again to the same state, which
                // CompoundButton does not report to this listener a second time, so there is no
                // loop.
                updateAlarmVisibility();
            }
        });

        //alarm interval spinner
        alarmIntervalSpinner = (Spinner) fragView.findViewById(R.id.alarmIntervalSpinner);
        alarmIntervalAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.alarmInterval, android.R.layout.simple_spinner_item);
        alarmIntervalAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarmIntervalSpinner.setAdapter(alarmIntervalAdapter);
        alarmIntervalValuesAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.alarmIntervalValues,
                android.R.layout.simple_spinner_item);

        alarmIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.d("SettingsActivity", "AlarmInterval selected:" + parent.getItemAtPosition(position).toString());
                // As with text colour, the label position indexes the values array, so
                // alarmInterval and alarmIntervalValues must match in order.
                alarmIntervalValue = WidgetLayoutFragment.this.alarmIntervalValuesAdapter.getItem(position).toString();

                // Integer.valueOf throws NumberFormatException for a non-numeric value. A value
                // under 60 seconds is still kept and only triggers a warning; e.g. "30" shows the
                // toast and is saved as 30 later.
                if (Integer.valueOf(alarmIntervalValue) < 60) {
                    Toast.makeText(
                            WidgetLayoutFragment.this.getActivity(),
                            R.string.warningIfUserChoosedAlarmInternalBelow1Minute,
                            Toast.LENGTH_SHORT).show();
                }
            }

        });
        return fragView;
    }

    /**
     * Any iconsColor other than 0 shows the inverted icon; like every update helper here it finds
     * views through getView(), so the view must already exist.
     */
    private void updateWidgetLogo() {
        if (iconsColor == 0) {
            ImageView view = (ImageView) getView().findViewById(R.id.widgetLogo);
            view.setImageResource(R.drawable.icon);
        } else {
            ImageView view = (ImageView) getView().findViewById(R.id.widgetLogo);
            view.setImageResource(R.drawable.icon_inverted);
        }
    }

    /**
     * collectViewState reads alarmActive from this switch, so the saved state follows the switch
     * itself.
     */
    Switch alarmSwitch;

    /**
     * When nothing is stored for this widget the defaults apply per key: WHITE text, alarm on with
     * 3600 seconds, custom background on with alpha 150, bright icons, thin border, small rounded
     * corners and the view flipper on.
     */
    public void loadSettings(SharedPreferences sharedPrefs, int widgetId) {
        if (!loaded) {
            textColor = sharedPrefs.getString("TextColor" + widgetId, "WHITE");
            backgroundImage = sharedPrefs.getLong("BackgroundImage" + widgetId, 2131230816L);
            Log.i("background from Prefs: ", "" + backgroundImage);
            // Built in the same pass, so once loadSettings has run dateFormatSettings is non-null
            // for updateViews, onSelectionMade and saveSettings.
            dateFormatSettings = loadDateFormatSettings(sharedPrefs, widgetId);
            alarmActive = sharedPrefs.getBoolean("ALARMACTIVE" + widgetId, true);
            alarmIntervalSeconds = sharedPrefs.getInt(
                    "ALARMINTERVALSECONDS" + widgetId, 3600);
            customRed = sharedPrefs.getInt("CustomWidgetBackgroundColorRed" + widgetId, 71);
            customGreen = sharedPrefs.getInt("CustomWidgetBackgroundColorGreen" + widgetId, 0);
            customBlue = sharedPrefs.getInt("CustomWidgetBackgroundColorBlue" + widgetId, 255);
            backgroundAlpha = sharedPrefs.getInt("WidgetBackgroundAlpha" + widgetId, 150);
            customBackgroundEnabled = sharedPrefs.getBoolean("CustomWidgetBackgroundEnabled" + widgetId, true);
            iconsColor = sharedPrefs.getInt("WidgetBackgroundIconsColor" + widgetId, 0);
            borderType = sharedPrefs.getInt("WidgetBackgroundBorderType" + widgetId, 1);
            cornerType = sharedPrefs.getInt("WidgetBackgroundCornerType" + widgetId, 1);
            viewFlipperEnabled = sharedPrefs.getBoolean("DISPLAYVIEWFLIPPER" + widgetId, true);
            loaded = true;
        }
    }

    /**
     * Returns getEnabledValues of a holder read from preferences; with nothing stored for this
     * widget only YYMMDD is enabled.
     */
    private static List<String> readEnabledFormats(SharedPreferences sharedPrefs, int widgetId) {
        DateFormats dateFormatSettings = loadDateFormatSettings(sharedPrefs, widgetId);

        return dateFormatSettings.getEnabledValues();

    }

    /**
     * Reads all fourteen stored flags although only the names are returned.
     */
    private static List<String> readAllFormats(SharedPreferences sharedPrefs, int widgetId) {
        DateFormats dateFormatSettings = loadDateFormatSettings(sharedPrefs, widgetId);
        return dateFormatSettings.getNames();
    }

    /**
     * Creates a new holder and loads every flag from a string pref named after the format plus the
     * widget id. Boolean.valueOf treats anything but "true" (in any
     * case) as false, and only YYMMDD defaults to enabled. These names must match the ones written
     * in saveSettings.
     */
    private static DateFormats loadDateFormatSettings(SharedPreferences sharedPrefs, int widgetId) {

        DateFormats dateFormatSettings = new DateFormats();

        // e.g. a stored "TRUE" enables YYMMDD, while a stored "yes" disables it; a missing key
        // falls back to the default string in the second argument.
        dateFormatSettings.setEnabled("YYMMDD", Boolean.valueOf(sharedPrefs.getString("YYMMDD" + widgetId, "true")));
        dateFormatSettings.setEnabled("YYMMMDDHHMMSS", Boolean.valueOf(sharedPrefs.getString("YYMMMDDHHMMSS" + widgetId, "false")));
        dateFormatSettings.setEnabled("YYDDDHH", Boolean.valueOf(sharedPrefs.getString("YYDDDHH" + widgetId, "false")));
        dateFormatSettings.setEnabled("YYWWWDD", Boolean.valueOf(sharedPrefs.getString("YYWWWDD" + widgetId, "false")));
        dateFormatSettings.setEnabled("MMWWWDD", Boolean.valueOf(sharedPrefs.getString("MMWWWDD" + widgetId, "false")));
        dateFormatSettings.setEnabled("MMMWD", Boolean.valueOf(sharedPrefs.getString("MMMWD" + widgetId, "false")));
        dateFormatSettings.setEnabled("SECONDS", Boolean.valueOf(sharedPrefs.getString("SECONDS" + widgetId, "false")));
        dateFormatSettings.setEnabled("MINUTES", Boolean.valueOf(sharedPrefs.getString("MINUTES" + widgetId, "false")));
        dateFormatSettings.setEnabled("HOURSSS", Boolean.valueOf(sharedPrefs.getString("HOURSSS" + widgetId, "false")));
        dateFormatSettings.setEnabled("DAYSSSS", Boolean.valueOf(sharedPrefs.getString("DAYSSSS" + widgetId, "false")));
        dateFormatSettings.setEnabled("WEEKSSS", Boolean.valueOf(sharedPrefs.getString("WEEKSSS" + widgetId, "false")));
        dateFormatSettings.setEnabled("MONTHSS", Boolean.valueOf(sharedPrefs.getString("MONTHSS" + widgetId, "false")));
        dateFormatSettings.setEnabled("YEARSSS", Boolean.valueOf(sharedPrefs.getString("YEARSSS" + widgetId, "false")));
        dateFormatSettings.setEnabled("DECADES", Boolean.valueOf(sharedPrefs.getString("DECADES" + widgetId, "false")));
        return dateFormatSettings;
    }

    /**
     * context is not used. Both static getters load a new holder for the given widget id.
     */
    public static List<String> getEnabledFormats(Context context, SharedPreferences sharedPrefs, int widgetId) {
        return WidgetLayoutFragment.readEnabledFormats(sharedPrefs, widgetId);
    }

    public static List<String> getAllFormats(SharedPreferences sharedPrefs, int widgetId) {
        return WidgetLayoutFragment.readAllFormats(sharedPrefs, widgetId);
    }

    /**
     * Runs collectViewState only when getView() returns non-null. Otherwise the loaded or last collected
     * fields are written. Every key is put on the given editor, but the editor is neither
     * committed nor applied here; the caller does that.
     */
    public void saveSettings(SharedPreferences sharedPrefs, SharedPreferences.Editor prefsEditor, int widgetId) {

        Log.d("SettingsActvityLayoutFragment", "User settings not loaded yet...do it now");
        // Makes sure the fields and dateFormatSettings are filled before writing. After the first
        // load this does nothing, even when widgetId differs from the one loaded, so the keys then
        // carry the given id while the values come from the widget loaded first.
        loadSettings(sharedPrefs, widgetId);

        // Colours, border, corners, icons, layout mode, custom flag and date formats are already
        // current because their listeners write them directly; collectViewState supplies the
        // remaining four.
        if (getView() != null) {
            collectViewState();
        }


        prefsEditor.putLong("BackgroundImage"
                + widgetId, backgroundImage);
        prefsEditor.putString("TextColor" + widgetId, textColor);
        prefsEditor.putBoolean("ALARMACTIVE" + widgetId, alarmActive);
        prefsEditor.putInt("ALARMINTERVALSECONDS" + widgetId, alarmIntervalSeconds);
        prefsEditor.putInt("CustomWidgetBackgroundColorRed" + widgetId, customRed);
        prefsEditor.putInt("CustomWidgetBackgroundColorGreen" + widgetId, customGreen);
        prefsEditor.putInt("CustomWidgetBackgroundColorBlue" + widgetId, customBlue);
        prefsEditor.putInt("WidgetBackgroundAlpha" + widgetId, backgroundAlpha);
        prefsEditor.putBoolean("CustomWidgetBackgroundEnabled" + widgetId, customBackgroundEnabled);
        prefsEditor.putInt("WidgetBackgroundIconsColor" + widgetId, iconsColor);
        prefsEditor.putInt("WidgetBackgroundBorderType" + widgetId, borderType);
        prefsEditor.putInt("WidgetBackgroundCornerType" + widgetId, cornerType);

        prefsEditor.putBoolean("DISPLAYVIEWFLIPPER" + widgetId, viewFlipperEnabled);

        //date formats
        prefsEditor.putString("YYMMDD" + widgetId,
                dateFormatSettings.getEnabledValue("YYMMDD"));
        prefsEditor.putString("YYMMMDDHHMMSS" + widgetId,
                dateFormatSettings.getEnabledValue("YYMMMDDHHMMSS"));
        prefsEditor.putString("YYDDDHH" + widgetId,
                dateFormatSettings.getEnabledValue("YYDDDHH"));
        prefsEditor.putString("YYWWWDD" + widgetId,
                dateFormatSettings.getEnabledValue("YYWWWDD"));
        prefsEditor.putString("MMWWWDD" + widgetId,
                dateFormatSettings.getEnabledValue("MMWWWDD"));
        prefsEditor.putString("MMMWD" + widgetId,
                dateFormatSettings.getEnabledValue("MMMWD"));
        prefsEditor.putString("SECONDS" + widgetId,
                dateFormatSettings.getEnabledValue("SECONDS"));
        prefsEditor.putString("MINUTES" + widgetId,
                dateFormatSettings.getEnabledValue("MINUTES"));
        prefsEditor.putString("HOURSSS" + widgetId,
                dateFormatSettings.getEnabledValue("HOURSSS"));
        prefsEditor.putString("DAYSSSS" + widgetId,
                dateFormatSettings.getEnabledValue("DAYSSSS"));
        prefsEditor.putString("WEEKSSS" + widgetId,
                dateFormatSettings.getEnabledValue("WEEKSSS"));
        prefsEditor.putString("MONTHSS" + widgetId,
                dateFormatSettings.getEnabledValue("MONTHSS"));
        prefsEditor.putString("YEARSSS" + widgetId,
                dateFormatSettings.getEnabledValue("YEARSSS"));
        prefsEditor.putString("DECADES" + widgetId,
                dateFormatSettings.getEnabledValue("DECADES"));

    }


    @Override
    public void onResume() {
        // updateViews looks up views through getView(), so it runs only when that returns non-null.
        if (getView() == null) {
            Log.d("SettingsActivityLayoutFragment", "fragment is NULL");
        } else {
            updateViews();
        }
        super.onResume();
    }

    /**
     * Copies view state into the fields before super.onPause(). A later saveSettings that finds getView() null
     * then still writes these choices.
     */
    @Override
    public void onPause() {
        if (getView() == null) {
            Log.d("SettingsActivityPartnerFragment", "fragment is NULL");
        } else {
            collectViewState();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        // onStart runs before onResume and both call updateViews, so on each return to the
        // foreground the views are filled twice from the same fields.
        if (getView() == null) {
            Log.d("SettingsActivityRelationFragment", "fragment is NULL");
        } else {
            updateViews();
        }
        super.onStart();
    }

    /**
     * setChecked and setSelection here can fire the listeners set in onCreateView, which write
     * matching values back into the fields and refresh the dependent views.
     */
    private void updateViews() {
        //Text color
        int position = textColorValuesAdapter.getPosition(textColor);
        textColorSpinner.setSelection(position);

        //set text in layout text
        int color;
        // Color.parseColor matches colour names regardless of case, so the default "WHITE" parses;
        // any string it rejects falls back to white for the preview only, and textColor itself is
        // kept.
        try {
            color = Color.parseColor(textColor);
        } catch (Exception e) {
            color = Color.parseColor("WHITE");
        }
        TextView tv = (TextView) getView().findViewById(R.id.text_inside_widget_preview);
        tv.setTextColor(color);

        updateWidgetLogo();

        //set background
        galleryAdapter.selectDrawable(backgroundImage);

        //set date formats
        durationSpinner = (MultiSpinner) getView().findViewById(R.id.duration_formats);
        // this receives onSelectionMade; the labels and flags are passed in the same order, since
        // selections come back by index.
        durationSpinner.setOptions(getDateFormatNames(), getString(R.string.preferencesAll), this, dateFormatSettings.getEnabledFlags());

        //option for AdapterViewFlipper
        viewFlipperSwitch.setChecked(viewFlipperEnabled);
        // On legacy versions the switch is hidden but still set, so its checked state and label
        // follow the loaded value.
        updateViewFlipperLabel();

        //Alarm
        alarmSwitch.setChecked(alarmActive);
        updateAlarmVisibility();

        //Alarm interval
        int alarmIntervalPosition = alarmIntervalValuesAdapter
                .getPosition(String.valueOf(alarmIntervalSeconds));
        alarmIntervalSpinner.setSelection(alarmIntervalPosition);

        //Custom Widget settings

        Switch switchView = (Switch) getView().findViewById(R.id.enablecustomwidgetbackgroundsettings);
        if (customBackgroundEnabled) {
            Log.i("Switch is enabled: ", "true");
            switchView.setChecked(true);
        } else {
            Log.i("Switch is enabled: ", "false");
            switchView.setChecked(false);
        }

        // The preview is redrawn even while the custom settings pane is hidden.
        updatePreviewBackground();

        updateCustomBackgroundVisibility();

        // Any value but 1 checks the bright button, whose group listener then sets iconsColor to
        // 0; e.g. a stored 2 becomes 0 here.
        if (iconsColor == 1) {
            RadioButton iconColorButton = (RadioButton) getView().findViewById(R.id.radioButtonIconsDark);
            iconColorButton.setChecked(true);
        } else {
            RadioButton iconColorButton = (RadioButton) getView().findViewById(R.id.radioButtonIconsBright);
            iconColorButton.setChecked(true);
        }

        // A cornerType outside 0–2 checks no button here, and the preview then uses the fallback
        // drawable.
        if (cornerType == 1) {
            RadioButton cornerButton = (RadioButton) getView().findViewById(R.id.radioButtonCornersSmallRounded);
            cornerButton.setChecked(true);
        } else if (cornerType == 0) {
            RadioButton cornerButton = (RadioButton) getView().findViewById(R.id.radioButtonCornersNotRounded);
            cornerButton.setChecked(true);
        } else if (cornerType == 2) {
            RadioButton cornerButton = (RadioButton) getView().findViewById(R.id.radioButtonCornersBigRounded);
            cornerButton.setChecked(true);
        }

        // A borderType outside 0–4 likewise checks no button here.
        if (borderType == 0) {
            RadioButton borderButton = (RadioButton) getView().findViewById(R.id.radioButtonBorderNo);
            borderButton.setChecked(true);
        } else if (borderType == 1) {
            RadioButton borderButton = (RadioButton) getView().findViewById(R.id.radioButtonBorderThin);
            borderButton.setChecked(true);
        } else if (borderType == 2) {
            RadioButton borderButton = (RadioButton) getView().findViewById(R.id.radioButtonBorderThick);
            borderButton.setChecked(true);
        } else if (borderType == 3) {
            RadioButton borderButton = (RadioButton) getView().findViewById(R.id.radioButtonBorderThinTrans);
            borderButton.setChecked(true);
        } else if (borderType == 4) {
            RadioButton borderButton = (RadioButton) getView().findViewById(R.id.radioButtonBorderThickTrans);
            borderButton.setChecked(true);
        }
    }

    /**
     * Picks the shape from the two types, tints it with the custom RGB and sets the view's alpha
     * from backgroundAlpha; e.g. the default 150 gives 150 / 255f ≈ 0.59.
     */
    private void updatePreviewBackground() {
        int currentBackground = getBackgroundDrawable(borderType, cornerType);

        ImageView view = (ImageView) getView().findViewById(R.id.modifiedbackground);
        view.setImageResource(currentBackground);
        view.setColorFilter(Color.rgb(customRed, customGreen, customBlue));
        view.setAlpha(backgroundAlpha / 255f);
    }

    /**
     * The switch is set to the state it already has when called from its own listener;
     * CompoundButton only notifies on an actual change, so this cannot recurse.
     */
    private void updateAlarmVisibility() {
        if (alarmActive) {
            alarmIntervalSpinner.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.alarmIntervallText).setVisibility(View.VISIBLE);
        } else {
            alarmIntervalSpinner.setVisibility(View.GONE);
            getView().findViewById(R.id.alarmIntervallText).setVisibility(View.GONE);
        }
        ((Switch) getView().findViewById(R.id.alarmSwitch)).setChecked(alarmActive);
    }

    /**
     * Only the label changes with the mode; the stored choice is viewFlipperEnabled.
     */
    private void updateViewFlipperLabel() {
        if (viewFlipperEnabled) {
            viewFlipperSwitch.setText(getString(R.string.useViewFlipper));
        } else {
            viewFlipperSwitch.setText(getString(R.string.useGridLayout));
        }
    }

    /**
     * The switch is set to its current value first, which does not fire its listener again; then
     * exactly one of the two panes is made visible and the other hidden.
     */
    private void updateCustomBackgroundVisibility() {
        ((Switch) getView().findViewById(R.id.enablecustomwidgetbackgroundsettings)).setChecked(customBackgroundEnabled);
        if (customBackgroundEnabled) {
            View customBackgroundSettingLayout = getView().findViewById(R.id.customwidgetbackgroundsettings);
            customBackgroundSettingLayout.setVisibility(View.VISIBLE);

            View backgroundGalleryTitleTextView = getView().findViewById(R.id.backgroundEcoGalleryTitle);
            backgroundGalleryTitleTextView.setVisibility(View.GONE);

            View view = getView().findViewById(R.id.bg_gallery);
            view.setVisibility(View.GONE);
        } else {
            View customBackgroundSettingLayout = getView().findViewById(R.id.customwidgetbackgroundsettings);
            customBackgroundSettingLayout.setVisibility(View.GONE);

            View view = getView().findViewById(R.id.bg_gallery);
            view.setVisibility(View.VISIBLE);

            View backgroundGalleryTitleTextView = getView().findViewById(R.id.backgroundEcoGalleryTitle);
            backgroundGalleryTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies only the four values not written by listeners: text colour from the last spinner
     * pick, background from the gallery adapter, alarm state from the switch and the interval
     * parsed from the last spinner value, e.g. "60" becomes 60.
     */
    private void collectViewState() {
        textColor = textColorValue;
        backgroundImage = galleryAdapter.getSelectedDrawable();
        alarmActive = alarmSwitch.isChecked();

        alarmIntervalSeconds = Integer
                .valueOf(alarmIntervalValue);

    }

    /**
     * Labels come from the holder with the activity as context, in the same order as the flags
     * passed alongside them.
     */
    private List<String> getDateFormatNames() {
        return dateFormatSettings.getLabels(getActivity());
    }

    @Override
    public void onSelectionMade(boolean[] list) {
        // Index x of the returned array is applied through setEnabledById(x), so the array must
        // follow the label order given to setOptions.
        for (int x = 0; x < list.length; x++) {
            dateFormatSettings.setEnabledById(x, list[x]);
        }
        boolean found = false;
        Log.d("SettingsActivityLayoutFragment", "List size " + list.length);
        for (boolean ele : list) {
            Log.d("SettingsActivityLayoutFragment", "found a " + ele);
            if (ele) {
                found = true;
                break;
            }
        }
        // An all-false selection is still stored and only triggers a toast; e.g. every entry false
        // leaves found false, and the holder then has no format enabled.
        if (!found) {
            Toast.makeText(getActivity(), getString(R.string.preferencesNotAnyDateformatsSelecetd), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so it works without a fragment instance. Fifteen border/corner pairs map to
     * drawables; any other pair keeps the no-border, no-corner default, e.g. (3, 2) gives the
     * thin-border-only big-corner shape and (5, 1) the default.
     */
    public static int getBackgroundDrawable(int borderType, int cornerType) {
        int background = R.drawable.widget_bg_no_border_no_corner;
        if (borderType == 0) {
            if (cornerType == 0) {
                background = R.drawable.widget_bg_no_border_no_corner;
            } else if (cornerType == 1) {
                background = R.drawable.widget_bg_no_borer_small_corner;
            } else if (cornerType == 2) {
                background = R.drawable.widget_bg_no_border_big_corner;
            }
        } else if (borderType == 1) {
            if (cornerType == 0) {
                background = R.drawable.widget_bg_thin_border_no_corner;
            } else if (cornerType == 1) {
                background = R.drawable.widget_bg_thin_border_small_corner;
            } else if (cornerType == 2) {
                background = R.drawable.widget_bg_thin_border_big_corner;
            }
        } else if (borderType == 2) {
            if (cornerType == 0) {
                background = R.drawable.widget_bg_thick_border_no_corner;
            } else if (cornerType == 1) {
                background = R.drawable.widget_bg_thick_border_small_corner;
            } else if (cornerType == 2) {
                background = R.drawable.widget_bg_thick_border_big_corner;
            }
        } else if (borderType == 3) {
            if (cornerType == 0) {
                background = R.drawable.widget_bg_only_thin_border_no_corner;
            } else if (cornerType == 1) {
                background = R.drawable.widget_bg_only_thin_border_small_corner;
            } else if (cornerType == 2) {
                background = R.drawable.widget_bg_only_thin_border_big_corner;
            }
        } else if (borderType == 4) {
            if (cornerType == 0) {
                background = R.drawable.widget_bg_only_thick_border_no_corner;
            } else if (cornerType == 1) {
                background = R.drawable.widget_bg_only_thick_border_small_corner;
            } else if (cornerType == 2) {
                background = R.drawable.widget_bg_only_thick_border_big_corner;
            }
        }
        return background;
    }

    @Override
    public void onItemClick(View view, int position) {

    }
}
