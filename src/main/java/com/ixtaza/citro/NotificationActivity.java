/*
 * Shows a notification's title and message on a screen without an action bar. The extras are read
 * only when a "title" extra is present, and a missing value shows as empty text.
 */
package com.ixtaza.citro;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {
    TextView title;
    EditText message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        getSupportActionBar().hide();

        title = findViewById(R.id.titleNotification);
        message = findViewById(R.id.messageNotification);


        // Both MainActivity and MyFirebaseMessagingService always put a "title" extra when they
        // open this screen, even if its value is null.
        if (getIntent().hasExtra("title")){
            Bundle extras = getIntent().getExtras();
            String titleNotification = extras.getString("title","");
            String messageNotification = extras.getString("message","");
            title.setText(titleNotification);
            message.setText(messageNotification);
        }



    }
}
