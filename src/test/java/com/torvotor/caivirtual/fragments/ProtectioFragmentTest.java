/*
 * Tests the Protectio screen of MainActivity, which lists the user's child devices with their link
 * state and lets the user add, rename, delete and inspect them. clickProtectio stores user id 7 in
 * shared preferences before building the activity, then opens drawer position 4; rows reads every
 * row of the device list as "name/state". Menus and dialogs are driven through Robolectric
 * shadows, and the tests wait on the rows to see each change come back from the server. The last
 * test runs DesenlazarHijoData by itself and checks the device on the server.
 */
package com.torvotor.caivirtual.fragments;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.activity.HistorialActivity;
import com.torvotor.caivirtual.activity.MainActivity;
import com.torvotor.caivirtual.data.DesenlazarHijoData;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.models.ProtectioHijosModel;
import com.torvotor.caivirtual.utils.Constants;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProtectioFragmentTest extends TestSupport {

    private MainActivity activity;

    private ActivityController<MainActivity> controller;

    /** User 7 opens Protectio from the drawer; waits for count rows. */
    private void openProtectio(int count) {
        clickProtectio();
        waitFor(() -> rows().size() == count);
    }

    private void clickProtectio() {
        // The user id is stored before setup so it is present when the screen loads; commit writes
        // it synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.NAME_USER_PREFERENCES, 0)
                .edit().putString(LocalData.TAG_USER_ID, "7").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
    }

    /** Rows as "name/state". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // The loop stops at the first missing row, so an absent list or an empty one both give an
        // empty result.
        for (int i = 0; row(i) != null; i++)
            rows.add(text(row(i).findViewById(R.id.protectio_txv_nombre)) + "/" + text(row(i).findViewById(R.id.protectio_txv_estado)));
        return rows;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** The key the latest dialog shows. */
    private static String key() {
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.clave_dialog_txv_clave));
    }

    private View row(int i) {
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.protectio_lst_hijos);
        // Before the Protectio layout is in place findViewById returns null, and rows() then
        // yields an empty list instead of throwing.
        return list == null ? null : list.getChildAt(i);
    }

    private void menu(int row, int item) {
        row(row).findViewById(R.id.btn_menu_item).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the chosen item, as a tap on that menu
        // entry would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void showsMessageAndOwnDevicesSortedWithState() {
        openProtectio(2);
        assertEquals("Circulo de proteccion", text(activity.findViewById(R.id.protectio_title)));
        assertEquals("Proteja a sus hijos en la red", text(activity.findViewById(R.id.protectio_description)));
        // Rows come sorted by name, with "unlinked" shown as "Sin enlazar" and "linked" as
        // "Enlazado".
        assertEquals(Arrays.asList("Celular Mateo/Sin enlazar", "Tablet Sofia/Enlazado"), rows());

        row(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistorialActivity.class.getName(), started.getComponent().getClassName());
        // The linked row hands its model to HistorialActivity under "mProtectioHijoModel", the
        // same extra HistorialFragmentTest passes in.
        assertEquals("11", ((ProtectioHijosModel) started.getSerializableExtra("mProtectioHijoModel")).getId());
    }

    @Test
    public void cachedListOfflineKeepsOnlyUserDevicesSortedByName() throws Exception {
        Files.writeString(Paths.get(Constants.FILE_MESSAGE_PROTECTIO), "{}");
        // The entry with device_parent 8 belongs to another user and must be dropped; with no
        // active network the screen can only use these files.
        Files.writeString(Paths.get(Constants.FILE_PROTECTIO_HIJOS), "{'list':[{'device_name':'Zeta','device_status':'linked',"
                + "'device_parent':'7'},{'device_name':'Beta','device_status':'linked','device_parent':'8'},"
                + "{'device_name':'Alfa','device_status':'unlinked','device_parent':'7'}]}");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openProtectio(2);
        assertEquals(Arrays.asList("Alfa/Sin enlazar", "Zeta/Enlazado"), rows());
        // Only the linked row shows its menu button; the unlinked row's button stays INVISIBLE.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.btn_menu_item).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.btn_menu_item).getVisibility());
    }

    @Test
    public void agregarCreatesDeviceAndCopiesItsKey() throws Exception {
        openProtectio(2);
        activity.findViewById(R.id.protectio_btn_agregar).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        EditText name = add.findViewById(R.id.protectio_dialog_edv_usuario);
        add.findViewById(R.id.protectio_dialog_btn_agregar).performClick();
        // An empty name sets the required-field error and keeps the dialog open without a request.
        assertEquals(activity.getString(R.string.register_campo_obligatorio), name.getError().toString());
        assertTrue(add.isShowing());

        name.setText("Portatil Luis");
        add.findViewById(R.id.protectio_dialog_btn_agregar).performClick();
        // The test waits for both the third row and a new latest dialog, the key dialog that
        // replaces the add dialog.
        waitFor(() -> rows().size() == 3 && ShadowDialog.getLatestDialog() != add);
        String hash = key();
        ShadowDialog.getLatestDialog().findViewById(R.id.clave_dialog_btn_copiar).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(hash, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the new row, as the server lists it, holds the same key
        assertEquals("Portatil Luis/Sin enlazar", rows().get(1));
        // By name order the new device sorts between the two existing ones, so it is row 1;
        // tapping this unlinked row shows its stored key.
        row(1).performClick();
        assertEquals(hash, key());
    }

    @Test
    public void rowMenuRenamesAndDeletesAndUnlinkedRowShowsKey() {
        openProtectio(2);
        row(0).performClick();
        // An unlinked row opens its key dialog instead of the history screen.
        assertEquals("E5F6A7B8", key());

        menu(1, R.id.protectio_item_editar);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.edit_protectio_dialog_edv_usuario);
        assertEquals("Tablet Sofia", name.getText().toString());
        name.setText("Alba Sofía");
        edit.findViewById(R.id.edit_protectio_dialog_btn_editar).performClick();
        // The new name sorts before the other device, so the renamed linked row moves to index 0.
        waitFor(() -> rows().get(0).equals("Alba Sofía/Enlazado"));

        // Row 0 is now the renamed device; confirming the delete leaves only the unlinked row.
        menu(0, R.id.protectio_item_borrar);
        ShadowDialog.getLatestDialog().findViewById(R.id.borrar_dialog_btn_aceptar).performClick();
        waitFor(() -> rows().equals(Arrays.asList("Celular Mateo/Sin enlazar")));
    }

    @Test
    public void aFailedMessageIsFetchedOnTheNextVisit() {
        // The static URL_BASE makes the first visit's message request fail; after restoring it, a
        // fresh visit must fetch the message again.
        Constants.URL_BASE = server.url() + "/missing";
        clickProtectio();
        idleFor(500);
        Constants.URL_BASE = server.url();
        openProtectio(2);
        assertEquals("Circulo de proteccion", text(activity.findViewById(R.id.protectio_title)));
    }

    @Test
    public void aLoadCutShortByStoppingRunsAgainOnReturn() {
        clickProtectio();
        // the screen starts its requests, then stops before their answers arrive
        activity.getSupportFragmentManager().executePendingTransactions();
        controller.pause().stop();
        idleFor(500);
        // No rows may appear while stopped; after resuming, the load has to run again to reach 2.
        assertEquals(0, rows().size());
        controller.start().resume();
        waitFor(() -> rows().size() == 2);
    }

    @Test
    public void desenlazarUnlinksDeviceByHash() throws Exception {
        // The device holding this key, id 11, must read as unlinked on the server afterwards.
        new DesenlazarHijoData().execute("A1B2C3D4");
        assertTrue(call("GET", "/dispositivo_hijo.json?id=11", null).contains("unlinked"));
    }
}
