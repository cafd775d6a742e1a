/*
 * Shows FilterGroupDetailDialog over a MainPage for filter groups in different lock and price
 * states and checks the label of its download button. An ad-locked item asks for a video even
 * after a Parcelable round trip. A priced item shows its local price; when clicked with no
 * purchase found, it toasts not-bought and keeps the price. A money-unlocked item offers download
 * and switches to the downloading label on click. An ad-locked item already added to
 * FilterDownloadManager offers use.
 */
package com.gallevio.baselib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import com.gallevio.baselib.R;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.photogrid.MainPage;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.photogrid.release.filter.FilterGroupDetailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The detail dialog's button for locked, priced, bought and owned resources, with a user who bought nothing. */
@RunWith(RobolectricTestRunner.class)
public class DetailDialogTest {
    /**
     * JUnit creates one instance per test method, so each test gets its own freshly built
     * MainPage.
     */
    private final MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();

    private TextView open(FilterGroupInfo item) {
        FilterGroupDetailDialog dialog = new FilterGroupDetailDialog();
        Bundle args = new Bundle();
        // The item is passed under the resourceInfo key of the dialog's arguments.
        args.putParcelable("resourceInfo", item);
        dialog.setArguments(args);
        // The item id serves as the fragment tag, so each dialog opened in a test gets its own
        // tag.
        dialog.show(page.getSupportFragmentManager(), item.id);
        // Idling runs the fragment transaction, so getDialog returns the shown dialog with its
        // views in place.
        ShadowLooper.idleMainLooper();
        return dialog.getDialog().findViewById(R.id.download_text);
    }

    private static FilterGroupInfo item(String id, int valueType, int lockState) {
        FilterGroupInfo item = new FilterGroupInfo();
        item.id = id;
        item.packageName = id;
        item.valueType = valueType;
        item.lockState = lockState;
        // The archive URL is a local address, so a download started from the dialog never leaves
        // the machine.
        item.archivesUrl = "http://127.0.0.1:9/" + id + ".zip";
        return item;
    }

    /**
     * The click goes to the label's parent, which handles the button's clicks; the looper is then
     * idled so posted work runs.
     */
    private static void click(TextView label) {
        ((android.view.View) label.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void buttonFollowsLockPriceAndOwnership() {
        // A locked resource still asks for a video after its arguments went through a parcel.
        Parcel parcel = Parcel.obtain();
        item("1", BaseResourcesInfo.VALUETYPE_COMMON, BaseResourcesInfo.RESOURCE_LOCKED_WITH_AD).writeToParcel(parcel, 0);
        // Rewinding the parcel lets createFromParcel read from the start what writeToParcel just
        // wrote.
        parcel.setDataPosition(0);
        TextView locked = open(FilterGroupInfo.CREATOR.createFromParcel(parcel));
        assertEquals(page.getString(R.string.detail_dialog_watch_video), locked.getText().toString());

        FilterGroupInfo priced = item("2", BaseResourcesInfo.VALUETYPE_PAID, BaseResourcesInfo.RESOURCE_LOCKED_WITH_MONEY);
        priced.localPrice = "$1.00";
        TextView price = open(priced);
        assertEquals("$1.00", price.getText().toString());
        click(price);
        assertEquals("the billing service holds no purchase", page.getString(com.gallevio.imagelib.R.string.imagelib_not_bought), ShadowToast.getTextOfLatestToast());
        assertEquals("$1.00", price.getText().toString());

        // Storage is granted before the bought item's click, which starts a download.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextView bought = open(item("3", BaseResourcesInfo.VALUETYPE_PAID, BaseResourcesInfo.RESOURCE_LOCKED_MONEY_UNLOCKED));
        assertEquals(page.getString(R.string.detail_dialog_download), bought.getText().toString());
        // Checked before the looper runs, so a quick failure of the download cannot reset the label first.
        ((android.view.View) bought.getParent()).performClick();
        assertEquals(page.getString(R.string.base_download_text), bought.getText().toString());

        FilterGroupInfo owned = item("4", BaseResourcesInfo.VALUETYPE_COMMON, BaseResourcesInfo.RESOURCE_LOCKED_WITH_AD);
        // Adding the item to FilterDownloadManager makes it owned, so its button offers use
        // although it is still ad-locked.
        FilterDownloadManager.getInstance().addItem(owned);
        assertEquals(page.getString(R.string.detail_dialog_use), open(owned).getText().toString());
    }
}
