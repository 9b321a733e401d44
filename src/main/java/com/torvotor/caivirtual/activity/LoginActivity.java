/*
 * Runs the login screen. A user whose id is already stored goes straight to MainActivity. Anyone
 * else sees a welcome message, can log in with a username and password, or can register through a
 * dialog that opens a terms dialog of its own. Each network call is an async task kept in a field;
 * its callback checks isCancelled, parses the reply with GeneralParse and updates views, and
 * onStop cancels every task still held. The welcome message and the terms use the network only
 * while their LocalData flag is unset, and otherwise come from files if those exist. Login and
 * registration both end by storing the returned user id in LocalData and opening MainActivity.
 */
package com.torvotor.caivirtual.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.data.LoginData;
import com.torvotor.caivirtual.data.MessageLoginData;
import com.torvotor.caivirtual.data.RegisterData;
import com.torvotor.caivirtual.data.TerminosData;
import com.torvotor.caivirtual.parse.GeneralParse;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.LoaderManager;
import com.torvotor.caivirtual.utils.Utils;

public class LoginActivity extends ActionBarActivity {

    private Toolbar mToolbar;
    private TextView tvItemTitle, tvItemDescription, textTerms;
    private CheckBox mAcceptTerms;
    private Dialog mRegisterDialog;

    /**
     * Each field holds the most recently started task of its kind, so onStop can cancel it and its
     * callback can test isCancelled on it. Starting the same request again replaces the field, so
     * only the newest task is reachable from here.
     */
    private MessageLoginData mMessageLoginData = null;
    private TerminosData mTerminosData = null;
    private LoginData mLoginData = null;
    private RegisterData mRegisterData = null;

    /**
     * Three loader managers cover three surfaces: mLoaderManager the activity's root view,
     * mLoaderManagerTerms the terms dialog and mLoaderManagerRegistro the register dialog. The
     * dialog ones are recreated each time their dialog is built, so they always point at the
     * newest dialog.
     */
    private LoaderManager mLoaderManager;
    private LoaderManager mLoaderManagerTerms;
    private LoaderManager mLoaderManagerRegistro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        //Si ya hay un usuario guardado, vamos a la pantalla principal
        if (!LocalData.getData(this, LocalData.TAG_USER_ID).equals("")) {
            // finish() does not return from onCreate, so the setup below still runs on this
            // instance before it is destroyed.
            Intent mainIntent = new Intent().setClass(LoginActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }

        //creamos instancia que maneja los loaders add loader views
        mLoaderManager = new LoaderManager(this);
        // The overlay goes into the layout's rootView; setLoaderVisible and setLoaderGone then
        // show and hide it around each request.
        mLoaderManager.addLoaderView((ViewGroup) findViewById(R.id.rootView),
                LoaderManager.TYPE_LOADER_TP);

        //barra toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        setTitle("CAI VIRTUAL");
        mToolbar.setLogo(R.drawable.logo_cai_toolbar);
        mToolbar.setSubtitleTextColor(Color.parseColor("#FFFFFF"));
        mToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

        tvItemTitle = (TextView) findViewById(R.id.login_txv_title);
        tvItemDescription = (TextView) findViewById(R.id.login_txv_description);
        setBotonAceptaClickListener();
        setBotonRegistrarseClickListener();
        // This must stay after tvItemTitle and tvItemDescription are assigned, because a cached
        // message is written into them synchronously.
        messageLoginData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // After cancel(true) the callbacks see isCancelled and skip every view and LocalData
        // update, so a reply that lands after the screen stops changes nothing.
        if(mMessageLoginData != null) {
            mMessageLoginData.cancel(true);
        }
        if(mTerminosData != null) {
            mTerminosData.cancel(true);
        }
        if(mLoginData != null) {
            mLoginData.cancel(true);
        }
        if(mRegisterData != null) {
            mRegisterData.cancel(true);
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        Intent intent;

        // Every case only starts an activity, and the item is still passed to the superclass
        // afterwards. The message item opens the in-app WebActivity with its URL in the "url"
        // extra. The Facebook and Twitter items hand their URL to whichever app handles
        // ACTION_VIEW.
        switch(item.getItemId()) {
            case R.id.action_message:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", Constants.URL_MESSAGE);
                startActivity(intent);
                break;
            case R.id.action_facebook:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_FACEBOOK));
                startActivity(intent);
                break;
            case R.id.action_twitter:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_TWITTER));
                startActivity(intent);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void messageLoginData() {
        // Three outcomes are possible. With no flag and a connection, the network is used.
        // Otherwise the cached file is read if it exists. If neither applies, nothing runs and the
        // text views keep what the layout gave them.
        if(LocalData.getData(this, LocalData.TAG_MESSAGE_USER).equals("") &&
                Utils.isConnectingToInternet(this)) {
            mMessageLoginData = new MessageLoginData();
            mMessageLoginData.setOnRequestListener(new MessageLoginData.OnRequestMessageLoginListener() {
                @Override
                public void progressUpdate(int progress) {
                }

                @Override
                public void requestFinish(String response) {
                    // The isCancelled check drops results of tasks stopped in onStop. The flag is
                    // set once a response was saved, so later launches read FILE_MESSAGE_LOGIN
                    // instead of calling the network.
                    if(!mMessageLoginData.isCancelled()) {
                        messageLoginDataFinish(response);
                        if (response != null)
                            LocalData.setData(LoginActivity.this, LocalData.TAG_MESSAGE_USER, "saved");
                    }
                }
            });
            mMessageLoginData.execute();
            // The loader is shown after execute. messageLoginDataFinish hides it on every path,
            // including a null reply or a failed parse.
            mLoaderManager.setLoaderVisible();
        } else if(Utils.fileExist(Constants.FILE_MESSAGE_LOGIN)) {
            // The cached branch passes the file contents straight to messageLoginDataFinish, so no
            // task exists for onStop to cancel.
            messageLoginDataFinish(Utils.readFile(Constants.FILE_MESSAGE_LOGIN));
        }
    }

    private void messageLoginDataFinish(String response) {
        if (response == null) {
            mLoaderManager.setLoaderGone();
        } else {
            // Index 0 is used as the title and index 1 as the description. A null result leaves
            // both views unchanged and only hides the loader.
            String[] message = GeneralParse.messageLogin(response);
            if (message == null) {
                mLoaderManager.setLoaderGone();
            } else {
                tvItemTitle.setText(message[0]);
                tvItemDescription.setText(message[1]);
                mLoaderManager.setLoaderGone();
            }
        }
    }

    public void setBotonAceptaClickListener() {
        Button btnEnviar = (Button) findViewById(R.id.login_btn_send);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText evUsuario = (EditText) findViewById(R.id.login_edv_username);
                EditText evClave = (EditText) findViewById(R.id.login_edv_password);

                // The two checks are independent, so both empty fields get an error on the same
                // press. The register form, by contrast, flags only the first empty field.
                if (TextUtils.isEmpty(evUsuario.getText().toString())) {
                    evUsuario.setError(getString(R.string.register_campo_obligatorio));
                }
                if (TextUtils.isEmpty(evClave.getText().toString())) {
                    evClave.setError(getString(R.string.register_campo_obligatorio));
                }

                // No trimming is done here, so a field holding only spaces has length above zero
                // and is sent.
                if(evUsuario.getText().toString().length() > 0 &&
                        evClave.getText().toString().length() > 0) {
                    loginData(evUsuario.getText().toString(), evClave.getText().toString());
                }
            }
        });
    }

    private void loginData(String usuario, String clave) {
        // Without a connection nothing happens: no message appears and the loader stays hidden.
        if(Utils.isConnectingToInternet(this)) {
            mLoginData = new LoginData();
            mLoginData.setOnRequestListener(new LoginData.OnRequestLoginListener() {
                @Override
                public void requestFinish(String response) {
                    if (!mLoginData.isCancelled()) {
                        // A null or empty reply only hides the loader and tells the user nothing.
                        if (response == null || response.equals("")) {
                            mLoaderManager.setLoaderGone();
                        } else {
                            // The parsed array carries a status text at index 0 and, after a
                            // successful login, the user id at index 1.
                            String[] resultJson = GeneralParse.login(response);
                            if(resultJson == null) {
                                Toast.makeText(LoginActivity.this, "Wrong username o password", Toast.LENGTH_SHORT).show();
                                mLoaderManager.setLoaderGone();
                            } else if(resultJson[0].equals("Wrong username o password")) {
                                Toast.makeText(LoginActivity.this, "Wrong username o password", Toast.LENGTH_SHORT).show();
                                mLoaderManager.setLoaderGone();
                            } else {
                                // Any status text other than the two compared here just hides the
                                // loader, with no toast.
                                if(resultJson[0].equals("User logged successfully")) {
                                    // Storing the id is what makes onCreate skip this screen on
                                    // later launches.
                                    LocalData.setData(LoginActivity.this, LocalData.TAG_USER_ID, resultJson[1]);
                                    goToMain();
                                }
                                mLoaderManager.setLoaderGone();
                            }
                        }
                    }
                }
            });
            mLoginData.execute(usuario,clave);
            mLoaderManager.setLoaderVisible();
        }
    }

    public void setBotonRegistrarseClickListener() {
        Button boton = (Button) findViewById(R.id.login_btn_register);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creaRegisterDialog();
            }
        });
    }

    public void creaRegisterDialog() {
        // The dialog is kept in mRegisterDialog so the registration callback can dismiss it. Each
        // press of the register button builds a new dialog and replaces both this field and
        // mLoaderManagerRegistro.
        final Dialog dialog = new Dialog(LoginActivity.this);
        mRegisterDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_register);

        //creamos instancia que maneja los loaders add loader views
        mLoaderManagerRegistro = new LoaderManager(LoginActivity.this);
        mLoaderManagerRegistro.addLoaderView((ViewGroup) dialog.findViewById(R.id.rootView),
                LoaderManager.TYPE_LOADER_TP);

        final EditText evUsuario = (EditText) dialog.findViewById(R.id.register_edv_usuario);
        final EditText evNombres = (EditText) dialog.findViewById(R.id.register_edv_nombres);
        final EditText evApellidos = (EditText) dialog.findViewById(R.id.register_edv_apellidos);
        final EditText evIdentificacion = (EditText) dialog.findViewById(R.id.register_edv_identificacion);
        final EditText evEmail = (EditText) dialog.findViewById(R.id.register_edv_email);
        final EditText evClave = (EditText) dialog.findViewById(R.id.register_edv_password);
        final EditText evConfirmClave = (EditText) dialog.findViewById(R.id.register_edv_confirm_password);
        // mAcceptTerms is a field rather than a local because the terms dialog's accept button
        // ticks it from outside this method.
        mAcceptTerms = (CheckBox) dialog.findViewById(R.id.register_checkBox_terms);

        Button btnTerms = (Button) dialog.findViewById(R.id.register_btn_habeasdata);
        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               creaTermsDialog();
            }
        });

        Button btnEnviar = (Button) dialog.findViewById(R.id.register_btn_enviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old errors are cleared first, so only the problem found on this press stays
                // shown.
                evUsuario.setError(null);
                evNombres.setError(null);
                evApellidos.setError(null);
                evIdentificacion.setError(null);
                evEmail.setError(null);
                evClave.setError(null);
                evConfirmClave.setError(null);

                // Only the first empty field gets an error. The password must not be empty, and
                // the confirmation must equal it.
                if (TextUtils.isEmpty(evUsuario.getText().toString())) {
                    evUsuario.setError(getString(R.string.register_campo_obligatorio));
                } else if (TextUtils.isEmpty(evNombres.getText().toString())) {
                    evNombres.setError(getString(R.string.register_campo_obligatorio));
                } else if (TextUtils.isEmpty(evApellidos.getText().toString())) {
                    evApellidos.setError(getString(R.string.register_campo_obligatorio));
                } else if (TextUtils.isEmpty(evIdentificacion.getText().toString())) {
                    evIdentificacion.setError(getString(R.string.register_campo_obligatorio));
                } else if (TextUtils.isEmpty(evEmail.getText().toString())) {
                    evEmail.setError(getString(R.string.register_campo_obligatorio));
                } else if (TextUtils.isEmpty(evClave.getText().toString())) {
                    evClave.setError(getString(R.string.register_campo_obligatorio));
                } else if (evClave.getText().toString().equals(evConfirmClave.getText().toString())) {

                    String usuario = evUsuario.getText().toString();
                    String nombres = evNombres.getText().toString();
                    String apellidos = evApellidos.getText().toString();
                    String identificacion = evIdentificacion.getText().toString();
                    String email = evEmail.getText().toString();
                    String clave = evClave.getText().toString();

                    // The checkbox is tested last, so a form with a missing field shows the field
                    // error rather than the terms toast.
                    if (mAcceptTerms.isChecked()) {
                        registerData(usuario, clave,email,nombres,apellidos,identificacion);
                    } else {
                        Toast.makeText(LoginActivity.this, "\u00a1Tiene que aceptar los terminos y condiciones!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    evClave.setError("Las contrase\u00f1as deben ser iguales");
                }
            }
        });
        dialog.show();
    }

    private void registerData(String usuario,String clave,String email,String nombres,String apellidos,String identification) {

        // Without a connection nothing happens and the register loader stays hidden.
        if(Utils.isConnectingToInternet(this)) {
            mRegisterData = new RegisterData();
            mRegisterData.setOnRequestListener(new RegisterData.OnRequestRegisterListener() {
                @Override
                public void requestFinish(String response) {
                    if (!mRegisterData.isCancelled()) {
                        if (response == null) {
                            mLoaderManagerRegistro.setLoaderGone();
                        } else {
                            // A rejection arrives as text containing "406 Not Acceptable:". The
                            // toast shows the piece after the first ": ", so "406 Not Acceptable:
                            // name taken" splits into two pieces and the user sees "name taken".
                            if (response.contains("406 Not Acceptable:")) {
                                mLoaderManagerRegistro.setLoaderGone();
                                Toast.makeText(LoginActivity.this, response.split(": ")[1], Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other non-null reply counts as success. The id returned by
                                // GeneralParse.register is stored, the dialog is closed and the
                                // main screen opens.
                                LocalData.setData(LoginActivity.this, LocalData.TAG_USER_ID, GeneralParse.register(response));
                                mLoaderManagerRegistro.setLoaderGone();
                                mRegisterDialog.dismiss();
                                goToMain();
                            }
                        }
                    }
                }
            });
            mRegisterData.execute(usuario,clave,email,nombres,apellidos,identification);
            mLoaderManagerRegistro.setLoaderVisible();
        }
    }

    /**
     * Builds a new terms dialog on every press, with its own loader manager, and then loads the
     * text. terminosData has to run after textTerms and mLoaderManagerTerms are set, because both
     * its network and cached paths use them.
     */
    public void creaTermsDialog() {
        final Dialog dialog = new Dialog(LoginActivity.this);
        dialog.setTitle(Html.fromHtml("<font color='#005E12'>Terminos y condiciones</font>"));
        dialog.setContentView(R.layout.dialog_terms);

        //creamos instancia que maneja los loaders add loader views
        mLoaderManagerTerms = new LoaderManager(LoginActivity.this);
        mLoaderManagerTerms.addLoaderView((ViewGroup) dialog.findViewById(R.id.rootView),
                LoaderManager.TYPE_LOADER_TP);

        textTerms = (TextView) dialog.findViewById(R.id.textTerms);

        Button btnAceptar = (Button) dialog.findViewById(R.id.terms_btn_aceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting ticks the register dialog's checkbox. Closing the terms dialog any
                // other way leaves the checkbox as it was.
                mAcceptTerms.setChecked(true);
                dialog.dismiss();
            }
        });
        dialog.show();
        terminosData();
    }

    private void terminosData() {
        // This follows the same caching rule as messageLoginData. The "saved" flag is set after
        // any uncancelled saved response, so later openings read FILE_TERMINOS.
        if(LocalData.getData(this, LocalData.TAG_TERMINOS).equals("") &&
                Utils.isConnectingToInternet(this)) {
            mTerminosData = new TerminosData();
            mTerminosData.setOnRequestListener(new TerminosData.OnRequestTerminosListener() {
                @Override
                public void progressUpdate(int progress) {

                }

                @Override
                public void requestFinish(String response) {
                    if(!mTerminosData.isCancelled()) {
                        terminosDataFinish(response);
                        if (response != null)
                            LocalData.setData(LoginActivity.this,LocalData.TAG_TERMINOS,"saved");
                    }
                }
            });
            mTerminosData.execute();
            // The loader shows on the terms dialog, not on the activity, and terminosDataFinish
            // hides it on every path.
            mLoaderManagerTerms.setLoaderVisible();
        } else if(Utils.fileExist(Constants.FILE_TERMINOS)) {
            terminosDataFinish(Utils.readFile(Constants.FILE_TERMINOS));
        }
    }

    private void terminosDataFinish(String response) {
        if (response == null) {
            mLoaderManagerTerms.setLoaderGone();
        } else {
            // The terms arrive as HTML and are rendered through Html.fromHtml. A null parse leaves
            // the text view as the layout set it.
            String terminos = GeneralParse.terminos(response);
            if (terminos == null) {
                mLoaderManagerTerms.setLoaderGone();
            } else {
                textTerms.setText(Html.fromHtml(terminos));
                mLoaderManagerTerms.setLoaderGone();
            }
        }
    }

    private void goToMain() {
        // finish() takes the login screen off the back stack, so pressing back in MainActivity
        // does not return here.
        Intent mainIntent = new Intent().setClass(LoginActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }
}
