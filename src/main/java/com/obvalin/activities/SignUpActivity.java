/*
 * Collects name, email, phone and password, refuses to send while any of them is empty, then posts
 * all four to signUp. On success the server's message is shown as a toast and the screen leaves
 * through Transition; on failure the screen stays with the fields as typed.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvalin.R;
import com.obvalin.appdata.Restring;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * Creates an agent on the server from name, email, phone and password; all four are required. The
 * new agent then signs in on the launcher's form.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName, etEmail, etPhone, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        Utils.setOnClickListener(this, findViewById(R.id.btnSignUp));
    }

    @Override
    public void onClick(View view) {
        // One message covers any empty field; no request is sent until all four have text.
        if (Utils.isEmpty(etName) || Utils.isEmpty(etEmail) || Utils.isEmpty(etPhone) || Utils.isEmpty(etPassword)) {
            Utils.snackBar(this, Restring.getString(this, R.string.please_fill_all_fields_text));
            return;
        }
        // The values are read only after the empty check, so each parameter carries text.
        CommonParams params = new CommonParams.Builder()
                .add("name", Utils.get(etName))
                .add("email", Utils.get(etEmail))
                .add("phone", Utils.get(etPhone))
                .add("password", Utils.get(etPassword))
                .build();
        RestClient.getApiInterface(this).signUp(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            protected void success(CommonResponse response) {
                // A toast, since the message outlives this screen.
                Toast.makeText(SignUpActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                Transition.exit(SignUpActivity.this);
            }

            // Nothing happens here, so the user can correct the fields and tap again.
            @Override
            protected void failure(APIError error) {
            }
        });
    }
}
