/*
 * Checks how ZGProgressDialog picks its art from the config's loading skin and its TextStyle. Skin
 * 1 swaps every image for the skin1 set, skin 0 chooses the text image by style or hides the text
 * and dots, and any other skin leaves the layout's own drawables. show() inits ZGSDK with a fresh
 * activity and writes the skin into the shared config before building and showing the dialog.
 */
package com.lannoria.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lannoria.common.view.ZGProgressDialog.TextStyle;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.zgsdk.R;
import com.lannoria.zgsdk.ZGSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZGProgressDialogTest {
    private ZGProgressDialog dialog;

    private void show(int skin, TextStyle style) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZGSDK.getInstance().init(activity);
        ZGBaseConfigHelper.getInstance().getBaseInfo().setmLoadingSkin(skin);
        dialog = new ZGProgressDialog(activity, style);
        dialog.show();
    }

    private ImageView image(int id) {
        return dialog.findViewById(id);
    }

    private int art(int id) {
        // Reads the drawable resource an ImageView's image was created from, through the
        // Robolectric shadow.
        return shadowOf(image(id).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void skin1SwapsArtAndEachShowAnimates() {
        show(1, TextStyle.IsLoading);
        assertEquals(R.drawable.cy_progress_circle_skin1, art(R.id.iv_loading_circle));
        assertEquals(R.drawable.cy_progress_center_skin1, art(R.id.iv_loading_center));
        assertEquals(R.drawable.cy_progress_text_loading_skin1, art(R.id.iv_progress_text));
        // The dots are the view's AnimationDrawable background, not its image.
        AnimationDrawable dots = (AnimationDrawable) image(R.id.iv_loading_diandian).getBackground();
        assertEquals(R.drawable.cy_progress_round_anim_skin1, shadowOf(dots).getCreatedFromResId());
        // Two rounds check that dismiss stops the dots and clears the circle's animation, and that
        // every show starts both again, not only the first.
        for (int i = 0; i < 2; i++) {
            assertTrue(dots.isRunning());
            assertNotNull(image(R.id.iv_loading_circle).getAnimation());
            dialog.dismiss();
            assertFalse(dots.isRunning());
            assertNull(image(R.id.iv_loading_circle).getAnimation());
            dialog.show();
        }
    }

    @Test
    public void skin0PicksTextByStyle() {
        show(0, TextStyle.PicLoading);
        assertEquals(R.drawable.cy_progress_text_pic, art(R.id.iv_progress_text));
        assertEquals(R.drawable.cy_progress_circle, art(R.id.iv_loading_circle));
        // CommonLoading has no text image, so the text and the dots both go INVISIBLE and keep
        // their space.
        show(0, TextStyle.CommonLoading);
        assertEquals(View.INVISIBLE, image(R.id.iv_progress_text).getVisibility());
        assertEquals(View.INVISIBLE, image(R.id.iv_loading_diandian).getVisibility());
    }

    @Test
    public void otherSkinKeepsTheLayoutsArt() {
        // Skin 2 ignores the PicLoading style: the text keeps the layout's loading image, not
        // cy_progress_text_pic.
        show(2, TextStyle.PicLoading);
        assertEquals(R.drawable.cy_progress_text_loading, art(R.id.iv_progress_text));
        assertEquals(R.drawable.cy_progress_circle, art(R.id.iv_loading_circle));
    }
}
