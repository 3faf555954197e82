/*
 * Hosts ViewPlansFragment alone in plans_container under a toolbar whose back arrow calls
 * onBackPressed. The title comes from the "title" extra, or plans_title when that extra is absent.
 */
package com.elrino.fighttv;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows ViewPlansFragment on its own screen. The optional "title" extra names the toolbar.
 */
public class PlansAcitivitySingle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans_single);

        Toolbar t_bar = findViewById(R.id.forgot_in_toolbar);
        t_bar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        String title = getIntent().getStringExtra("title");
        t_bar.setTitle(title != null ? title : getString(R.string.plans_title));
        setSupportActionBar(t_bar);
        t_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // After recreation the fragment manager restores the fragment itself. Adding it only when
        // there is no saved state avoids stacking a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.plans_container, new ViewPlansFragment()).commit();
        }
    }
}
