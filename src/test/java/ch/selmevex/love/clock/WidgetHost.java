package ch.selmevex.love.clock;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterViewAnimator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ch.selmevex.love.clock.services.ViewFlipperWidgetService;

/** The home screen's part: places widgets with their provider xml and binds their pages. */
public final class WidgetHost {
    private static int nextId = 1;

    private WidgetHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(context());
    }

    /** Binds a new widget of the provider with the info its appwidget-provider xml gives. */
    public static int place(Class<?> provider, int infoXml) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context(), provider);
        XmlResourceParser parser = context().getResources().getXml(infoXml);
        while (parser.next() != XmlResourceParser.START_TAG) {
        }
        String ns = "http://schemas.android.com/apk/res/android";
        info.initialLayout = parser.getAttributeResourceValue(ns, "initialLayout", 0);
        info.configure = new ComponentName(context(), parser.getAttributeValue(ns, "configure"));
        TypedArray size = context().obtainStyledAttributes(Xml.asAttributeSet(parser),
                new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
        info.minWidth = size.getDimensionPixelSize(0, 0);
        info.minHeight = size.getDimensionPixelSize(1, 0);
        size.recycle();
        int id = nextId++;
        shadowOf(manager()).addBoundWidget(id, info);
        return id;
    }

    /** Sends the system's broadcast to the widget's provider and lets it run. */
    public static void send(Intent intent) {
        context().sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Binds the pages' service as the host does and returns the widget's factory. */
    public static RemoteViewsService.RemoteViewsFactory factory(int widgetId) {
        Intent intent = new Intent(context(), ViewFlipperWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService service = Robolectric.buildService(ViewFlipperWidgetService.class, intent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        factory.onCreate();
        return factory;
    }

    /** Loads the widget's pages and returns each page's view. */
    public static List<View> pages(int widgetId) {
        RemoteViewsService.RemoteViewsFactory factory = factory(widgetId);
        factory.onDataSetChanged();
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            pages.add(factory.getViewAt(i).apply(context(), new FrameLayout(context())));
        }
        return pages;
    }

    /** The host's part: the widget's flipper or grid shows the pages its service builds. */
    @SuppressWarnings("unchecked")
    public static AdapterView<Adapter> bindPages(int widgetId) {
        AdapterView<Adapter> durations = shadowOf(manager()).getViewFor(widgetId).findViewById(R.id.duration_view);
        List<View> pages = pages(widgetId);
        BaseAdapter adapter = new BaseAdapter() {
            public int getCount() {
                return pages.size();
            }

            public Object getItem(int position) {
                return pages.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View page = pages.get(position);
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                return page;
            }
        };
        durations.setAdapter(adapter);
        if (durations instanceof AdapterViewAnimator) {
            // a flipper keeps the pages of the adapter it had before until refreshed
            ReflectionHelpers.callInstanceMethod(durations, "refreshChildren");
        }
        idle();
        return durations;
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
