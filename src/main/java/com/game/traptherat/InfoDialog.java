/*
 * Shows a title-less dialog built from the alert layout, whose OK button is wired in onCreate to
 * dismiss it.
 */
package com.game.traptherat;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class InfoDialog extends Dialog implements android.view.View.OnClickListener {

	public SHGameActivity activity;

    public InfoDialog(SHGameActivity activity) {
        super(activity);
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
        dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert);
        findViewById(R.id.alert_ok).setOnClickListener(this);
	}

}
