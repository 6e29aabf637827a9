/*
 * Displays the message text carried by the starting intent in one text view.
 */
package kr.fendenex.radon_eye;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the message that a DFU notification carries under Struct.REG_DFU_MSG.
 */
public class ActivityDFU extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before the view lookup that follows, or that lookup finds
        // nothing.
        setContentView(R.layout.activity_dfu);
        ((TextView) findViewById(R.id.dfu_msg)).setText(getIntent().getStringExtra(Struct.REG_DFU_MSG));
    }
}
