/*
 * A dialog asks for the current password and the new one twice, checks locally that the new one is
 * non-empty and repeated exactly, and sends a CHANGE_PASSWORD request. Once the send succeeds, the
 * new password is held as pending and OK is disabled until the PASSWORD_CHANGED answer arrives.
 * The dialog is a handler only between onStart and onStop. On success the answer handler stores
 * the password in LoginSession, saves it and closes the dialog; on failure it shows the server's
 * reason and lets the user retry.
 */
package com.lanvenor.android.activities.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;
import com.lanvenor.android.util.ToastHelper;

import java.util.Collection;
import java.util.Collections;

/**
 * Asks for the current and a new password (twice) and has the server change it. The dialog stays
 * open until the server agrees; then the session keeps the new password for the next login.
 */
public class ChangePasswordDialog extends DialogFragment implements MessageReceiver {

    /** Request: change the logged-in account's password. */
    public static final String CHANGE_PASSWORD = "Pw7cHB";
    /**
     * Keys of the request fields holding the typed current password and the new one.
     */
    public static final String KEY_OLD_PASSWORD = "oP3wKA";
    public static final String KEY_NEW_PASSWORD = "nW6pLB";
    /** Answer: "0SdyFC" true when changed, else "PVWGa" says why not. */
    public static final String PASSWORD_CHANGED = "Qe4sRA";
    public static final String KEY_OK = "0SdyFC";
    public static final String KEY_ERROR = "PVWGa";

    private EditText oldPassword;
    private EditText newPassword;
    private EditText newPasswordRepeat;
    /**
     * Disabled while an answer is awaited, so only one request is in flight at a time.
     */
    private View okButton;
    /** The new password while the server's answer is awaited. */
    private String pendingPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.change_password_title);
        View view = inflater.inflate(R.layout.dialog_change_password, container, false);
        oldPassword = view.findViewById(R.id.oldPassword);
        newPassword = view.findViewById(R.id.newPassword);
        newPasswordRepeat = view.findViewById(R.id.newPasswordRepeat);
        okButton = view.findViewById(R.id.buttonChangePasswordOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        view.findViewById(R.id.buttonChangePasswordCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        KApplication.getInstance().getConnectionManager().addHandler(this);
    }

    @Override
    public void onStop() {
        KApplication.getInstance().getConnectionManager().removeHandler(this);
        super.onStop();
    }

    private void send() {
        String password = newPassword.getText().toString();
        // Checked first because two empty fields would pass the match check below.
        if (password.isEmpty()) {
            ToastHelper.show(getContext(), R.string.change_password_empty, Toast.LENGTH_SHORT);
            return;
        }
        if (!password.equals(newPasswordRepeat.getText().toString())) {
            ToastHelper.show(getContext(), R.string.change_password_mismatch, Toast.LENGTH_SHORT);
            return;
        }
        ConnectionClient connection = KApplication.getInstance().getConnectionManager();
        ProtocolMessage request = connection.createMessage(CHANGE_PASSWORD);
        // The current password is not checked locally; only the server judges it.
        request.putString(KEY_OLD_PASSWORD, oldPassword.getText().toString());
        request.putString(KEY_NEW_PASSWORD, password);
        // On a failed send nothing becomes pending, so any later answer is ignored.
        if (!connection.send(request)) {
            ToastHelper.show(getContext(), R.string.change_password_no_connection, Toast.LENGTH_SHORT);
            return;
        }
        pendingPassword = password;
        okButton.setEnabled(false);
    }

    @Override
    public Collection<String> getReceiveWishes() {
        return Collections.singletonList(PASSWORD_CHANGED);
    }

    @Override
    public void processReceived(ProtocolMessage message) {
        // Answers without a pending request from this dialog, or arriving after it lost its
        // context (which the toasts need), are skipped.
        if (pendingPassword == null || getContext() == null) {
            return;
        }
        // Enabled again before either branch, so after a refusal the user can correct the fields
        // and retry.
        okButton.setEnabled(true);
        if (message.getBoolean(KEY_OK)) {
            LoginSession session = LoginSession.getInstance();
            session.setPassword(pendingPassword);
            // save writes the password to prefs only when the session's password-saved flag is on;
            // otherwise it writes "", and the new password stays only in memory.
            session.save(getContext());
            pendingPassword = null;
            ToastHelper.show(getContext(), R.string.change_password_success, Toast.LENGTH_SHORT);
            dismiss();
        } else {
            pendingPassword = null;
            // The server's reason is shown as text exactly as received.
            ToastHelper.showToast(getContext(), message.getString(KEY_ERROR), Toast.LENGTH_LONG);
        }
    }
}
