/*
 * Shows a refusal message built from a string resource, with the "permissionType" extra filled
 * into its placeholder. There is no handling of its own for a missing extra.
 */
package br.com.fenvanor.pocsantdriver.activities;

import android.os.Bundle;
import android.widget.TextView;

import br.com.fenvanor.pocsantdriver.R;

/**
 * Tells the driver that the permission in the "permissionType" extra was refused.
 */
public class PermissionDeniedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_denied);

        TextView message = (TextView) findViewById(R.id.permission_denied_text);
        message.setText(getString(R.string.permission_denied_message, getIntent().getStringExtra("permissionType")));
    }
}
