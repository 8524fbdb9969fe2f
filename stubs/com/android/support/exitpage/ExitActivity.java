/*
 * A small working replacement for the exit page library, which can't be had here.
 * It asks whether to leave: "Exit" answers 29999, "Rate us" 39999, and back leaves no result.
 */
package com.android.support.exitpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView question = new TextView(this);
        question.setText("Do you want to leave?");
        layout.addView(question);
        layout.addView(resultButton("Exit", 29999));
        layout.addView(resultButton("Rate us", 39999));
        setContentView(layout);
    }

    private Button resultButton(String text, final int resultCode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(resultCode);
                finish();
            }
        });
        return button;
    }
}
