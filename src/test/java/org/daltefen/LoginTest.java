package org.daltefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void logInOpensMainMenu() throws Exception {
        String name = uniqueName("anna");
        newPlayer(name);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_nick)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("geheim1");
        login.findViewById(R.id.btnlogin).performClick();
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        assertEquals(true, login.isFinishing());
    }
}
