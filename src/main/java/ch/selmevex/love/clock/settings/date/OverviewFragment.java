/*
 * Shows one stored date of a widget as a settings page. It renders a header with the date, weekday
 * and time, a list of durations built by a loader, and, for page types 0 to 2, a footer comparing
 * the span with each birthday. The page type picks a DateHandler that holds the date fields and
 * saves them with prefs, and each edit goes through it before calling refreshDisplay. A Timer
 * posts refreshDisplay through a Handler once a second; it redraws header and footer and restarts
 * the loader from eventDate.
 */
package ch.selmevex.love.clock.settings.date;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.ikovac.timepickerwithseconds.TimePicker;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ch.selmevex.love.clock.R;
import ch.selmevex.love.clock.helper.DateHelper;
import ch.selmevex.love.clock.settings.dialogs.DatePickerFragment;
import ch.selmevex.love.clock.settings.dialogs.TimePickerFragment;

/**
 * Acts as the date-set listener, the loader callbacks for the duration list, and the time-picker
 * callback whose method a(...) below receives hour, minute and second, so both picker dialogs and
 * the loader report back here.
 */
public class OverviewFragment extends ListFragment implements DatePickerDialog.OnDateSetListener, androidx.loader.app.LoaderManager.LoaderCallbacks<List<String>>,
		com.ikovac.timepickerwithseconds.a_2.a_3 {

	/**
	 * These bundle keys must match the reads in onCreate(Bundle). The widget-id key is spelled
	 * "appWidgetid" with a lowercase d in both places.
	 */
	public static OverviewFragment newInstance(int overviewType, int appWidgetId) {
		OverviewFragment f = new OverviewFragment();

		Bundle args = new Bundle();
		// overviewType is the pager position, and onActivityCreated maps each value 0 to 7 onto
		// its own DateHandler subclass.
		args.putInt("overviewType", overviewType);
		args.putInt("appWidgetid", appWidgetId);
		f.setArguments(args);

		return f;
	}

	/**
	 * The "LoveClockSettings" preferences file, which OverviewPagerAdapter also opens; dateSetting
	 * loads and saves through it.
	 */
	SharedPreferences prefs;
	/**
	 * Reassigned from dateSetting on every header and footer update, and handed to the loader when
	 * it is created, so it must be current before restartLoader runs.
	 */
	Calendar eventDate;
	ListView listView;
	String title;
	/**
	 * Assigned in onActivityCreated from overviewType; every other method reads and writes the
	 * date through it.
	 */
	DateHandler dateSetting;
	TextView headerText1;
	TextView headerText2;
	TextView headerText3;
	TextView headerExplanation;

	TextView myFooterText3;
	TextView myFooterText1;
	TextView myFooterText2;
	ProgressBar myProgressBar;

	TextView partnerFooterText3;
	TextView partnerFooterText1;
	TextView partnerFooterText2;
	ProgressBar partnerProgressBar;

	String displayedDate;
	private int overviewType;
	ArrayAdapter<String> adapter = null;
	int appWidgetId;
	/**
	 * Left true only for types 0 to 2; the birthday and custom pages turn the footer off.
	 */
	boolean showFooter = true;

	final Handler handler = new Handler();
	/**
	 * Created in onActivityCreated and cancelled in onDestroyView, so it lives only as long as the
	 * view.
	 */
	Timer timer;
	final Runnable refreshTask = new Runnable() {
        public void run() {
            refreshDisplay();
        }
    };

	/**
	 * Chooses the title by whether the date is past or future. A date before now uses the duration
	 * title, plus the "since" string when explanation is true. A future date uses the countdown
	 * title, plus the "on" string.
	 */
	private String buildDateLabel(boolean explanation) {
		String dateLabel = "";
		if (new org.joda.time.DateTime(eventDate).isBeforeNow()) {
			if (explanation) {
				dateLabel = dateSetting.getDurationTitle() + " " + getResources().getString(R.string.since);
			} else {
				dateLabel = dateSetting.getDurationTitle();
			}
		} else {
			if (explanation) {
				dateLabel = dateSetting.getDurationCountdownTitle() + " " + getResources().getString(R.string.on);
			} else {
				dateLabel = dateSetting.getDurationCountdownTitle();
			}
		}
		return dateLabel;
	}


	/**
	 * Builds a fresh TimerTask for each schedule call, because a TimerTask that has already been
	 * scheduled cannot be scheduled again.
	 */
	private TimerTask createRefreshTask() {
		return new TimerTask() {
			public void run() {
				// Runs on the Timer's own thread, so it only posts the work instead of touching
				// views.
				postRefresh();
			}
		};
	}

	private void postRefresh() {
		// Queues refreshDisplay on the looper the handler was bound to when the fragment was
		// constructed.
		handler.post(refreshTask);
	}

	private void refreshDisplay() {
		// Timer ticks can arrive after the fragment is detached; without this check, getResources
		// and the loader calls would run on a detached fragment.
		if (isAdded()) {
			updateHeader();
			updateFooter();
			// Runs after updateHeader, which refreshes eventDate, so the new loader built by
			// onCreateLoader computes durations from the latest date.
			OverviewFragment.this.getLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appWidgetId = getArguments().getInt("appWidgetid");
		overviewType = getArguments().getInt("overviewType");
		// Uses the same file name as the pager adapter, so titles and dates written here are read
		// there.
		prefs = getActivity().getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = getListView();
		registerForContextMenu(listView);

		// The cases follow the pager positions in OverviewPagerAdapter.getTitle: 0 relationship, 1
		// engagement, 2 marriage, 3 and 4 birthdays, 5 to 7 custom dates.
		switch (overviewType) {
			case 0:
				dateSetting =
						new RelationSettings(appWidgetId, overviewType, prefs, getResources());
				break;
			case 1:
				dateSetting =
						new EngagementDateHandler( appWidgetId, overviewType, prefs, getResources());
				break;
			case 2:
				dateSetting =
						new MarriageDateHandler( appWidgetId, overviewType, prefs, getResources());
				break;
			case 3:
				// A birthday or custom date gets no footer comparing it against the birthdays.
				showFooter = false;
				dateSetting =
						new MyBirthdayDateHandler( appWidgetId, overviewType, prefs, getResources());
				break;
			case 4:
				showFooter = false;
				dateSetting =
						new PartnerBirthdaySettings( appWidgetId, overviewType, prefs, getResources());
				break;
			case 5:
				showFooter = false;
				dateSetting =
						new Custom1DateHandler(  appWidgetId, overviewType, prefs, getResources());
				break;
			case 6:
				showFooter = false;
				dateSetting =
						new Custom2DateHandler(  appWidgetId, overviewType, prefs, getResources());
				break;
			case 7:
				showFooter = false;
				dateSetting =
						new Custom3DateHandler(  appWidgetId, overviewType, prefs, getResources());
		}

		displayedDate = dateSetting.getType();
		title = dateSetting.getTitle();

		eventDate = dateSetting.toCalendar();

		// The header fields are assigned before updateHeader, which writes into all four of them.
		LayoutInflater inflater = getLayoutInflater(savedInstanceState);
		View headerView = inflater.inflate(R.layout.overview_list_header, null);
		headerText1 = (TextView) headerView.findViewById(R.id.header_text1);
		headerText2 = (TextView) headerView.findViewById(R.id.header_text2);
		headerText3 = (TextView) headerView.findViewById(R.id.header_text3);
		headerExplanation = (TextView) headerView.findViewById(R.id.header_text_explanation);
		headerExplanation.setText(getResources().getText(R.string.ClickAndoldToSetChange));

		updateHeader();

		listView.addHeaderView(headerView);

		// The footer is inflated and its fields are assigned for every type, so updateFooter can
		// touch them. It is only attached to the list when showFooter is true.
		View footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.overview_list_footer, null);
		myFooterText3 = (TextView) footerView.findViewById(R.id.footer_text3MyBirthday);
		myProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBarHorizMyBirthday);
		myFooterText1 = (TextView) footerView.findViewById(R.id.footer_text1MyBirthday);
		myFooterText2 = (TextView) footerView.findViewById(R.id.footer_text2MyBirthday);

		partnerFooterText3 = (TextView) footerView.findViewById(R.id.footer_text3PartnersBirthday);
		partnerProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBarHorizPartnersBirthday);
		partnerFooterText1 = (TextView) footerView.findViewById(R.id.footer_text1PartnersBirthday);
		partnerFooterText2 = (TextView) footerView.findViewById(R.id.footer_text2PartnersBirthday);
		if (showFooter) {
			updateFooter();
			listView.addFooterView(footerView);
		}
		// The adapter starts empty and is filled in onLoadFinished.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.overview_list_item);

		setListAdapter(adapter);

		// Loader id 0 is the same id that refreshDisplay restarts.
		getLoaderManager().initLoader(0, null, this);
		timer = new Timer();
		int delay = 1000; // delay for 1 sec.
		int period = 1000; // repeat every second.
		// The first tick comes after one second, then one every second, each posting
		// refreshDisplay.
		timer.schedule(createRefreshTask(), delay, period);

	}


	private Calendar getMyBirthdayCalendar() {
		DateHandler myBirthday = new MyBirthdayDateHandler(appWidgetId , overviewType, prefs, getResources());
		// A year of 0 marks an unset date throughout this class, so null means no birthday.
		if (myBirthday.getYear() != 0) {
			return myBirthday.toCalendar();
		} else {
			return null;
		}
	}

	private boolean hasMyBirthday() {
		DateHandler myBirthday = new MyBirthdayDateHandler(appWidgetId , overviewType, prefs, getResources());
		// Builds a new handler on each call, just as getMyBirthdayCalendar does, instead of
		// keeping one.
		return !(myBirthday.getYear() == 0);
	}

	private boolean hasPartnerBirthday() {
		DateHandler partnerBirthday = new PartnerBirthdaySettings(appWidgetId , overviewType, prefs, getResources());
		return !(partnerBirthday.getYear() == 0);
	}


	private Calendar getPartnerBirthdayCalendar() {
		DateHandler partnerBirthday = new PartnerBirthdaySettings(appWidgetId , overviewType, prefs, getResources());
		if (partnerBirthday.getYear() != 0) {
			return partnerBirthday.toCalendar();
		} else {
			return null;
		}
	}

	private void updateHeader() {
		// No date set: the header shows a prompt and hides the time and explanation rows.
		if (dateSetting.getYear() == 0) {
			headerText1.setText(getResources().getString(R.string.ClickAndoldToSetDate));
			headerText2.setText(getResources().getString(R.string.NoDateSet));
			headerExplanation.setVisibility(View.GONE);
			headerText3.setVisibility(View.GONE);
		} else {
			headerText2.setVisibility(View.VISIBLE);
			headerText3.setVisibility(View.VISIBLE);
			headerExplanation.setVisibility(View.VISIBLE);
			eventDate = dateSetting.toCalendar();
			// The two label styles differ. When isLoaded is true the label is followed by the
			// weekday in parentheses. Otherwise the "since" or "on" word sits between the label
			// and the weekday.
			if (dateSetting.isLoaded()) {
				headerText1.setText(buildDateLabel(false) + "  ("
						+ DateHelper.formatWeekday(eventDate.get(Calendar.YEAR), eventDate.get(Calendar.MONTH)+1, eventDate.get(Calendar.DATE))
						+ ")");
			} else {
				headerText1.setText(buildDateLabel(true) + " "
						+ DateHelper.formatWeekday(eventDate.get(Calendar.YEAR), eventDate.get(Calendar.MONTH)+1, eventDate.get(Calendar.DATE)));
			}
			// Calendar.MONTH is zero-based while DateHelper takes 1 to 12, so a March date with
			// MONTH 2 is passed as 3.
			headerText2.setText(DateHelper.formatDate(eventDate.get(Calendar.YEAR), eventDate.get(Calendar.MONTH)+1, eventDate.get(Calendar.DATE)));
			headerText3.setText(DateHelper.formatTime(getActivity(), dateSetting.getHour(), dateSetting.getMinute(), dateSetting.getSecond()));
		}
		// Highlights the header when this page's type matches the date stored as the widget's
		// display choice. That gets a more opaque background and darker bold text, while other
		// pages stay faint and normal weight.
		if (dateSetting.loadDateToDisplay(prefs, appWidgetId).equals(dateSetting.getType())) {
			headerText1.setBackgroundColor(Color.parseColor("#9931B6E7"));
			headerText2.setBackgroundColor(Color.parseColor("#9931B6E7"));
			headerText3.setBackgroundColor(Color.parseColor("#9931B6E7"));
			
			headerText1.setTextColor(Color.argb(175, 0 , 0, 0));
			headerText2.setTextColor(Color.argb(175, 0 , 0, 0));
			headerText3.setTextColor(Color.argb(175, 0 , 0, 0));
			headerText1.setTypeface(null, Typeface.BOLD);
			headerText2.setTypeface(null, Typeface.BOLD);
			headerText3.setTypeface(null, Typeface.BOLD);
			headerExplanation.setTypeface(null, Typeface.BOLD);
			headerExplanation.setTextColor(Color.argb(255, 0 , 0, 0));
		} else {
			headerText1.setBackgroundColor(Color.parseColor("#2231B6E7"));
			headerText2.setBackgroundColor(Color.parseColor("#2231B6E7"));
			headerText3.setBackgroundColor(Color.parseColor("#2231B6E7"));
			
			headerText1.setTextColor(Color.argb(120, 0 , 0, 0));
			headerText2.setTextColor(Color.argb(120, 0 , 0, 0));
			headerText3.setTextColor(Color.argb(120, 0 , 0, 0));
			headerText1.setTypeface(null, Typeface.NORMAL);
			headerText2.setTypeface(null, Typeface.NORMAL);
			headerText3.setTypeface(null, Typeface.NORMAL);
			headerExplanation.setTypeface(null, Typeface.NORMAL);
			headerExplanation.setTextColor(Color.argb(120, 0 , 0, 0));
		}
	}

	private void updateFooter() {
		// With no date, both footer groups are hidden; the null checks cover progress bars not yet
		// looked up.
		if (dateSetting.getYear() == 0) {
			if (myProgressBar != null) {
				myProgressBar.setVisibility(View.GONE);
				myFooterText3.setVisibility(View.GONE);
				myFooterText1.setVisibility(View.GONE);
				myFooterText2.setVisibility(View.GONE);
			}
			if (partnerProgressBar != null) {
				partnerProgressBar.setVisibility(View.GONE);
				partnerFooterText3.setVisibility(View.GONE);
				partnerFooterText1.setVisibility(View.GONE);
				partnerFooterText2.setVisibility(View.GONE);
			}
		} else {
			if (showFooter) {
				// Reloads the date so the percentages follow any edit made since the last tick.
				eventDate = dateSetting.toCalendar();

				if (hasMyBirthday()) {
					myFooterText1.setVisibility(View.VISIBLE);
					myFooterText1.setText("0%");
					myFooterText2.setVisibility(View.VISIBLE);
					myFooterText2.setText(" 100%");

					myProgressBar.setVisibility(View.VISIBLE);
					myFooterText3.setVisibility(View.VISIBLE);
					Calendar compareCal = getMyBirthdayCalendar();
					// The share of the life span, from the birthday up to now, that falls after
					// this date, as computed by DateHelper.percentElapsed.
					BigDecimal percent = DateHelper.percentElapsed(eventDate, compareCal);
					// intValue truncates, so 37.9 fills the bar to 37.
					myProgressBar.setProgress(percent.intValue());
					Locale locale = getResources().getConfiguration().locale;
					myFooterText3.setText(getResources().getString(R.string.YouAre) + " " +
							new DecimalFormat("#0.############").format(percent) + "% " +
							getResources().getString(R.string.OfYourLife) + System.getProperty("line.separator") +
							dateSetting.getDurationTitle().toLowerCase(locale) + " " +
							getResources().getString(R.string.WithYourPartner));
				} else {
					myProgressBar.setVisibility(View.GONE);
					myFooterText3.setVisibility(View.GONE);
					myFooterText1.setVisibility(View.GONE);
					myFooterText2.setVisibility(View.GONE);
				}

				// The partner group repeats the same steps as above against the partner's
				// birthday.
				if (hasPartnerBirthday()) {
					partnerFooterText1.setVisibility(View.VISIBLE);
					partnerFooterText1.setText("0%");
					partnerFooterText2.setVisibility(View.VISIBLE);
					partnerFooterText2.setText(" 100%");
					partnerProgressBar.setVisibility(View.VISIBLE);
					partnerFooterText3.setVisibility(View.VISIBLE);
					Calendar compareCal = getPartnerBirthdayCalendar();
					BigDecimal percent = DateHelper.percentElapsed(eventDate, compareCal);
					partnerProgressBar.setProgress(percent.intValue());
					Locale locale = getResources().getConfiguration().locale;
					partnerFooterText3.setText(getResources().getString(R.string.YourPartnerIs) + " " +
							new DecimalFormat("#0.############").format(percent) + "% " +
							getResources().getString(R.string.OfHisLife) + System.getProperty("line.separator") +
							dateSetting.getDurationTitle().toLowerCase(locale) + " " +
							getResources().getString(R.string.WithYou));
				} else {
					partnerProgressBar.setVisibility(View.GONE);
					partnerFooterText3.setVisibility(View.GONE);
					partnerFooterText1.setVisibility(View.GONE);
					partnerFooterText2.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the unregister in onPause.
		registerForContextMenu(listView);
		// Redraws at once on return instead of waiting up to a second for the next tick.
		refreshDisplay();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();

		// The menu varies with the state. An unset date gets the not-yet-set menu. A set date that
		// is already the widget's choice gets the plain menu, and any other set date gets the
		// variant named with_show_in_widget.
		if (dateSetting.getYear() == 0) {
			inflater.inflate(R.menu.date_settings_context_menu_not_yet_set, menu);
		} else {
			if (dateSetting.loadDateToDisplay(prefs, appWidgetId).equals(dateSetting.getType())) {
				inflater.inflate(R.menu.date_settings_context_menu, menu);
			} else {
				inflater.inflate(R.menu.date_settings_context_menu_with_show_in_widget, menu);
			}
		}
		// The date_settings_custom items are added on top of whichever base menu was chosen when
		// isLoaded is true.
		if (dateSetting.isLoaded()) {
			inflater.inflate(R.menu.date_settings_custom, menu);
		}

		menu.setHeaderTitle(title);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Pages in the pager are all offered the selected item, so only the visible page acts on
		// it; the others pass it to super.
		if (getUserVisibleHint()) {
			switch (item.getItemId()) {
				case R.id.setTime:
					// The picker opens on the stored time and reports back through a(...).
					TimePickerFragment.newInstance(OverviewFragment.this, dateSetting.getHour(), dateSetting.getMinute(), dateSetting.getSecond(), getResources().getString(R.string.setTimeButtonText)).show(getParentFragmentManager(), "EngagementStartTime");
					break;
				case R.id.setDate:
					Calendar calendar = DateHelper.getCurrentTime();
					DatePickerFragment datePickerFragment;
					// An unset date opens the picker on today; otherwise it opens on the stored
					// year, month and day.
					if (dateSetting.getYear() == 0) {
						datePickerFragment = DatePickerFragment.newInstance(OverviewFragment.this,
								DateHelper.getYear(calendar),
								DateHelper.getMonth(calendar),
								DateHelper.getDay(calendar), getResources().getString(R.string.setDateButtonText));
					} else {
						datePickerFragment = DatePickerFragment.newInstance(OverviewFragment.this,
								dateSetting.getYear(),
								dateSetting.getMonth(),
								dateSetting.getDay(), getResources().getString(R.string.setDateButtonText));
					}
					datePickerFragment.show(getParentFragmentManager(), "EngagementDate");
					break;
				case R.id.setThisDurationToShowInWidget:
					// Stores this page's type as the widget's choice; the next refresh highlights
					// the header.
					saveDateToDisplay(dateSetting.getType());
					break;

				case R.id.setPagerTitle:
					showPagerTitleDialog();
					break;
				case R.id.setWidgetTitle:
					showWidgetTitleDialog();
					break;
				case R.id.deleteDate:
					// Zeroing the year is what every check here reads as "no date".
					dateSetting.setYear(0);
					dateSetting.setMonth(0);
					dateSetting.setDay(0);
					dateSetting.saveSettings(prefs, appWidgetId);
					// When the deleted date was the widget's choice, the choice is cleared to "",
					// which lets onDateSet claim it again later.
					if (dateSetting.loadDateToDisplay(prefs, appWidgetId).equals(dateSetting.getType())) {
						saveDateToDisplay("");
					}
					refreshDisplay();
				default:
					break;
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private void showWidgetTitleDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(R.string.customDateDialogWidgetTitle);
		alert.setMessage(R.string.customDateDialogWidgetMessage);

		// Set an EditText view to get user input
		final EditText input = new EditText(getContext());
		// The field is prefilled with the duration title only, though OK writes the text to both
		// titles.
		input.setText(dateSetting.getDurationTitle());
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// This saves the duration and countdown titles used in the header label and the footer sentences.
				// The new text appears on the next once-a-second refresh.
				dateSetting.setDurationTitle(input.getText().toString());
				dateSetting.setDurationCountdownTitle(input.getText().toString());
				dateSetting.saveSettings(prefs, appWidgetId);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.dismiss();
			}
		});

		alert.show();
	}

	private void showPagerTitleDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(R.string.customDateDialogPageTitle);
		alert.setMessage(R.string.customDateDialogPageMessage);

		// Set an EditText view to get user input
		final EditText input = new EditText(getContext());
		// The field is prefilled with the page title from dateSetting and saved through the
		// handler on OK.
		input.setText(dateSetting.getTitle());
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dateSetting.setTitle(input.getText().toString());
				dateSetting.saveSettings(prefs, appWidgetId);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.dismiss();
			}
		});

		alert.show();
	}


	/**
	 * Stores the widget's chosen date type under a key that ends with the widget id, so each
	 * widget keeps its own choice.
	 */
	private void saveDateToDisplay(String stringValueOfDateToDisplay) {
							SharedPreferences.Editor editor = prefs.edit();
							Log.d("******************** We save which date to be displayed:", stringValueOfDateToDisplay + " inside DateToDisplay" + appWidgetId);
							editor.putString("DateToDisplay" + appWidgetId, stringValueOfDateToDisplay);
							// commit writes synchronously, so loadDateToDisplay on the next tick
							// sees the value.
							editor.commit();
	}

	@Override
	public void onPause() {
		unregisterForContextMenu(listView);
		super.onPause();
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A short tap only shows a hint, because every action lives in the long-press context
        // menu.
        Toast.makeText(getActivity(), getResources().getString(R.string.longpresstomanagedates), Toast.LENGTH_SHORT).show();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view's refresh timer ends with it; the next view starts its own.
		timer.cancel();
		// Drops the adapter along with the old view; onActivityCreated builds a new one.
		setListAdapter(null);
	}

	@Override
	public androidx.loader.content.Loader<List<String>> onCreateLoader(int id, Bundle args) {
		// Gets the eventDate current when the loader is created; restartLoader in refreshDisplay
		// creates a new one with the newer date.
		return new DurationLoader(OverviewFragment.this.getActivity(), eventDate);
	}

	@Override
	public void onLoadFinished(androidx.loader.content.Loader<List<String>> loader, List<String> data) {
		// A null result leaves the list as it was.
		if (data != null) {
			adapter.clear();
			// With no date set the list is cleared and stays empty even if the loader returned
			// rows.
			if (dateSetting.getYear() != 0) {
				for (String listItem : data) {
					adapter.add(listItem);
				}
			}
			adapter.notifyDataSetChanged();
		}
		// Animates the list in only when the fragment is resumed; during setup it appears without
		// animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<List<String>> loader) {
		adapter.clear();
	}

	@Override
	public void a(TimePicker view, int hourOfDay, int minutes, int seconds) {
		// Stores the picked time and redraws at once instead of waiting for the timer.
		dateSetting.setHour(hourOfDay);
		dateSetting.setMinute(minutes);
		dateSetting.setSecond(seconds);
		dateSetting.saveSettings(prefs, appWidgetId);
		refreshDisplay();
	}


	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The month from the platform date listener is zero-based and is stored as received.
		dateSetting.setYear(year);
		dateSetting.setMonth(month);
		dateSetting.setDay(day);
		dateSetting.saveSettings(prefs, appWidgetId);
		// Picking a date also resets the stored time to the current hour, minute and second, and
		// that is saved again.
		Calendar calendar = DateHelper.getCurrentTime();

		dateSetting.setHour(DateHelper.getHour(calendar));
		dateSetting.setMinute(DateHelper.getMinute(calendar));
		dateSetting.setSecond(DateHelper.getSecond(calendar));
		dateSetting.saveSettings(prefs, appWidgetId);
		// If no widget choice exists yet, the date just set becomes the one the widget shows.
		if (dateSetting.loadDateToDisplay(prefs, appWidgetId).equals("")) {
			saveDateToDisplay(dateSetting.getType());
		}
		refreshDisplay();
	}
}
