/*
 * Shows the activity_yinsi layout as a JDActivity screen without any further behavior.
 */
package com.talratix.bus;

import android.os.Bundle;

public class YinsiActivity extends JDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsi);
    }
}
