/*
 * Shows a protection message and, below it, a list of child devices linked to the signed-in user,
 * and lets the user register, rename or delete a child or open its history or map. Loading is a
 * chain: onStart fetches the message, its success loads the child list, and that list builds one
 * row per child owned by the user. Register, delete and rename each end by calling
 * protectioHijosData again to rebuild the list. Every network task is kept in a field so that
 * onStop can cancel it. One loader overlay is shown while a task runs and hidden on every finish
 * or failure path of the loading chain.
 */
package com.torvotor.caivirtual.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.activity.HistorialActivity;
import com.torvotor.caivirtual.activity.ProtectioMapaActivity;
import com.torvotor.caivirtual.data.DeleteHijoData;
import com.torvotor.caivirtual.data.DesenlazarHijoData;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.data.MessageProtectioData;
import com.torvotor.caivirtual.data.ProtectioHijosData;
import com.torvotor.caivirtual.data.RegisterHijoData;
import com.torvotor.caivirtual.data.ResourceData;
import com.torvotor.caivirtual.data.UpdateHijoData;
import com.torvotor.caivirtual.models.ProtectioHijosModel;
import com.torvotor.caivirtual.parse.GeneralParse;
import com.torvotor.caivirtual.parse.ProtectioParse;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.LoaderManager;
import com.torvotor.caivirtual.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProtectioFragment extends Fragment {

    /**
     * Bound in onCreateView and filled by the finish methods, so these must not be read before the
     * view exists.
     */
    TextView tvProtectioTitle, tvProtectioDescription;
    LinearLayout lstOffspring;

    private View rootView;
    private LoaderManager mLoaderManager;

    /**
     * Each field holds the most recent task of its kind; starting a new request replaces the
     * reference, so onStop cancels only that latest one. The callbacks read the field, not a
     * captured task, when they check isCancelled.
     */
    private MessageProtectioData mMessageProtectioData = null;
    private ProtectioHijosData mProtectioHijosData = null;
    private RegisterHijoData mRegisterHijoData = null;
    private DesenlazarHijoData mDesenlazarHijoData = null;
    private DeleteHijoData mDeleteHijoData = null;
    private UpdateHijoData mUpdateHijoData = null;
    private ResourceData mResourceData = null;

    /**
     * Replaced as a whole by each parse of the child list, and set to null when that parse fails.
     */
    private ArrayList<ProtectioHijosModel> mProtectioHijosModel = new ArrayList<ProtectioHijosModel>();

    public ProtectioFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_protectio, container, false);

        tvProtectioTitle = (TextView) rootView.findViewById(R.id.protectio_title);
        tvProtectioDescription = (TextView) rootView.findViewById(R.id.protectio_description);

        Button btnAgregar = (Button) rootView.findViewById(R.id.protectio_btn_agregar);

        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerHijoDialog();
            }
        });

        lstOffspring  = (LinearLayout) rootView.findViewById(R.id.protectio_lst_hijos);

        // The loader is attached to the fragment's root, so the show and hide calls below cover
        // this whole screen.
        mLoaderManager = new LoaderManager(getActivity());
        mLoaderManager.addLoaderView((ViewGroup) rootView, LoaderManager.TYPE_LOADER_TP);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads on every start, so what onStop cancelled loads again when the user returns.
        messageProtectioData();
    }

    @Override
    public void onStop() {
        // All tasks are cancelled before super.onStop so that no callback updates views or opens
        // dialogs while the fragment is stopped.
        if (mMessageProtectioData != null) mMessageProtectioData.cancel(true);
        if (mProtectioHijosData != null) mProtectioHijosData.cancel(true);
        if (mRegisterHijoData != null) mRegisterHijoData.cancel(true);
        if (mDesenlazarHijoData != null) mDesenlazarHijoData.cancel(true);
        if (mDeleteHijoData != null) mDeleteHijoData.cancel(true);
        if (mUpdateHijoData != null) mUpdateHijoData.cancel(true);
        if (mResourceData != null) mResourceData.cancel(true);
        super.onStop();
    }

    private void messageProtectioData() {
        // The message is fetched from the network only while its flag is empty and the device is
        // online. The flag is set to "saved" after the first saved response, so later visits use
        // the file branch.
        if ( (LocalData.getData(getActivity(), LocalData.TAG_MESSAGE_PROTECTIO).equals("")) && (Utils.isConnectingToInternet(getActivity())) ) {
            mMessageProtectioData = new MessageProtectioData();
            mMessageProtectioData.setOnRequestListener(new MessageProtectioData.OnRequestMessageProtectioListener() {
                public void progressUpdate(int progress) {}
                public void requestFinish(String result) {
                    // A cancelled task may still deliver a result, so this check drops it instead
                    // of touching the UI.
                    if (!mMessageProtectioData.isCancelled()) {
                        messageProtectioDataFinish(result);
                        // A null result leaves the flag empty, so the next start tries the network
                        // again rather than the file.
                        if (result != null)
                            LocalData.setData(getActivity(), LocalData.TAG_MESSAGE_PROTECTIO, "saved");
                    }
                }
            });
            mMessageProtectioData.execute();
            // The loader stays up until messageProtectioDataFinish hides it, whichever way that
            // method returns.
            mLoaderManager.setLoaderVisible();
        }
        else if ((Utils.fileExist(Constants.FILE_MESSAGE_PROTECTIO))) {
            messageProtectioDataFinish(Utils.readFile(Constants.FILE_MESSAGE_PROTECTIO));
        }
    }

    private void messageProtectioDataFinish(String result) {
        if (result == null) {
            mLoaderManager.setLoaderGone();
            return;
        }
        // The parsed message is read as an array whose first element is the title and whose second
        // is the description.
        String[] message = GeneralParse.messageProtectio(result);
        if (message == null) {
            mLoaderManager.setLoaderGone();
            return;
        }
        tvProtectioTitle.setText(message[0]);
        tvProtectioDescription.setText(message[1]);
        // The child list is loaded only after a message has been shown, so a failed message also
        // leaves the list empty.
        protectioHijosData();
    }

    private void protectioHijosData() {
        // The flag is cleared just before it is checked, so the test depends only on connectivity:
        // online always fetches fresh data, and offline falls back to the cached file.
        LocalData.setData(getActivity(), LocalData.TAG_PROTECTIO_HIJOS, "");
        if ( (LocalData.getData(getActivity(), LocalData.TAG_PROTECTIO_HIJOS).equals("")) && (Utils.isConnectingToInternet(getActivity())) ) {
            mProtectioHijosData = new ProtectioHijosData();
            mProtectioHijosData.setOnRequestListener(new ProtectioHijosData.OnRequestProtectioHijosListener() {
                public void progressUpdate(int progress) {}
                public void requestFinish(String result) {
                    if (!mProtectioHijosData.isCancelled()){
                        protectioHijosDataFinish(result);
                        // The flag is set even for a null result, but the reset above makes that
                        // value irrelevant on the next call.
                        LocalData.setData(getActivity(), LocalData.TAG_PROTECTIO_HIJOS, "saved");
                    }
                }
            });
            // The stored user id is the only argument, so the server returns that user's devices.
            mProtectioHijosData.execute(LocalData.getData(getActivity(), LocalData.TAG_USER_ID));
            mLoaderManager.setLoaderVisible();
        }
        else if (Utils.fileExist(Constants.FILE_PROTECTIO_HIJOS)) {
            protectioHijosDataFinish(Utils.readFile(Constants.FILE_PROTECTIO_HIJOS));
        }
    }

    private void protectioHijosDataFinish(String result) {
        if (result == null) {
            mLoaderManager.setLoaderGone();
            return;
        }
        mProtectioHijosModel = ProtectioParse.protectioHijos(result);
        if (mProtectioHijosModel == null) {
            mLoaderManager.setLoaderGone();
            return;
        }
        // Rows are sorted by device name with String.compareTo, which is case-sensitive; for
        // example "Zoe" sorts before "ana" because uppercase letters have lower codes. A null
        // device name would throw here.
        Collections.sort(mProtectioHijosModel, new Comparator<ProtectioHijosModel>() {
            @Override
            public int compare(ProtectioHijosModel o1, ProtectioHijosModel o2) {
                return o1.getDevice_name().compareTo(o2.getDevice_name());
            }
        });
        // Old rows are cleared first because this method runs again after every register, delete
        // and rename; without it rows would be duplicated.
        lstOffspring.removeAllViews();
        final String id  = LocalData.getData(getActivity(), LocalData.TAG_USER_ID);
        for (int i=0; i < mProtectioHijosModel.size(); i++) {
            // Only children whose parent equals the current user id get a row. For example, with
            // user id "7", a child whose parent is "7" is shown and one whose parent is "9" is
            // skipped.
            if (id.equals(mProtectioHijosModel.get(i).getDevice_parent())) lstOffspring.addView(getItemHijo(mProtectioHijosModel.get(i)));
        }
        mLoaderManager.setLoaderGone();
    }

    private View getItemHijo(final ProtectioHijosModel mProtectioHijoModel) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The throwaway LinearLayout gives the inflater a parent for layout params, and
        // attachToRoot false leaves adding the row to the caller.
        final View view = layoutInflater.inflate(R.layout.row_protectio, new LinearLayout(getActivity().getBaseContext()), false);

        TextView tvTitulo = (TextView) view.findViewById(R.id.protectio_txv_nombre);
        TextView tvDescripcion = (TextView) view.findViewById(R.id.protectio_txv_estado);
        final ImageView buttonMenu  = (ImageView) view.findViewById(R.id.btn_menu_item);

        tvTitulo.setText(mProtectioHijoModel.getDevice_name());
        // Only the exact, case-sensitive status "linked" counts as linked. Any other value,
        // including an empty one, shows "Sin enlazar". INVISIBLE hides the menu button but keeps
        // its space, so rows stay aligned.
        if (mProtectioHijoModel.getDevice_status().equals("linked")) {
            tvDescripcion.setText("Enlazado");
            buttonMenu.setVisibility(View.VISIBLE);
        }
        else {
            tvDescripcion.setText("Sin enlazar");
            buttonMenu.setVisibility(View.INVISIBLE);
        }

        // A linked child opens its history. An unlinked child shows its hash again in the key
        // dialog so that it can be copied.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProtectioHijoModel.getDevice_status().equals("linked")) {
                    goToHistorial(mProtectioHijoModel);
                }
                else {
                    claveDialog(mProtectioHijoModel.getDevice_hash());
                }
            }
        });
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The status is checked again on click; the popup is anchored to the whole row,
                // not to the small button.
                if (mProtectioHijoModel.getDevice_status().equals("linked")) {
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.protectio_items, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.protectio_item_ubicacion:
                                    goToMapa(mProtectioHijoModel);
                                    break;
                                case R.id.protectio_item_editar:
                                    editDialog(mProtectioHijoModel);
                                    break;
                                case R.id.protectio_item_borrar:
                                    deleteDialog(mProtectioHijoModel);
                                    break;
                            }
                            // Returning true for every item marks the click as handled, including
                            // ids not listed in the switch.
                            return true;
                        }
                    });
                    popup.show();
                }
            }
        });
        return view;
    }

    /**
     * Asks for a child name and starts registration. The only check is that the field is not
     * empty, so a name made only of spaces passes.
     */
    public void registerHijoDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_protectio);

        final EditText evUsuario = (EditText) dialog.findViewById(R.id.protectio_dialog_edv_usuario);

        Button btnEnviar = (Button) dialog.findViewById(R.id.protectio_dialog_btn_agregar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evUsuario.setError(null);
                if (TextUtils.isEmpty(evUsuario.getText().toString())) {
                    evUsuario.setError(getString(R.string.register_campo_obligatorio));
                    return;
                }
                String id  = LocalData.getData(getActivity(), LocalData.TAG_USER_ID);
                registerHijoData(evUsuario.getText().toString(), id);
                // The dialog closes as soon as the request is started; if the device is offline
                // nothing is sent and the user gets no message.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Registration is a two-step chain. The register response is parsed into an id and a file
     * name, then resourceData fetches that file with ".json" appended (for example "abc" becomes
     * "abc.json"), parses the new child, reloads the list and shows the child's key.
     */
    private void registerHijoData(String name, String id) {
        if (Utils.isConnectingToInternet(getActivity())) {
            mRegisterHijoData = new RegisterHijoData();
            mRegisterHijoData.setOnRequestListener(new RegisterHijoData.OnRequestRegisterHijoListener() {
                public void requestFinish(String result) {
                    if (!mRegisterHijoData.isCancelled()) {
                        if (result == null) {
                            mLoaderManager.setLoaderGone();
                            return;
                        }
                        String[] file = GeneralParse.resource(result);
                        if (file == null) {
                            mLoaderManager.setLoaderGone();
                            return;
                        }
                        // The first element of the parsed array is the id and the second is the
                        // file name without its extension.
                        resourceData(file[0], file[1] + ".json");
                    }
                }
            });
            mRegisterHijoData.execute(name, id);
            mLoaderManager.setLoaderVisible();
        }
    }

    /**
     * Fetches the new child's record; the request needs both the id and the file name built by
     * registerHijoData.
     */
    private void resourceData(String id, String url) {
        if (Utils.isConnectingToInternet(getActivity())) {
            mResourceData = new ResourceData();
            mResourceData.setOnRequestListener(new ResourceData.OnRequestResourceListener() {
                public void progressUpdate(int progress) {}
                public void requestFinish(String result) {
                    if (!mResourceData.isCancelled()) {
                        if (result == null) {
                            mLoaderManager.setLoaderGone();
                            return;
                        }
                        // This local variable shadows the list field, so parsing a single child
                        // does not replace the stored list.
                        ProtectioHijosModel mProtectioHijosModel = ProtectioParse.protectioHijo(result);
                        if (mProtectioHijosModel == null) {
                            mLoaderManager.setLoaderGone();
                            return;
                        }
                        // The list reload runs asynchronously while the key dialog opens at once,
                        // so the dialog may appear before the new row does.
                        protectioHijosData();
                        claveDialog(mProtectioHijosModel.getDevice_hash());
                    }
                }
            });
            mResourceData.execute(id, url);
            mLoaderManager.setLoaderVisible();
        }
    }

    /**
     * Shows a key with one button that copies it to the clipboard and closes the dialog; there is
     * no separate cancel button.
     */
    public void claveDialog(final String clave) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_clave);

        TextView tvClave = (TextView) dialog.findViewById(R.id.clave_dialog_txv_clave);
        tvClave.setText(clave);

        Button btnCopiar = (Button) dialog.findViewById(R.id.clave_dialog_btn_copiar);
        btnCopiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(clave);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Below API 11 only the older android.text.ClipboardManager exists, so the SDK level decides
     * which clipboard class is cast; both come from the same system service.
     */
    public void copyText(String text) {
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The label only describes the clip; the content that gets pasted is the text.
            android.content.ClipData clip = android.content.ClipData.newPlainText("text label",text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Asks the user to confirm, naming the child, and deletes by the model's id only when the user
     * accepts.
     */
    public void deleteDialog(final ProtectioHijosModel mProtectioHijosModel) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_borrar);

        TextView tvMensaje = (TextView) dialog.findViewById(R.id.borrar_mensaje);
        tvMensaje.setText("¿Está seguro en borrar " + mProtectioHijosModel.getDevice_name() + "?");

        Button btnAceptar = (Button) dialog.findViewById(R.id.borrar_dialog_btn_aceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteHijoData(mProtectioHijosModel.getId());
                dialog.dismiss();
            }
        });

        Button btnCancelar = (Button) dialog.findViewById(R.id.borrar_dialog_btn_cancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteHijoData(String id) {
        if (Utils.isConnectingToInternet(getActivity())) {
            mDeleteHijoData = new DeleteHijoData();
            mDeleteHijoData.setOnRequestListener(new DeleteHijoData.OnRequestDeleteHijoListener() {
                public void requestFinish(String result) {
                    if (!mDeleteHijoData.isCancelled()) {
                        // The result is only logged and never parsed, so the list is reloaded
                        // whether the delete succeeded or not.
                        Log.d("deleteHijoDataResult", String.valueOf(result));
                        protectioHijosData();
                    }
                }
            });
            mDeleteHijoData.execute(id);
            mLoaderManager.setLoaderVisible();
        }
    }

    /**
     * The field is pre-filled with the current name and uses the same non-empty check as
     * registration.
     */
    public void editDialog(final ProtectioHijosModel mProtectioHijosModel) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_protectio);

        final EditText evUsuario = (EditText) dialog.findViewById(R.id.edit_protectio_dialog_edv_usuario);
        evUsuario.setText(mProtectioHijosModel.getDevice_name());

        Button btnEnviar = (Button) dialog.findViewById(R.id.edit_protectio_dialog_btn_editar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evUsuario.setError(null);
                if (TextUtils.isEmpty(evUsuario.getText().toString())) {
                    evUsuario.setError(getString(R.string.register_campo_obligatorio));
                    return;
                }
                // The rename is sent with the model's id, not its name, so renaming does not
                // change which child is addressed.
                updateHijoData(mProtectioHijosModel.getId(), evUsuario.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void updateHijoData(String id, String name) {
        if (Utils.isConnectingToInternet(getActivity())) {
            mUpdateHijoData = new UpdateHijoData();
            mUpdateHijoData.setOnRequestListener(new UpdateHijoData.OnRequestUpdateHijoListener() {
                public void requestFinish(String result) {
                    if (!mUpdateHijoData.isCancelled()) {
                        // As with delete, the result is ignored and the list is rebuilt from the
                        // server, which shows whatever name was actually stored.
                        protectioHijosData();
                    }
                }
            });
            mUpdateHijoData.execute(id, name);
            mLoaderManager.setLoaderVisible();
        }
    }

    private void goToMapa(ProtectioHijosModel mProtectioHijoModel) {
        Intent in = new Intent().setClass(getActivity(), ProtectioMapaActivity.class);
        // Both navigation methods pass the model under the same extra key, "mProtectioHijoModel",
        // so the target activities read it by that key.
        in.putExtra("mProtectioHijoModel", mProtectioHijoModel);
        startActivity(in);
    }

    private void goToHistorial(ProtectioHijosModel mProtectioHijoModel) {
        Intent in = new Intent().setClass(getActivity(), HistorialActivity.class);
        in.putExtra("mProtectioHijoModel", mProtectioHijoModel);
        startActivity(in);
    }
}
