package com.evdenor.android;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Creates an account. It is the login screen with an e-mail field: the request LoginActivity
 * builds is sent to LogInService's register path, and the same broadcast ends the screen.
 */
public class CreateAccountActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
    }

    @Override
    public ComponentName startService(Intent service) {
        // logIn's request becomes a registration with the e-mail typed here
        EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        service.putExtra("CREATE", true);
        service.putExtra("EMAIL", editTextEmail.getText().toString());
        return super.startService(service);
    }
}
