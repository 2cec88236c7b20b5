/* Stand-in for Zendesk's help-centre screen (served by no registry here): a plain screen with a title. */
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Support");
        setContentView(title);
    }

    public static class Builder {

        public void show(Context context) {
            context.startActivity(new Intent(context, SupportActivity.class));
        }
    }
}
