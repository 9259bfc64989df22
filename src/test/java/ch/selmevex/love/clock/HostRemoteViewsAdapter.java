package ch.selmevex.love.clock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRemoteViewsAdapter;

/**
 * The widget host's collection adapter: like the platform's, it counts one view type until the
 * factory has loaded its data (Robolectric's asks the factory before onDataSetChanged).
 */
@Implements(className = "android.widget.RemoteViewsAdapter", isInAndroidSdk = false)
public class HostRemoteViewsAdapter extends ShadowRemoteViewsAdapter {

    @Implementation
    @Override
    protected int getViewTypeCount() {
        return Math.max(1, super.getViewTypeCount());
    }
}
