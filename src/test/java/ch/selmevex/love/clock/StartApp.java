package ch.selmevex.love.clock;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import ch.selmevex.love.clock.mainnew.MainNewActivity;
import ch.selmevex.love.clock.settings.SettingsActivity;
import ch.selmevex.love.clock.settings.date.RelationSettings;

/**
 * Starts the app as the launcher and the home screen would: the launcher screen, then one widget
 * of each size, configured and saved, then updated by its provider. Prints what each shows and
 * writes screenshots under target/. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        System.out.println("== Launcher: " + main.getSupportActionBar().getTitle());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        ViewPager pager = main.findViewById(R.id.pager);
        print("instructions page", pager.getChildAt(0));
        tabs.getTabAt(1).select();
        WidgetHost.idle();
        print("what's new page", pager.getChildAt(1));
        shot(main.getWindow().getDecorView(), "launcher", 0, 0);

        int[] ids = {
                WidgetHost.place(LoveClock22.class, R.xml.loveclock22_info),
                WidgetHost.place(LoveClockSquare.class, R.xml.loveclocksquare_info)};
        for (int id : ids) {
            Intent configure = new Intent(WidgetHost.context(), SettingsActivity.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, configure).setup().get();
            // the user types a name and sets the relationship start on the dates page
            ((EditText) settings.findViewById(R.id.LoversName)).setText(id == 1 ? "Alex" : "Sam");
            RelationSettings start = new RelationSettings(id, 0, prefs(), settings.getResources());
            start.setYear(2020);
            start.setMonth(1);
            start.setDay(14);
            start.saveSettings(prefs(), id);
            System.out.println("== Settings for widget " + id);
            for (int i = 0; i < settings.getActionBar().getTabCount(); i++) {
                System.out.println("tab " + i + ": " + settings.getActionBar().getTabAt(i).getText());
            }
            print("page", settings.findViewById(R.id.FragmentPlaceholder));
            shot(settings.getWindow().getDecorView(), "settings" + id, 0, 0);
            settings.onOptionsItemSelected(new RoboMenuItem(R.id.save_settings));
            WidgetHost.idle();
            System.out.println("result: " + shadowOf(settings).getResultCode());

            WidgetHost.bindPages(id);
            View widget = shadowOf(WidgetHost.manager()).getViewFor(id);
            System.out.println("== Widget " + id + " (" + WidgetHost.manager().getAppWidgetInfo(id).provider.getShortClassName() + ")");
            System.out.println("shows: " + WidgetHost.texts(widget));

            AppWidgetProviderInfo info = WidgetHost.manager().getAppWidgetInfo(id);
            shot(widget, "widget" + id, info.minWidth, info.minHeight);
            LinearLayout strip = new LinearLayout(WidgetHost.context());
            strip.setOrientation(LinearLayout.VERTICAL);
            strip.setBackgroundColor(Color.BLACK);
            for (View page : WidgetHost.pages(id)) {
                System.out.println("page: " + WidgetHost.texts(page));
                strip.addView(page);
            }
            shot(strip, "widget" + id + "-pages", 400, 0);
        }
    }

    private static void print(String what, View view) {
        System.out.println(what + ": " + WidgetHost.texts(view));
    }

    private static SharedPreferences prefs() {
        return WidgetHost.context().getSharedPreferences("LoveClockSettings", 0);
    }

    /** Draws the view, laid out at width x height pixels first when given (0: as it needs). */
    private static void shot(View view, String name, int width, int height) throws Exception {
        if (width > 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
