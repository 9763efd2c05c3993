/*
 * Shows the add-on picture at the position passed in the intent and opens the download screen when
 * its button is tapped; the screen is locked to portrait.
 */
package com.obsaren.dirt_bike_mod_minecraft;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class WarsztatyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_warsztaty);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The position arrives as a decimal string extra. A missing or non-numeric value makes
        // parseInt throw, so the screen fails to open.
        int WarsztatyPosition = Integer.parseInt(getIntent().getStringExtra("Posiadampos"));
        ImageView WarsztatyImageView = findViewById(R.id.imgVwWarsztaty);
        // The position indexes the add-on image array; 0 is the fallback resource id given to
        // getResourceId.
        WarsztatyImageView.setImageResource(new PosiadamImgAdapter(this).PosiadamWarsztatyIndex.getResourceId(WarsztatyPosition, 0));

        Button WarsztatyButton = findViewById(R.id.btnWarsztaty);
        WarsztatyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WarsztatyActivity.this, TymczasemActivity.class));
            }
        });
    }
}
