package com.dradetor.hospital.register.CSHSD;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Base of the tests: one replacement server for the whole run, the server.url setting pointed at it,
 * and a fresh host (a fresh install in a new process) for every test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = FreshProcessApplication.class)
public abstract class AppTest {
    protected static StubServer server;
    protected AppHost host;

    @BeforeClass
    public static void startServers() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("server.url", server.baseUrl());
        }
    }

    @Before
    public void newHost() {
        host = new AppHost();
    }

    /** The message of the dialog shown last, or null when none shows. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Taps the button with this text in the dialog shown last. */
    protected void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = findButton(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text + " in dialog " + dialogMessage());
        }
        button.performClick();
        host.run(200);
    }

    /** The message of the next dialog with text, waiting for the server's answer. */
    protected String awaitDialog() {
        for (int i = 0; i < 100; i++) {
            String message = dialogMessage();
            if (message != null && !message.isEmpty()) {
                return message;
            }
            host.run(100);
        }
        return dialogMessage();
    }

    protected static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
