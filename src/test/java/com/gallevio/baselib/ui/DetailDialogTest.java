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
import com.gallevio.photogrid.store.StoreCatalogue;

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
    private final MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
    private final boolean[] stopped = {false};

    private TextView open(StoreCatalogue.Item item) {
        StoreCatalogue.DetailDialog dialog = new StoreCatalogue.DetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("resourceInfo", item);
        dialog.setArguments(args);
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onStop() {
                stopped[0] = true;
            }
        });
        dialog.show(page.getSupportFragmentManager(), item.id);
        ShadowLooper.idleMainLooper();
        return dialog.getDialog().findViewById(R.id.download_text);
    }

    private static StoreCatalogue.Item item(String id, int valueType, int lockState) {
        StoreCatalogue.Item item = new StoreCatalogue.Item();
        item.id = id;
        item.packageName = id;
        item.valueType = valueType;
        item.lockState = lockState;
        item.archivesUrl = "http://127.0.0.1:9/" + id + ".zip";
        item.archivesPath = RuntimeEnvironment.getApplication().getFilesDir() + "/store/" + id + "/";
        return item;
    }

    private static void click(TextView label) {
        ((android.view.View) label.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void buttonFollowsLockPriceAndOwnership() {
        // A locked resource still asks for a video after its arguments went through a parcel.
        Parcel parcel = Parcel.obtain();
        item("1", BaseResourcesInfo.VALUETYPE_COMMON, BaseResourcesInfo.RESOURCE_LOCKED_WITH_AD).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TextView locked = open(StoreCatalogue.Item.CREATOR.createFromParcel(parcel));
        assertEquals(page.getString(R.string.detail_dialog_watch_video), locked.getText().toString());
        click(locked);
        assertEquals(page.getString(R.string.store_no_video), ShadowToast.getTextOfLatestToast());

        StoreCatalogue.Item priced = item("2", BaseResourcesInfo.VALUETYPE_PAID, BaseResourcesInfo.RESOURCE_LOCKED_WITH_MONEY);
        priced.localPrice = "$1.00";
        TextView price = open(priced);
        assertEquals("$1.00", price.getText().toString());
        click(price);
        assertTrue("the purchase is left to the owner", stopped[0]);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextView bought = open(item("3", BaseResourcesInfo.VALUETYPE_PAID, BaseResourcesInfo.RESOURCE_LOCKED_MONEY_UNLOCKED));
        assertEquals(page.getString(R.string.detail_dialog_download), bought.getText().toString());
        // Checked before the looper runs, so a quick failure of the download cannot reset the label first.
        ((android.view.View) bought.getParent()).performClick();
        assertEquals(page.getString(R.string.base_download_text), bought.getText().toString());

        StoreCatalogue.Item owned = item("4", BaseResourcesInfo.VALUETYPE_COMMON, BaseResourcesInfo.RESOURCE_LOCKED_WITH_AD);
        new StoreCatalogue(null).addItem(owned);
        assertEquals(page.getString(R.string.detail_dialog_use), open(owned).getText().toString());
    }
}
