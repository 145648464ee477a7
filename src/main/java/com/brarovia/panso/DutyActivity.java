/*
 * Shows the disclaimer layout under the support action bar, titled from a string resource and
 * given an up arrow. Picking that arrow (android.R.id.home) finishes the activity, and every item
 * still goes on to the superclass.
 */
package com.brarovia.panso;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The disclaimer screen that MoreActivity's 免责声明 row opens.
 */
public class DutyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty);

        getSupportActionBar().setTitle(R.string.duty_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
