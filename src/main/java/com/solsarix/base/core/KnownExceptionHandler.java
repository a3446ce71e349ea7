/*
 * Turns a Throwable into a category code and a user-facing message, held either as a string
 * resource id or as literal text. The static factories pick the category, and makeToast shows the
 * message, resolving the resource when one was set. handleKnownException tests the narrow network
 * types before the broader ones.
 */
package com.solsarix.base.core;

import android.content.Context;
import android.widget.Toast;

import com.solsarix.base.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class KnownExceptionHandler {

    public static final byte TYPE_CUSTOM = 0x00;
    public static final byte TYPE_NETWORK = 0x01;
    public static final byte TYPE_SOCKET = 0x02;
    public static final byte TYPE_IO = 0x03;
    public static final byte TYPE_RUN = 0x04;
    public static final byte TYPE_SERVER = 0x05;

    private byte type;
    /**
     * -1 means no resource was given; makeToast then falls back to the literal message.
     */
    private int messageResId = -1;
    private String message;

    private KnownExceptionHandler(byte type, int messageResId) {
        this.type = type;
        this.messageResId = messageResId;
    }

    private KnownExceptionHandler(byte type, String message) {
        this.type = type;
        this.message = message;
    }

    public static KnownExceptionHandler handleKnownException(Throwable e) {
        // Order matters: ConnectException is a SocketException and all of these are IOExceptions,
        // so testing a broader type first would hide the narrower ones.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new KnownExceptionHandler(TYPE_NETWORK, R.string.excpetion_network_not_connected);
        } else if (e instanceof SocketException) {
            return new KnownExceptionHandler(TYPE_SOCKET, R.string.excpetion_socket_exception_error);
        } else if (e instanceof IOException) {
            return new KnownExceptionHandler(TYPE_IO, R.string.excpetion_io_exception_error);
        } else if (e instanceof RuntimeException) {
            return new KnownExceptionHandler(TYPE_RUN, R.string.excpetion_app_run_code_error);
        }
        // Anything else, such as an Error or a checked exception other than IOException, gets
        // TYPE_CUSTOM with an empty message, so its toast has no text.
        return new KnownExceptionHandler(TYPE_CUSTOM, "");
    }

    public static KnownExceptionHandler server(Throwable e) {
        return new KnownExceptionHandler(TYPE_SERVER, R.string.excpetion_server_expcetion_error);
    }

    public static KnownExceptionHandler server(Throwable e, String message) {
        return new KnownExceptionHandler(TYPE_SERVER, message);
    }

    public static KnownExceptionHandler custom(Exception e, String message) {
        return new KnownExceptionHandler(TYPE_CUSTOM, message);
    }

    public int getType() {
        return type;
    }

    /**
     * Null for instances built from a resource id; use makeToast to get their text shown.
     */
    public String getMessage() {
        return message;
    }

    public void makeToast(Context context) {
        if (context != null) {
            // A resource id takes priority over the literal message when both could apply.
            Toast.makeText(context, messageResId != -1 ? context.getString(messageResId) : getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
