/*
 * Robolectric tests of the start-up and sign-in flow: the splash screen, the login message taken
 * from the server or its cache, sign in, the register dialog and its checks, the terms dialog, and
 * the toolbar menu. Each test runs against a fresh backend from TestSupport, with the app's FILE_
 * paths in this test's storage. The assertions rely on the backend's data: user "ana" with
 * password "secreta" exists and has id "7". The tests also need the backend's login message and
 * terms text. Results are read back from the user preferences, the toasts and the next started
 * activity.
 */
package com.torvotor.caivirtual.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.utils.Constants;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TestSupport {

    /**
     * Title of the login message the backend serves; the offline test expects the same title
     * again, taken from the cache.
     */
    private static final String TITULO = "Bienvenido al CAI Virtual";

    /**
     * The preferences the app writes; tests read TAG_USER_ID and TAG_MESSAGE_USER from here to see
     * what sign in, registration and the splash stored.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.NAME_USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * With no active network info, Utils.isConnectingToInternet returns false, since it needs a
     * non-null, connected NetworkInfo.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when the
     * test looks them up.
     */
    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Trims the text, unlike the Activity overload further down, which returns it as shown.
     */
    private static String text(Dialog dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getText()).trim();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Set by registerDialog, so register tests can check what the activity that opened the dialog
     * started.
     */
    private LoginActivity activity;

    /**
     * Opens the register dialog through its button and takes it as the latest dialog shown. Every
     * field gets a fixed value except the three passed in, and the terms box is left unticked.
     */
    private Dialog registerDialog(String usuario, String clave, String confirmacion) {
        activity = login();
        activity.findViewById(R.id.login_btn_register).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.register_edv_usuario, usuario);
        type(dialog, R.id.register_edv_nombres, "Luis");
        type(dialog, R.id.register_edv_apellidos, "Rojas");
        type(dialog, R.id.register_edv_identificacion, "1000002");
        type(dialog, R.id.register_edv_email, "luis@correo.example");
        type(dialog, R.id.register_edv_password, clave);
        type(dialog, R.id.register_edv_confirm_password, confirmacion);
        return dialog;
    }

    /**
     * Waits first because the answer that leads to MainActivity arrives later;
     * getNextStartedActivity then consumes the intent that peek only looked at.
     */
    private static void assertOpensMain(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The cache folder is deleted and a saved-message flag and user id "7" are stored before the
     * splash starts. The test checks what the splash resets and that Login, finding the id, goes
     * on to Main with no input.
     */
    @Test
    public void splashClearsCacheThenLoginGoesOnToMainWithStoredUser() {
        File folder = new File(Constants.FILE_MESSAGE_LOGIN).getParentFile();
        folder.delete();
        prefs().edit().putString(LocalData.TAG_MESSAGE_USER, "saved")
                .putString(LocalData.TAG_USER_ID, "7").commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The folder is recreated and the flag blanked during setup, before any delay runs.
        assertTrue(folder.isDirectory());
        assertEquals("", prefs().getString(LocalData.TAG_MESSAGE_USER, null));
        // Nothing has started yet; the move to Login waits, and idleFor(1500) lets that delayed
        // step run.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Started with the splash's own intent; the stored id "7" sends it straight on to Main.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertOpensMain(login);
    }

    /**
     * First the message comes from the server and is shown once it arrives. Then, offline, the
     * splash runs again to reset the flag, and a new login screen must show the title it cached.
     */
    @Test
    public void loginShowsServerMessageThenCachedOneOffline() {
        LoginActivity activity = login();
        waitFor(() -> TITULO.equals(text(activity, R.id.login_txv_title)));
        assertEquals("Denuncie delitos informaticos desde su celular",
                text(activity, R.id.login_txv_description));
        assertEquals("CAI VIRTUAL", String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));

        offline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity later = login();
        assertEquals(TITULO, text(later, R.id.login_txv_title));
    }

    /**
     * A cache file plus the "saved" flag make login show "Viejo" from the file even though the
     * server is reachable.
     */
    @Test
    public void savedFlagKeepsCachedMessageWhileOnline() throws Exception {
        try (FileWriter writer = new FileWriter(Constants.FILE_MESSAGE_LOGIN)) {
            writer.write("{\"titulo\":\"Viejo\",\"descripcion\":\"Guardado\"}");
        }
        prefs().edit().putString(LocalData.TAG_MESSAGE_USER, "saved").commit();
        assertEquals("Viejo", text(login(), R.id.login_txv_title));
    }

    /**
     * "ana"/"secreta" is a valid pair on the backend, which answers id "7"; that id ends up in the
     * preferences.
     */
    @Test
    public void signInStoresUserAndOpensMain() {
        LoginActivity activity = login();
        ((EditText) activity.findViewById(R.id.login_edv_username)).setText("ana");
        ((EditText) activity.findViewById(R.id.login_edv_password)).setText("secreta");
        activity.findViewById(R.id.login_btn_send).performClick();
        assertOpensMain(activity);
        assertEquals("7", prefs().getString(LocalData.TAG_USER_ID, null));
    }

    /**
     * An empty username only sets a field error and sends nothing, so no toast appears. Once it is
     * filled, the wrong password gets the server's refusal as a toast, and no id is stored and
     * nothing is started.
     */
    @Test
    public void signInWrongPasswordOrEmptyField() {
        LoginActivity activity = login();
        EditText usuario = (EditText) activity.findViewById(R.id.login_edv_username);
        EditText clave = (EditText) activity.findViewById(R.id.login_edv_password);
        clave.setText("mala");
        activity.findViewById(R.id.login_btn_send).performClick();
        assertEquals(activity.getString(R.string.register_campo_obligatorio), String.valueOf(usuario.getError()));
        assertNull(ShadowToast.getLatestToast());

        usuario.setText("ana");
        activity.findViewById(R.id.login_btn_send).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong username o password", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString(LocalData.TAG_USER_ID, ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * "luis" is not yet on the backend, so registration stores a new id that must differ from
     * ana's "7".
     */
    @Test
    public void registerCreatesUserAndOpensMain() {
        Dialog dialog = registerDialog("luis", "clave1", "clave1");
        ((CheckBox) dialog.findViewById(R.id.register_checkBox_terms)).setChecked(true);
        dialog.findViewById(R.id.register_btn_enviar).performClick();
        assertOpensMain(activity);
        String uid = prefs().getString(LocalData.TAG_USER_ID, "");
        assertFalse(uid.isEmpty() || uid.equals("7"));
    }

    /**
     * Each step fixes only the previous refusal, which shows the order of the checks: required
     * fields, matching passwords, accepted terms, then the server. The server refuses because
     * "ana" already exists.
     */
    @Test
    public void registerShowsEachRefusal() {
        Dialog dialog = registerDialog("ana", "clave1", "otra");
        CheckBox terminos = dialog.findViewById(R.id.register_checkBox_terms);
        EditText nombres = dialog.findViewById(R.id.register_edv_nombres);
        EditText clave = dialog.findViewById(R.id.register_edv_password);
        Runnable enviar = () -> dialog.findViewById(R.id.register_btn_enviar).performClick();

        nombres.setText("");
        enviar.run();
        assertEquals("Campo obligatorio", String.valueOf(nombres.getError()));
        // The mismatched passwords are not flagged yet, so the required-field check comes first
        // and stops there.
        assertNull(clave.getError());

        nombres.setText("Luis");
        enviar.run();
        // A later submit clears the old field error.
        assertNull(nombres.getError());
        assertEquals("Las contrase\u00f1as deben ser iguales", String.valueOf(clave.getError()));

        type(dialog, R.id.register_edv_confirm_password, "clave1");
        enviar.run();
        assertEquals("\u00a1Tiene que aceptar los terminos y condiciones!", ShadowToast.getTextOfLatestToast());

        terminos.setChecked(true);
        enviar.run();
        waitFor(() -> "El usuario ya existe".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs().getString(LocalData.TAG_USER_ID, ""));
    }

    /**
     * Opening terms loads the server text, and Aceptar ticks the register box and dismisses the
     * dialog. Then the cache file is written by hand, and the next opening shows it at once, with
     * no wait.
     */
    @Test
    public void termsShowServerHtmlAndAceptarTicksBox() throws Exception {
        Dialog register = registerDialog("luis", "c", "c");
        CheckBox terminos = register.findViewById(R.id.register_checkBox_terms);
        register.findViewById(R.id.register_btn_habeasdata).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        waitFor(() -> "Terminos y condiciones de uso".equals(text(terms, R.id.textTerms)));
        terms.findViewById(R.id.terms_btn_aceptar).performClick();
        assertTrue(terminos.isChecked());
        assertFalse(terms.isShowing());

        // The shape the app reads the terms text from: list[0].body.value.
        try (FileWriter writer = new FileWriter(Constants.FILE_TERMINOS)) {
            writer.write("{\"list\":[{\"body\":{\"value\":\"Guardados\"}}]}");
        }
        register.findViewById(R.id.register_btn_habeasdata).performClick();
        assertEquals("Guardados", text(ShadowDialog.getLatestDialog(), R.id.textTerms));
    }

    /**
     * With URL_BASE on a missing path the request fails and the dialog stays empty. After URL_BASE
     * is restored, the next opening fetches the terms again and shows them.
     */
    @Test
    public void termsThatFailToLoadAreFetchedOnTheNextOpening() {
        Dialog register = registerDialog("luis", "c", "c");
        Constants.URL_BASE = server.url() + "/missing";
        register.findViewById(R.id.register_btn_habeasdata).performClick();
        Dialog failed = ShadowDialog.getLatestDialog();
        idleFor(500);
        assertEquals("", text(failed, R.id.textTerms));

        Constants.URL_BASE = server.url();
        register.findViewById(R.id.register_btn_habeasdata).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        waitFor(() -> "Terminos y condiciones de uso".equals(text(terms, R.id.textTerms)));
    }

    /**
     * The message item opens WebActivity on URL_MESSAGE; the Facebook and Twitter items send
     * ACTION_VIEW intents with their URLs. idleFor(100) gives the toolbar menu time to be built
     * first.
     */
    @Test
    public void menuOpensChatFacebookAndTwitter() {
        LoginActivity activity = login();
        idleFor(100);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.action_message, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), chat.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, chat).setup().get();
        assertEquals(Constants.URL_MESSAGE,
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        toolbar.getMenu().performIdentifierAction(R.id.action_facebook, 0);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(Constants.URL_FACEBOOK, facebook.getDataString());
        toolbar.getMenu().performIdentifierAction(R.id.action_twitter, 0);
        assertEquals(Constants.URL_TWITTER, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
