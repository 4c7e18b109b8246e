/*
 * Robolectric tests of ItemActivity, the object card. cardAt starts StubServer and opens the card
 * on an object id, passing the two-id list and the request URL the way the card's callers do. page
 * waits until the ViewPager holds the page whose id label ends with ID. The tests then read
 * fields, drive the options menu through pick, and check DBHelper states, toasts and the intents
 * the card starts. The photo and map tests build ImagePager and ObjectYmapActivity from those
 * intents, and one test calls a page fragment's load callback after its card has been destroyed.
 */
package ru.galrivik.realestate.object;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import ru.galrivik.realestate.R;
import ru.galrivik.realestate.Robo;
import ru.galrivik.realestate.imageviewer.ImagePager;
import ru.galrivik.realestate.objectMap.ObjectYmapActivity;
import ru.galrivik.realestate.tools.DBHelper;
import ru.galrivik.realestate.tools.VarCl;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The object card: its fields, star, notes, share and call, photos and map.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemCardTest {

    /**
     * ID is second in the id list below, so a card opened at it shows page index 1.
     */
    private static final int ID = 1001;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The card as the map, the list and the sections start it, opened at the object id. */
    private static ActivityController<ItemActivity> cardAt(int id) {
        StubServer.start();
        Intent intent = new Intent(app(), ItemActivity.class);
        intent.putExtra("objectId", id);
        // The pager's pages follow this list, 1002 first and then ID; the card opens at the
        // position of objectId in it.
        intent.putExtra("objectIds", new ArrayList<>(Arrays.asList(1002, ID)));
        intent.putExtra("requestUrl", "http://www.realty-api.example/kn-api/KEY/search/?mode=rent");
        return Robolectric.buildActivity(ItemActivity.class, intent).setup();
    }

    private static Activity openCard() {
        return cardAt(ID).get();
    }

    /** The shown page, once the object has loaded. */
    private static View page(Activity card) throws Exception {
        final ViewPager pager = (ViewPager) card.findViewById(R.id.objectViewPager);
        // A one-slot array lets the lambda, which can only capture effectively final locals, hand
        // back the page it found.
        final View[] found = new View[1];
        Robo.waitFor("the object's page", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView id = (TextView) pager.getChildAt(i).findViewById(R.id.object_id);
                // The label is a prefix followed by the id, as in "Объявление № 1001", so a suffix
                // match on " 1001" picks this object's page even when the pager also holds the
                // page for 1002.
                if (id != null && id.getText().toString().endsWith(" " + ID)) {
                    found[0] = pager.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(View page, int id) {
        View view = page.findViewById(id);
        // Every field read here must be visible, so a hidden field fails the test instead of
        // giving its old text.
        assertTrue(view.getVisibility() == View.VISIBLE);
        return ((TextView) view).getText().toString();
    }

    private static RoboMenuItem pick(Activity card, int itemId) {
        RoboMenuItem item = new RoboMenuItem(card);
        item.setItemId(itemId);
        // Sends the item through onMenuItemSelected as the options panel would; no menu needs to
        // be inflated for this.
        card.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return item;
    }

    @Test
    public void cardPagesOverTheIdsAndShowsTheObject() throws Exception {
        Activity card = openCard();
        View page = page(card);
        ViewPager pager = (ViewPager) card.findViewById(R.id.objectViewPager);
        // Opened at ID, the second of two ids, the current page is 1 and its title is "2 из 2".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 из 2", pager.getAdapter().getPageTitle(1));

        assertEquals("Офис 120 м² на Тверской", text(page, R.id.object_name));
        assertEquals("Москва, ул. Тверская, д. 12, стр. 1", text(page, R.id.address));
        assertEquals("Тверская", text(page, R.id.metro));
        // The gallery starts on the first of three photos, so only the right arrow shows.
        assertEquals("1 из 3", text(page, R.id.frg_item_page_gallery_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.gallery_rarrow).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.gallery_larrow).getVisibility());
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.gallery_viewpager)).getChildCount());
        assertEquals("Площадь: 120 м²", text(page, R.id.object_area1));
        assertEquals("Цена: 450 000 руб/мес", text(page, R.id.object_area2));
        assertEquals("Этаж: 3 из 10", text(page, R.id.object_tax));
        assertEquals("Объявление № 1001", text(page, R.id.object_id));
        assertEquals("Обновлено: 15.11.2026", text(page, R.id.object_updated));
        assertEquals("Анна Смирнова", text(page, R.id.contactFace));
        assertEquals("+7 (495) 123-45-67", text(page, R.id.contactPhone));
        assertTrue(text(page, R.id.object_description).startsWith("Светлый офис"));
        LinearLayout addInfo = (LinearLayout) page.findViewById(R.id.addInfo);
        assertEquals("Здание", ((TextView) addInfo.getChildAt(0)).getText().toString());
        assertEquals("Класс: B+", ((TextView) addInfo.getChildAt(1)).getText().toString());
        // The page asks for a static map image at longitude,latitude 37.6055,55.764 and zoom 14.
        // These are the same coordinates the map test below expects for the pin.
        assertTrue(StubServer.requests().toString().contains("/1.x/?ll=37.6055,55.764&size=650,250&z=14"));
    }

    @Test
    public void cardOpenedAtTheFirstIdTitlesThatPage() {
        Activity card = cardAt(1002).get();
        Robo.idle(100);
        PagerAdapter titles = ((ViewPager) card.findViewById(R.id.objectViewPager)).getAdapter();
        assertEquals("1 из 2", titles.getPageTitle(0));
        // Opened at the first id, that page is titled "1 из 2" and the next page is titled ">"
        // instead of a count.
        assertEquals(">", titles.getPageTitle(1));
    }

    @Test
    public void aPageWhoseCardClosedBeforeTheAnswerStillTakesIt() throws Exception {
        ActivityController<ItemActivity> controller = cardAt(ID);
        View page = page(controller.get());
        ItemPageFragment fragment = null;
        // Finds the fragment whose view is the page found above.
        for (Fragment each : controller.get().getSupportFragmentManager().getFragments()) {
            if (each instanceof ItemPageFragment && each.getView() == page) {
                fragment = (ItemPageFragment) each;
            }
        }
        // The card goes through pause, stop and destroy before the answer is delivered.
        controller.pause().stop().destroy();
        String url = "http://www.listings.example/kn-api/KEY/object/" + ID;
        // Calls the callback directly, with the object's XML parsed into an XmlDom and a null
        // third argument. The destroyed card's page must still fill in its fields.
        fragment.callbackLoadObjectData(url, new XmlDom(new URL(url).openStream()), null);
        assertEquals("Анна Смирнова", text(page, R.id.contactFace));
    }

    @Test
    public void offlineCardShowsTheNetworkMessage() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the card shows the offline toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        openCard();
        assertEquals("Нет подключения к сети", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuStarsAndUnstarsTheObject() throws Exception {
        Activity card = openCard();
        page(card);
        DBHelper db = new DBHelper(app());

        // Starring touches only the card's current object; 1002, the other id in the pager, still
        // has no record (NOT_EXISTS).
        RoboMenuItem star = pick(card, R.id.add_favorite);
        assertEquals(DBHelper.EXISTS_AND_ON, db.getStateFavorite(ID));
        assertEquals(DBHelper.NOT_EXISTS, db.getStateFavorite(1002));
        assertEquals("Добавлено в избранное", ShadowToast.getTextOfLatestToast());
        // The picked item's own icon switches to the pressed star at once.
        assertEquals(R.drawable.ic_menu_star_pressed,
                shadowOf(star.getIcon()).getCreatedFromResId());
        // Rebuilding the menu then shows delete_favorite and hides add_favorite.
        card.invalidateOptionsMenu();
        Robo.idle(100);
        Menu menu = shadowOf(card).getOptionsMenu();
        assertTrue(menu.findItem(R.id.delete_favorite).isVisible());
        assertTrue(!menu.findItem(R.id.add_favorite).isVisible());

        star = pick(card, R.id.delete_favorite);
        // Unstarring keeps the record, in state EXISTS_AND_OFF, and puts back the plain star icon.
        assertEquals(DBHelper.EXISTS_AND_OFF, db.getStateFavorite(ID));
        assertEquals("Удалено из избранного", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_menu_star, shadowOf(star.getIcon()).getCreatedFromResId());
    }

    private static void writeNote(Activity card, int itemId, String text) {
        pick(card, itemId);
        // The menu item opens the note dialog, which is then the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textComment)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted after the positive click reach the page.
        Robo.idle(100);
    }

    @Test
    public void noteIsAddedChangedAndDeletedThroughTheDialog() throws Exception {
        Activity card = openCard();
        View page = page(card);
        DBHelper db = new DBHelper(app());

        writeNote(card, R.id.comment_add, "Позвонить после обеда");
        assertEquals("Комментарий добавлен", ShadowToast.getTextOfLatestToast());
        assertEquals("Позвонить после обеда", db.getComment(ID));
        // A new note gets the "added" toast, is stored in DBHelper and shows in the page's note
        // block.
        assertEquals("Позвонить после обеда", text(page, R.id.bodyComment));

        // Changing an existing note trims its trailing spaces, so "Перезвонить  " shows as
        // "Перезвонить".
        writeNote(card, R.id.comment_exists, "Перезвонить  ");
        assertEquals("Комментарий изменен", ShadowToast.getTextOfLatestToast());
        assertEquals("Перезвонить", text(page, R.id.bodyComment));

        // Saving an empty note deletes it: the state becomes EXISTS_AND_OFF and the note block is
        // hidden.
        writeNote(card, R.id.comment_exists, "");
        assertEquals("Комментарий удален", ShadowToast.getTextOfLatestToast());
        assertEquals(DBHelper.EXISTS_AND_OFF, db.getStateComment(ID));
        assertEquals(View.GONE, page.findViewById(R.id.user_comment).getVisibility());
    }

    @Test
    public void shareAndCallStartTheirIntents() throws Exception {
        Activity card = openCard();
        View page = page(card);

        pick(card, R.id.share);
        // The started activity is a chooser; the ACTION_SEND intent itself is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Офис 120 м² на Тверской", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://www.listings.example/object/1001", share.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.contactPhone).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is "tel:" followed by a space and the number exactly as the page shows it.
        assertEquals("tel: +7 (495) 123-45-67", dial.getDataString());
    }

    @Test
    public void galleryTapOpensThePhotoViewerAtThatPhoto() throws Exception {
        Activity card = openCard();
        View page = page(card);
        ViewGroup gallery = (ViewGroup) page.findViewById(R.id.gallery_viewpager);
        View second = null;
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View image = gallery.getChildAt(i).findViewById(R.id.gallery_image);
            // Each gallery image is tagged with its index. Matching the tag "1" finds the second
            // photo whatever order the pager children are in.
            if ("1".equals(String.valueOf(image.getTag()))) {
                second = image;
            }
        }
        second.performClick();

        Intent intent = shadowOf(card).getNextStartedActivity();
        assertEquals(ImagePager.class.getName(), intent.getComponent().getClassName());
        // The viewer opens at index 1, and the images list holds the big-photo URLs in gallery
        // order.
        assertEquals(1, intent.getIntExtra("current", -1));
        assertEquals("http://www.listings.example/photos/1001/2/big.png",
                intent.getStringArrayListExtra("images").get(1));

        // The viewer is built from that same intent to check that it pages over all three photos,
        // starting at the tapped one.
        Activity viewer = Robolectric.buildActivity(ImagePager.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        Robo.waitFor("the big photo", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Passes only when every page now in the viewer has a drawable and at least one
                // page exists.
                if (((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) {
                    return false;
                }
            }
            return pager.getChildCount() > 0;
        });
    }

    @Test
    public void mapImageOpensTheObjectOnTheMap() throws Exception {
        // No map load holds the object, so its pin is the common one.
        VarCl.objectsManager = null;
        Activity card = openCard();
        page(card).findViewById(R.id.map).performClick();

        Intent intent = shadowOf(card).getNextStartedActivity();
        assertEquals(ObjectYmapActivity.class.getName(), intent.getComponent().getClassName());
        Activity map = Robolectric.buildActivity(ObjectYmapActivity.class, intent).setup().get();
        MapController controller = ((MapView) map.findViewById(R.id.map)).getMapController();
        // The object map opens at zoom 14, with a single overlay whose first pin sits at the
        // object's coordinates.
        assertEquals(14f, controller.getZoomCurrent(), 0);
        assertEquals(1, controller.getOverlayManager().getOverlays().size());
        OverlayItem pin = controller.getOverlayManager().getOverlays().get(0).getOverlayItems().get(0);
        assertEquals(55.764, pin.getGeoPoint().getLat(), 1e-6);
        assertEquals(37.6055, pin.getGeoPoint().getLon(), 1e-6);
        // The common pin is expected because objectsManager was cleared above.
        assertEquals(R.drawable.ic_pin_is_common, shadowOf(pin.getDrawable()).getCreatedFromResId());
    }
}
