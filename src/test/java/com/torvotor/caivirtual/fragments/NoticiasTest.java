/*
 * Tests the news screen of MainActivity, whose ViewPager holds six tabs. Each tab loads one news
 * type from the server, or from its cache file when its LocalData flag reads "saved". tab(n)
 * selects a page and looks its fragment up by the tag FragmentPagerAdapter gives it. texts
 * flattens every TextView under a view into "text|" pieces for contains checks. Three tabs hold
 * inner pagers that advance on a timer. The tests cover that timer and its pause while stopped,
 * page removal, refetching after a failed load, the confirm dialog before opening a document, and
 * loading from files.
 */
package com.torvotor.caivirtual.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.activity.MainActivity;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticiasTest extends TestSupport {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;

    private View tab(int n) {
        pager.setCurrentItem(n);
        idleFor(100);
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so page n can be found without a reference to the adapter.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n);
        return page.getView();
    }

    private static String texts(View view) {
        // The recursion visits children in order; for example, a title and a body TextView give
        // "Boletin 1|Contenido de boletin 1|".
        if (view instanceof TextView)
            return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    private static final String[] ITEMS = {"Recomendacion", "Boletin", "Guia", "Informe", "Infografia", "Caso operativo"};
    /** The three auto-advancing pagers and the tabs that hold them. */
    private static final int[] PAGERS = {R.id.recomendacionesViewPager, R.id.infografiaViewPager, R.id.casosViewPager};
    /**
     * PAGER_TABS[n] is the tab holding PAGERS[n]: tab 0 for recommendations, 4 for infographics
     * and 5 for operational cases.
     */
    private static final int[] PAGER_TABS = {0, 4, 5};

    /** Auto-advancing pager n, once its news are in. */
    private ViewPager newsPager(int n) {
        // Selecting the tab first creates its page, so the inner pager can then be found in that
        // page's view.
        ViewPager news = (ViewPager) tab(PAGER_TABS[n]).findViewById(PAGERS[n]);
        waitFor(() -> news.getAdapter() != null);
        return news;
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.pager);
    }

    @Test
    public void sixTabsShowTheirNewsWithImagesCachedAndAdvancing() {
        start();
        String[] titles = {"RECOMENDACIONES", "BOLETINES", "GUÍAS", "INFORMES", "INFOGRAFÍAS", "CASOS OPERATIVOS"};
        String[] types = {"recomendacion", "boletin", "guia", "informe", "infografia", "caso_operativo"};
        String[] flags = {LocalData.TAG_NOTICIAS_RECOMENDACIONES, LocalData.TAG_NOTICIAS_BOLETINES, LocalData.TAG_NOTICIAS_GUIAS,
                LocalData.TAG_NOTICIAS_INFORMES, LocalData.TAG_NOTICIAS_INFOGRAFIAS, LocalData.TAG_NOTICIAS_CASOS};
        // A 0 marks a tab with no single-image view to check.
        int[] images = {R.id.recomendaciones_img_unica, 0, 0, 0, R.id.infografia_img_unica, R.id.casos_img_unica};
        for (int n = 0; n < 6; n++) {
            assertEquals(titles[n], pager.getAdapter().getPageTitle(n));
            View page = tab(n);
            String item = ITEMS[n];
            waitFor(() -> texts(page).contains(item + " 1|Contenido de " + item.toLowerCase() + " 1"));
            if (images[n] != 0) {
                ImageView image = (ImageView) page.findViewById(images[n]);
                waitFor(() -> image.getDrawable() != null);
            }
            // Each loaded list must be written to its cache file and flagged "saved"; the
            // FILE_RESOURCE check below shows that resource 101 was cached as well.
            assertTrue(Utils.fileExist(String.format(Constants.FILE_NOTICIAS, types[n])));
            assertEquals("saved", LocalData.getData(activity, flags[n]));
        }
        assertTrue(Utils.fileExist(String.format(Constants.FILE_RESOURCE, "101")));

        for (int n = 0; n < 3; n++) {
            ViewPager news = newsPager(n);
            for (int round = 0; round < 2; round++) { // one move in any 14 s, wrapping after the last
                int was = news.getCurrentItem();
                idleFor(14000);
                // With two news items, the pager alternates 0, 1, 0, so after each 14 s the item
                // is 1 minus the previous one.
                assertEquals(1 - was, news.getCurrentItem());
            }
        }
    }

    @Test
    public void autoAdvanceRestsWhileStoppedAndGoesOnAfter() {
        start();
        ViewPager[] news = new ViewPager[3];
        for (int n = 0; n < 3; n++)
            news[n] = newsPager(n);
        idleFor(14000);
        // After one advance each pager shows item 1; it must stay there through 20 s paused and
        // stopped, then wrap to 0 within 14 s of resuming.
        controller.pause().stop();
        idleFor(20000);
        for (ViewPager shown : news)
            assertEquals(1, shown.getCurrentItem());
        controller.start().resume();
        idleFor(14000);
        for (ViewPager shown : news)
            assertEquals(0, shown.getCurrentItem());
    }

    @Test
    public void swipedAwayPagesLeaveThePager() throws IOException {
        start();
        String[] types = {"recomendacion", "infografia", "caso_operativo"};
        String[] flags = {LocalData.TAG_NOTICIAS_RECOMENDACIONES, LocalData.TAG_NOTICIAS_INFOGRAFIAS, LocalData.TAG_NOTICIAS_CASOS};
        for (int n = 0; n < 3; n++) {
            StringBuilder list = new StringBuilder();
            for (int i = 1; i <= 3; i++)
                list.append(i > 1 ? "," : "").append("{\"nid\":\"").append(i).append("\",\"title\":\"T").append(i)
                        .append("\",\"body\":{\"value\":\"b\"},\"field_imagen_unica\":{\"file\":{\"id\":\"101\"}}}");
            // Three cached items per pager; the first start supplies the activity LocalData needs,
            // and the second start reads the lists from these files.
            write(String.format(Constants.FILE_NOTICIAS, types[n]), "{\"list\":[" + list + "]}");
            LocalData.setData(activity, flags[n], "saved");
        }
        start();
        for (int n = 0; n < 3; n++) {
            ViewPager shown = newsPager(n);
            // Going to page 2 and back to 0 should leave only page 0 and its neighbour as
            // children, so page 2's view must have been removed.
            shown.setCurrentItem(2);
            idleFor(100);
            shown.setCurrentItem(0);
            idleFor(100);
            // the page shown and the one beside it
            assertEquals(2, shown.getChildCount());
        }
    }

    @Test
    public void aFailedLoadIsFetchedOnTheNextVisit() {
        // URL_BASE is a static field, so pointing it at a missing path makes every load in the
        // first start fail; restoring it before the second start shows failed loads are fetched
        // again rather than kept.
        Constants.URL_BASE = server.url() + "/missing";
        start();
        for (int n = 0; n < 6; n++)
            tab(n);
        idleFor(500);
        Constants.URL_BASE = server.url();
        start();
        for (int n = 0; n < 6; n++) {
            View page = tab(n);
            String item = ITEMS[n];
            waitFor(() -> texts(page).contains(item + " 1|"));
        }
    }

    private Intent tapDocument(ListView list, boolean aceptar) {
        waitFor(() -> list.getChildCount() > 0);
        // Tapping the first child at position 0 selects the first document in the list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(aceptar ? R.id.noticias_dialog_btn_aceptar : R.id.noticias_dialog_btn_cancelar).performClick();
        assertFalse(dialog.isShowing());
        idleFor(100);
        // Cancel must start nothing, so the result is null; Aceptar starts the ACTION_VIEW checked
        // by the caller.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void documentTapAsksThenOpensFileUrl() {
        start();
        // Tab 1 uses the boletines list, while tabs 2 and 3 use the same ped list id; index 0 is
        // unused.
        int[] lists = {0, R.id.boletines_lst_items, R.id.ped_lst_items, R.id.ped_lst_items};
        for (int n = 1; n <= 3; n++) {
            ListView list = (ListView) tab(n).findViewById(lists[n]);
            assertNull(tapDocument(list, false));
            Intent opened = tapDocument(list, true);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(server.url() + "/files/documento.pdf", opened.getDataString());
        }
    }

    private static void write(String file, String text) throws IOException {
        // try-with-resources closes the writer, so the text is flushed before the screen reads the
        // file.
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    @Test
    public void flaggedListAndCachedResourceComeFromFiles() throws IOException {
        start();
        // The flag and both files are in place before the Informes tab is first shown, so the list
        // comes from files; the HTML body shows as "archivo" and the document URL comes from
        // resource file 201.
        LocalData.setData(activity, LocalData.TAG_NOTICIAS_INFORMES, "saved");
        write(String.format(Constants.FILE_NOTICIAS, "informe"), "{\"list\":[{\"nid\":\"9\",\"title\":\"Guardado\","
                + "\"body\":{\"value\":\"<i>archivo</i>\"},\"field_pdf_unico\":{\"file\":{\"id\":\"201\"}}}]}");
        write(String.format(Constants.FILE_RESOURCE, "201"), "{\"list\":[{\"fid\":\"201\",\"url\":\"file:///guardado.pdf\"}]}");
        ListView list = (ListView) tab(3).findViewById(R.id.ped_lst_items);
        waitFor(() -> texts(list).equals("Guardado|archivo|"));
        assertEquals("file:///guardado.pdf", tapDocument(list, true).getDataString());
    }
}
