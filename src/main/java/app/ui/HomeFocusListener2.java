/*
 * Focus handler shared by the channel picker and the home screen, where first and second hold
 * different types for each action. Action 0 styles a channel button as selected when that
 * channel's id is in selectedIds. Action 1 does the same when the group title matches the saved
 * group. Any other action updates the home dock.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.velrivio.launcher.ChannelPickerActivity;
import com.velrivio.launcher.HomeActivity;

public final class HomeFocusListener2 implements View.OnFocusChangeListener {
    public final int action;
    public final Activity activity;
    public final Object first;
    public final Object second;
    
    public HomeFocusListener2(Activity activity, Object obj, Object obj2, int i) {
        this.action = i;
        this.activity = activity;
        this.first = obj;
        this.second = obj2;
    }
    @Override
    public final void onFocusChange(View view, boolean z) {
        int i = this.action;
        // Note the crossed locals: obj holds second and obj2 holds first.
        Object obj = this.second;
        Object obj2 = this.first;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                ChannelPickerActivity.styleButton((Button) obj2, ((ChannelPickerActivity) activity).selectedIds.contains(((Channel) obj).id), z);
                return;
            case 1:
                MediaGroup mediaGroup = (MediaGroup) obj;
                // Selection is checked live on each focus change, so it reflects the current saved
                // group.
                ChannelPickerActivity.styleButton((Button) obj2, mediaGroup.title.equals(((ChannelPickerActivity) activity).settings.getChannelsAutoTop10Pkg()), z);
                return;
            default:
                // Only gaining focus records the entry name, so selectedPackage keeps the last
                // focused entry after focus leaves. The dock animation runs on both gain and loss.
                if (z) {
                    HomeActivity homeActivity = (HomeActivity) activity;
                    NameEntry nameEntry = (NameEntry) obj2;
                    homeActivity.selectedPackage = nameEntry.displayName();
                }
                HomeActivity.animateDockFocus((HomeActivity) activity, view, (ProgressRingView) obj, null, z);
        }
    }
}
