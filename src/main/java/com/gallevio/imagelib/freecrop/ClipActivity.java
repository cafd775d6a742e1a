/*
 * Runs the clip screen. It asks the system picker for a photo, shows it through a node shared by
 * the crop view and the magnifier, and on Done cuts the outlined area out into a PNG. The PNG is
 * then registered as a free-crop sticker and its id is returned to the caller. save depends on
 * onActivityResult having created the node.
 */
package com.gallevio.imagelib.freecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gallevio.baselib.io.FileUtils;
import com.gallevio.imagelib.R;
import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;
import com.gallevio.imagelib.resources.facesticker.FreeCropStickerCache;
import com.gallevio.imagelib.util.BitmapHelper;
import com.gallevio.imagelib.util.BitmapStore;

import java.io.InputStream;
import java.util.List;

/**
 * The clip screen: the user picks a photo, draws round what to keep (a magnifier shows the finger's
 * spot), and the cut-out is saved as a new free-crop face sticker (ids from 10000).
 */
public class ClipActivity extends Activity {
    static final int REQUEST_PHOTO = 1;
    static final int FIRST_STICKER_ID = 10000;

    private FreeCropView cropView;
    private FreeCropView2 node;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagelib_clip);
        cropView = findViewById(R.id.clip_crop);
        findViewById(R.id.clip_done).setOnClickListener(v -> save());
        if (savedInstanceState == null) {
            // Only on first creation; a recreated activity does not open the picker again.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel, a missing uri or an undecodable stream all give null, which closes the screen.
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getData() != null ? load(data.getData()) : null;
        if (photo == null) {
            finish();
            return;
        }
        // The node is sized to the screen's pixel width and height.
        node = new FreeCropView2(this, photo, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        Magnifier magnifier = findViewById(R.id.clip_magnifier);
        magnifier.setImageNode(node);
        cropView.setImageNode(node);
        cropView.setMagnifier(magnifier, (RelativeLayout) findViewById(R.id.clip_magnifier_layout));
        cropView.invalidate();
    }

    private Bitmap load(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Cuts the outlined part out of the photo and keeps it as the newest free-crop sticker. */
    void save() {
        // Requires a closed outline and a successful finishPath; the other checks are skipped
        // while node is null.
        if (node == null || !node.isClosed() || !node.finishPath()) {
            Toast.makeText(this, R.string.imagelib_clip_outline, Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap cut = BitmapHelper.create(node.maskWidth, node.maskHeight, Bitmap.Config.ARGB_8888);
        if (cut == null) {
            return;
        }
        Canvas canvas = new Canvas(cut);
        // Negative offsets move the mask bounds' top-left corner to the cut's origin.
        canvas.drawBitmap(node.getBitmap(), -node.maskBounds.left, -node.maskBounds.top, null);
        Paint keep = new Paint();
        // DST_IN keeps the photo's pixels only where the mask is opaque, scaled by the mask's
        // alpha.
        keep.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(node.maskBitmap, 0, 0, keep);
        cropView.lock();
        int id = nextId();
        try {
            // The PNG is named after the id, so sticker 10004 is saved as 10004.png.
            Uri file = BitmapStore.saveBitmap(cut, FileUtils.getDirPath("free_crop_face_sticker"), id + ".png", Bitmap.CompressFormat.PNG);
            FreeCropStickerCache.getInstance().addSticker(new FaceStickerInfo(String.valueOf(id), null, file.getPath()));
            setResult(RESULT_OK, new Intent().putExtra("sticker_id", id));
            finish();
        } catch (Exception e) {
            // On failure the screen stays open and nothing is returned.
            Toast.makeText(this, R.string.imagelib_clip_failed, Toast.LENGTH_SHORT).show();
        } finally {
            // Recycled in every case, after the PNG has been written.
            BitmapHelper.recycle(cut);
        }
    }

    /**
     * Returns one more than the largest stored id, and never less than 10000. For example, stored
     * ids 10000 and 10003 give 10004, and no stickers give 10000. Each stored id is parsed as an
     * int.
     */
    private static int nextId() {
        int id = FIRST_STICKER_ID;
        List<FaceStickerInfo> stickers = FreeCropStickerCache.getInstance().getItems();
        if (stickers != null) {
            for (FaceStickerInfo sticker : stickers) {
                id = Math.max(id, Integer.parseInt(sticker.id) + 1);
            }
        }
        return id;
    }
}
