/*
 * Lets the user type a text and cycle the background through a fixed colour list. On send, it
 * packs the trimmed text and the current colour string into a TextStatus and returns it to the
 * caller with RESULT_OK.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.devlomi.fireapp.model.TextStatus;
import com.paki.fireapp.R;

/**
 * Writes a text status on a background colour; send returns it as "extra-text-status".
 */
public class TextStatusActivity extends AppCompatActivity {

    /**
     * Backgrounds in cycling order. The screen starts on the first one, and the chosen hex string
     * itself is stored in the TextStatus, not a colour int.
     */
    private static final String[] COLORS = {"#075E54", "#C62828", "#6A1B9A", "#1565C0", "#EF6C00", "#2E7D32"};
    private int colorIndex = 0;
    private View root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_status);
        root = findViewById(R.id.text_status_root);
        final EditText editText = findViewById(R.id.et_text_status);
        root.setBackgroundColor(Color.parseColor(COLORS[colorIndex]));

        findViewById(R.id.btn_change_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around: from the last colour (index 5), the next tap gives (5+1)%6 = 0,
                // the first colour again.
                colorIndex = (colorIndex + 1) % COLORS.length;
                root.setBackgroundColor(Color.parseColor(COLORS[colorIndex]));
            }
        });

        findViewById(R.id.btn_send_text_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                // Blank or space-only text sends nothing and keeps the screen open.
                if (text.isEmpty()) return;
                Intent data = new Intent();
                // The first TextStatus argument is null; the text and the hex colour are the
                // values filled in here.
                data.putExtra("extra-text-status", new TextStatus(null, text, COLORS[colorIndex]));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
