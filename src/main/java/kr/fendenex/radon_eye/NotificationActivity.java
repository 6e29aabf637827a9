package kr.fendenex.radon_eye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState){


        super.onCreate(savedInstanceState);
        Log.e("NotificationActivity","");

        // Rebuild the back stack: the detail screen below the DFU screen, which gets the notification extras
        if (isTaskRoot()) {
            Intent intent = new Intent(this, ActivityDetail.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            final Intent intent2 = new Intent(this, ActivityDFU.class);
            intent2.putExtras(getIntent().getExtras());
            // The first intent in the array becomes the bottom of the rebuilt stack, and the DFU
            // screen opens on top of it.
            startActivities(new Intent[]{intent,intent2});

        }
        finish();
    }
}
