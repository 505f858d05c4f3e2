/*
 * Opens a chat in the WhatsApp app for a typed phone number, without saving the number as a
 * contact, and shows a medium-rectangle ad below the form. onCreate wires the send button to
 * sendMessageToWhatsAppContact, which builds a send link and hands it to that app only. admobrec
 * then adds the ad view to the layout's container.
 */
package velrabex.velrabex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Withousavingnumber extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Direct Chat");
        setContentView(R.layout.activity_withousavingnumber);
        final EditText editText = findViewById(R.id.editText);
        final EditText messageEditText = findViewById(R.id.message);
        Button sendMessageButton = findViewById(R.id.button);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = editText.getText().toString();

                // An empty number does nothing. The message may be empty and is then sent as an
                // empty text parameter.
                if (!phoneNumber.isEmpty()) {
                    sendMessageToWhatsAppContact(phoneNumber, messageEditText.getText().toString());
                }
            }
        });
        admobrec();
    }

    private void sendMessageToWhatsAppContact(String phoneNumber, String message) {
        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);

        try {
            // Only the message is percent-encoded, so "hi there" becomes "hi%20there". The number
            // goes into the link exactly as typed, without encoding.
            String url = "https://api.whatsapp.com/send?phone=" + phoneNumber + "&text=" + Uri.encode(message);
            // Restricting the intent to this package makes resolveActivity return null when the
            // app is not installed, and the tap then does nothing.
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The ad view is built in code, so its unit id and size are set here before loading. It is
     * then added to the adview container, which must be a LinearLayout in
     * activity_withousavingnumber.
     */
    private void admobrec() {
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        LinearLayout adcont= findViewById(R.id.adview);
        adcont.addView(mAdView);
    }
}
