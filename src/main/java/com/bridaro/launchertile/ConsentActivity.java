/*
 * Asks whether ads may be personalized and stores "personalized" or "non-personalized" under
 * "consent" in the "PREFS" preferences, the value AppsActivity.loadInterstitial reads. If
 * something other than the default "none" is already stored, onCreate starts MainActivity and
 * finishes. Otherwise each button saves its value and then does the same.
 */
package com.bridaro.launchertile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ConsentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);

        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        // A missing key reads as "none", meaning no choice has been made yet.
        String value = prefs.getString("consent", "none");

        //Switch the activity if the user has already selected an option
        if (!value.equals("none")) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
            finish();
        }

        //Set the text of the TextView
        TextView consentText = findViewById(R.id.textView);
        // The consent text is HTML, and LinkMovementMethod makes its links tappable.
        consentText.setText(Html.fromHtml(getString(R.string.text_consent), Html.FROM_HTML_MODE_LEGACY));
        consentText.setMovementMethod(LinkMovementMethod.getInstance());

        //Manage the personalized ads button
        Button yesButton = findViewById(R.id.b_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Store the user's decision
                SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
                editor.putString("consent", "personalized");
                editor.apply();

                //Switch the activity
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        //Manage the non-personalized ads button
        Button noButton = findViewById(R.id.b_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Store the user's decision
                SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
                editor.putString("consent", "non-personalized");
                editor.apply();

                //Switch the activity
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });
    }


}
