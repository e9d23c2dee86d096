/*
 * Lets the user type a VIN by hand and hands it back to the calling activity as a result. The
 * verify button stays disabled until the field holds exactly 17 characters. verify stores the text
 * under PreVinScanActivity's VIN key, sets its manual result code and closes.
 */
package com.belremex.sdk.android.vindecoding;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belremex.sdk.android.common.activity.LogSupportActivity;

public class ManualEnterVinActivity extends LogSupportActivity {

  EditText vinEnterText;
  Button verifyButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_manual_enter_vin);
    findViewById(R.id.toolbar_flash).setVisibility(android.view.View.GONE);
    findViewById(R.id.toolbar_flash_text).setVisibility(android.view.View.GONE);
    findViewById(R.id.toolbar_logo).setVisibility(android.view.View.GONE);
    findViewById(R.id.toolbar_help).setVisibility(android.view.View.GONE);

    verifyButton = (Button) findViewById(R.id.manual_vin_verify_button);
    // Starts disabled because the field is empty; only the text watcher below turns it on.
    verifyButton.setEnabled(false);


    vinEnterText = (EditText) findViewById(R.id.manual_enter_vin);
    vinEnterText.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        // do nothing
      }

      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
        // do nothing
      }

      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        // Reads the whole field rather than the changed range, so typing, pasting or deleting all
        // follow one rule: 16 or 18 characters disable the button, exactly 17 enable it.
        if (vinEnterText.getText().toString().length() == 17) {
          verifyButton.setEnabled(true);
        } else {
          verifyButton.setEnabled(false);
        }
      }
    });
  }

  public void verify(View view) {
    Intent data = new Intent();
    data.putExtra(PreVinScanActivity.EXTRA_VIN_VALUE, vinEnterText.getText().toString());
    setResult(PreVinScanActivity.RESULT_MANUAL, data);
    finish();
  }


}
